// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.bot

import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.model.conversation.Conversation

/** An account of the bot engine. */
class BotAccount(apiKey: String) : Account(apiKey) {

    /** The knowledge base that answers this account, known once a conversation or configuration was had. */
    var knowledgeBase: String? = null
        internal set

    /** The user token the engine gave this account. */
    var tokenId: String? = null
        private set

    /** The last conversation opened for this account. */
    private var lastConversation: Conversation? = null

    /** Asks [getUserToken] for this account's user token and keeps it. */
    fun prepareTokenId(getUserToken: ((String?) -> Unit) -> Unit) {
        getUserToken { token -> tokenId = token }
    }

    /** The conversation contexts the host gave as the session's "contexts" extra data. */
    fun getContexts(): Map<String, String>? = info().getExtraData("contexts")

    fun setLastConversation(conversation: Conversation) {
        lastConversation = conversation
    }
}
