// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation

import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse

/**
 * A rating of the answer [statementResponse] from article [articleId]: [type] "positive" or
 * "negative", with an optional [reason] and [userText]. [prevEventId] ties a follow-up to the
 * rating it completes.
 */
class FeedbackRequest(
    val articleId: Long,
    val type: String,
    val statementResponse: StatementResponse
) : StatementRequest() {
    var kb: String = ""
    var requestText: String? = null
    var reason: String? = null
    var userText: String? = null
    var prevEventId: String? = null
}

/**
 * Asks which channels to offer for article [articleId] in [clientState] ("positiveFeedback",
 * "negativeFeedback").
 */
class ChannelingRequest(@Transient val account: BotAccount, val articleId: Long) : StatementRequest() {
    var requestText: String? = null
    var clientState: String? = null
}
