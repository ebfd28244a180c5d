/*
 * Handles dismissal of a ticket web form by reporting the channel's name to the bot handler and
 * then removing the web view fragment.
 */
package com.welrolix.convesationui.bot

import com.welrolix.convesationui.fragments.WebViewFragment
import com.welrolix.convesationui.structure.handlers.ChatDelegate
import com.welrolix.nanoengine.model.NRChannel
import com.welrolix.sdkcore.model.ChatStatement

internal class TicketWebFormListener(private val webContentFragment: WebViewFragment,
                                     private val handler: BotChatUIHandler,
                                     private val channel: NRChannel,
                                     private val statement: ChatStatement?) : WebViewFragment.WebFormListener {

    override fun onDismiss(value: String) {
        handler.reportChanneling("1", channel.name)
        // The safe call skips removal when no chat delegate is set, but the report above is still
        // sent.
        handler.chatDelegate?.removeFragment(webContentFragment)
    }
}
