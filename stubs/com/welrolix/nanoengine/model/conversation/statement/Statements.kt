// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.sdkcore.model.StatementScope

/** The same statement type under the bot engine's name. */
typealias ChatStatement = com.welrolix.sdkcore.model.ChatStatement

/** A message that came in: from the bot or from an agent. */
open class IncomingStatement : ChatStatement {
    @JvmOverloads
    constructor(text: String = "") : super(text = text)
    constructor(text: String, scope: StatementScope) : super(text = text, scope = scope)
    constructor(text: String, timestamp: Long, scope: StatementScope) : super(text, timestamp, scope)
}

/** A message the visitor sent; [inputSource] names how it was entered. */
open class OutgoingStatement : ChatStatement {
    var inputSource: String? = null

    @JvmOverloads
    constructor(text: String = "") : super(text = text)
    constructor(text: String, scope: StatementScope) : super(text = text, scope = scope)
    constructor(text: String, scope: StatementScope, inputSource: String) : super(text = text, scope = scope) {
        this.inputSource = inputSource
    }
    constructor(text: String, timestamp: Long, scope: StatementScope) : super(text, timestamp, scope)
}

/** A visitor message that the live-chat server echoed but that was not typed in this chat. */
class AutoOutgoingStatement(text: String = "", timestamp: Long = 0, scope: StatementScope = StatementScope.UnknownScope) :
    OutgoingStatement(text, timestamp, scope)

/** A request to the bot: plain text is a question. Subclasses ask for other things. */
open class StatementRequest : OutgoingStatement {
    @JvmOverloads
    constructor(text: String = "") : super(text)
    constructor(text: String, scope: StatementScope) : super(text, scope)
}

/** Asks for one article. */
class ArticleRequest(private val articleId: Long = 0) : StatementRequest() {
    fun getArticleId(): Long = articleId
}

/** The request an option's postback makes; [postbackArticleId] is the article it leads to, or 0. */
class PostbackRequest(
    text: String = "",
    val postback: String? = null,
    val postbackArticleId: Long = 0,
    val kind: String? = null
) : StatementRequest(text)

/** What the visitor entered and how ([source] names the input method). */
class UserInput(val text: String, val source: String)

private val articlePostback = Regex("""(?:^|\D)(\d+)\s*$""")

/** The article a postback leads to ("article:12" leads to 12), or 0. */
fun getArticleId(postback: String): Long =
    articlePostback.find(postback)?.groupValues?.get(1)?.toLongOrNull() ?: 0L

/** The channels among these options, or null when there are none. */
fun List<QuickOption>.getChannels(): ChannelsList? =
    mapNotNull { it.getNRchannel() }.takeIf { it.isNotEmpty() }?.let { ChannelsList(it) }
