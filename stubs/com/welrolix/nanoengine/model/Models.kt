// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model

import com.welrolix.sdkcore.utils.NRError

/** The same carousel item type under its other name. */
typealias MultiAnswerItem = com.welrolix.nanoengine.model.conversation.MultiAnswerItem

/** Who answers in a chat. */
enum class AgentType { Bot, Live, Bold, None }

/** The answer to a rating: [result] true when it was recorded, as event [newEventId]. */
class ApprovalResponse(val result: Boolean = false, val newEventId: String? = null)

/** An article as fetched by id. */
class ArticleResponse(
    val articleId: Long = 0,
    val title: String? = null,
    val body: String? = null,
    val channels: ChannelsList? = null
)

/** An article fetch's outcome: the article, or the error. */
data class ArticleFetchResult(val data: ArticleResponse?, val error: NRError?)

/**
 * The titles that match a typed [query]. Each answer's [Answer.words] lists the title's words
 * split by '|', a word that matches the query ending with '*'.
 */
class AutocompleteResponse(val query: String = "", val answers: List<Answer> = emptyList()) {
    class Answer(val words: String = "", val articleId: String = "0")
}

/** The channels offered for an article. */
class ChannelsList(val channels: List<NRChannel> = emptyList())

/** An article as an older article screen shows it: its title and channels. */
class NRFaqResponse(var title: String? = null, var channels: List<NRChannel>? = null) {
    var articleId: String = ""
        private set

    /** Binds this response to the article it was fetched for. */
    fun initialize(articleId: String) {
        this.articleId = articleId
    }
}
