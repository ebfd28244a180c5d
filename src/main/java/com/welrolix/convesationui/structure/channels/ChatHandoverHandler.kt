/*
 * Defines a chat handler tied to the handover statement scope that always reports itself as a live
 * chat.
 */
package com.welrolix.convesationui.structure.channels

import android.content.Context
import com.welrolix.convesationui.structure.handlers.BaseChatHandler
import com.welrolix.sdkcore.model.StatementScope

class ChatHandoverHandler(context: Context) : BaseChatHandler() {

    override val scope: StatementScope
        get() = StatementScope.HandoverScope

    override fun isLiveChat(): Boolean = true

}
