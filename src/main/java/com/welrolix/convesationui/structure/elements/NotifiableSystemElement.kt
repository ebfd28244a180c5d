/*
 * System chat element that takes notifications but ignores them all with an empty onNotify and
 * never calls the dispatcher; it is open so subclasses can override this.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification

open class NotifiableSystemElement(statement: ChatStatement) : SystemChatElement(statement), Notifiable
{
    override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {
    }
}
