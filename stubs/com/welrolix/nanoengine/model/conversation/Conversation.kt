// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation

import com.welrolix.nanoengine.model.conversation.statement.QuickOption

/** A bot conversation, known by its id. */
class Conversation(val conversationId: String)

/** The session data kept for an account: the live-chat client's visitor info under the engine's name. */
typealias SessionInfo = com.integration.bold.VisitorInfo

/** Keeps the configuration of the chat provider a handover goes to. */
fun SessionInfo.setProviderConfig(config: String) {
    addExtraData("providerConfig" to config)
}

/** One item of a carousel answer, with the options shown under it. */
class MultiAnswerItem(
    val title: String? = null,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    var persistentOptions: List<QuickOption>? = null
)
