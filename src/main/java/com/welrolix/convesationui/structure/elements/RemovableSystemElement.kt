/*
 * A system chat element that cannot be removed until it is told it may be. The notification names
 * it listens for come from its statement when that statement is a RemovableSystemStatement, and
 * are an empty list otherwise. When any notification arrives, it sets its removable flag, sends a
 * removables_update notification carrying its eId through the dispatcher, and then unregisters
 * itself.
 */
package com.welrolix.convesationui.structure.elements

import android.util.Log
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.RemovableSystemStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification
import com.welrolix.sdkcore.utils.SystemUtil

open class RemovableSystemElement(statement: ChatStatement): SystemChatElement(statement), Notifiable {

    /**
     * Creates a new RemovableSystemElement instance holding the given text content as a system message.
     */
    constructor(removalNotifications: ArrayList<String>, content: String, scope: StatementScope, timestamp: Long = SystemUtil.generateTimestamp())
            : this(RemovableSystemStatement(removalNotifications, content, scope, timestamp))

    @Deprecated("Constructor signature changed. Please use other constructor options")
    constructor(removalNotifications: ArrayList<String>, timestamp: Long, content: String, scope: StatementScope)
            : this(removalNotifications, content, scope, timestamp)

    /**
     * Starts false, so isRemovable reports false until setRemovable or onNotify runs; nothing in
     * this class sets it back to false.
     */
    private var canRemove: Boolean = false

    private val removableStatement
        get() = chatStatement as? RemovableSystemStatement

    /**
     * When the statement is not a RemovableSystemStatement, writes are dropped and each read
     * returns a new empty list.
     */
    private var removalNotifications : ArrayList<String>
        get() = removableStatement?.removalNotifications ?: arrayListOf()
        set(value) { removableStatement?.removalNotifications = value }

    override val isRemovable: Boolean
        get() = canRemove

    fun setRemovable() {
        canRemove = true
    }

    override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {
        Log.d("removableSystem", "RemovableSystemElement:onNotify notified on [${notification.notification}]")

        canRemove = true
        // This is sent after the flag is set, so listeners that check isRemovable for this eId
        // already see true.
        dispatcher.notify(Notification("removables_update", eId))
        dispatcher.unregister(this)
    }

    override fun notifications(): ArrayList<String> = removalNotifications

    /**
     * Overrides the StorableChatElement default of true, so this element reports that it is not
     * ready for storage.
     */
    override val isStorageReady: Boolean = false
}
