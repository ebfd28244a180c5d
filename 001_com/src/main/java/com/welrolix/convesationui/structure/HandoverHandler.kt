package com.welrolix.convesationui.structure

import android.content.Context
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.sdkcore.model.StatementScope

/**
 * Every feature reports enabled and the chat counts as live; statements go to HandoverScope.
 */
abstract class HandoverHandler(context: Context) : BaseChatUIHandler(context) {

    override fun isEnabled(featureName:String): Boolean = true

    override fun isLiveChat(): Boolean = true

    override val scope: StatementScope
        get() = StatementScope.HandoverScope
}
