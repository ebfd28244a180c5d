package com.welrolix.convesationui.structure

import android.content.Context
import com.integration.core.StateEvent
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.sdkcore.model.StatementScope

/**
 * Every feature reports enabled and the chat counts as live; statements go to HandoverScope.
 */
abstract class HandoverHandler(context: Context) : BaseChatUIHandler(context) {

    override fun isEnabled(featureName:String): Boolean = true

    override fun isLiveChat(): Boolean = true

    override val scope: StatementScope
        get() = StatementScope.HandoverScope

    /** The chat screen's input, for a handover opened on its own screen as for one after the bot: what is sent goes to [post]. */
    override fun handleState(event: StateEvent?) {
        if (event?.state == "chat_window_loaded") enableChatInput(true, ChatInputData().apply {
            voiceSettings = configureVoiceSettings(VoiceSupport.None)
            onSend = { text -> post(OutgoingStatement(text.toString(), scope)) }
        })
        super.handleState(event)
    }

    /** A screen that is loaded already (the bot's, when it hands over) gives its input at once. */
    override fun startChat(accountInfo: AccountInfo?) {
        super.startChat(accountInfo)
        if (chatDelegate?.canDelegate == true) handleState(StateEvent("chat_window_loaded"))
    }
}
