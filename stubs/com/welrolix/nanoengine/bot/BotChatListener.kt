// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.bot

import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.utils.NRError

/** Receives what a bot conversation sends: its id once opened, its answers and its errors. */
interface BotChatListener {
    fun conversationIdUpdated(conversationId: String)

    fun onResponse(response: StatementResponse) {}

    fun onError(error: NRError)
}
