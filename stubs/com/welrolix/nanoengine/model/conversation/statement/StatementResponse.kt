// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.nanoengine.model.conversation.MultiAnswerItem
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.SystemUtil

/**
 * The bot's answer: [text] (the article body), [statement] (its title), the article it comes from,
 * the request it answers, its options and, for a carousel, its items. Callers use both the
 * property and the getX() forms, so the properties' JVM accessors carry other names.
 */
open class StatementResponse @JvmOverloads constructor(
    text: String = "",
    timestamp: Long = SystemUtil.syncedCurrentTimeMillis(),
    scope: StatementScope = StatementScope.NanoBotScope
) : IncomingStatement(text, timestamp, scope) {

    /** An answer to [request]. */
    constructor(text: String, request: StatementRequest) : this(text, scope = request.scope) {
        statementRequest = request
    }

    @get:JvmName("statementValue") @set:JvmName("statementValue")
    var statement: String? = null

    @get:JvmName("articleIdValue") @set:JvmName("articleIdValue")
    var articleId: Long = 0

    @get:JvmName("statementRequestValue")
    var statementRequest: StatementRequest? = null
        internal set

    @get:JvmName("errorValue")
    var error: NRError? = null
        internal set

    @ResponseType
    var responseType: String? = null

    @get:JvmName("optionsHandlerValue") @set:JvmName("optionsHandlerValue")
    var optionsHandler: ResponseOptionsHandler = ResponseOptionsHandler()

    val quickOptions: List<QuickOption>?
        get() = optionsHandler.quickOptions

    var multiAnswers: ArrayList<MultiAnswerItem>? = null

    var articleMeta: ArticleMeta? = null
        internal set

    var feedbackMeta: FeedbackMeta? = null

    /** True once feedbackMeta marks this answer for feedback. */
    val feedbackEnabled: Boolean
        get() = feedbackMeta?.isEnabled == true

    @get:JvmName("textStartValue")
    val textStart: String?
        get() = text.take(30)

    /** An answer with no text, no options and no items. */
    @get:JvmName("isEmptyValue")
    val isEmpty: Boolean
        get() = text.isBlank() && !optionsHandler.hasOptions() && multiAnswers.isNullOrEmpty()

    fun getStatement(): String? = statement
    fun getArticleId(): Long = articleId
    fun setArticleId(articleId: Long) {
        this.articleId = articleId
    }
    fun getStatementRequest(): StatementRequest? = statementRequest
    fun getError(): NRError? = error
    fun getTextStart(): String? = textStart
    fun isEmpty(): Boolean = isEmpty
    fun setOptionsHandler(handler: ResponseOptionsHandler) {
        optionsHandler = handler
    }

    companion object {
        /** Marks a response type: null or "normal", "carousel", "feedbackResponse". */
        @Retention(AnnotationRetention.SOURCE)
        annotation class ResponseType
    }
}

/**
 * Facts about the article an answer comes from: [chatEscalationAction] 4 pushes a live chat, and
 * the bits of [visibility] say where it shows (bit 2: with instant feedback).
 */
class ArticleMeta(val chatEscalationAction: Int? = null, val visibility: Int = 255) {

    fun hasVisibility(flag: Int): Boolean = ArticleVisibility.hasVisibility(visibility, flag)

    object ArticleVisibility {
        fun hasVisibility(visibility: Int, flag: Int): Boolean = visibility and flag == flag
    }
}

/**
 * The feedback state of an answer: whether it takes feedback, the type given ("positive",
 * "negative") and whether a rating is waiting for the visitor.
 */
class FeedbackMeta(val isEnabled: Boolean = false, var feedbackType: String? = null) {
    var pendingFeedback: Boolean = false
}
