/*
 * A chat element for bot replies that exposes the options, article id, statement text and feedback
 * metadata of its statement when that statement is a StatementResponse. Every accessor reads
 * through to that response. When the statement is some other type, getters fall back to null, 0 or
 * a new empty ResponseOptionsHandler, and setters do nothing. Option queries go to the handler,
 * and hasOptions(kind) picks a check by kind name.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.statement.FeedbackMeta
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.ResponseOptionsHandler
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope

open class OptionsChatElement : ContentChatElement, IncomingElementModel {

    protected val statementResponse: StatementResponse? get() = this.chatStatement as? StatementResponse
    var articleId: Long
        get() = statementResponse?.articleId ?: 0
        set(value) {
            statementResponse?.articleId = value
        }

    /**
     * Without a response, the getter builds a new handler on every call, so changes made to that
     * handler are not kept.
     */
    private var optionsHandler: ResponseOptionsHandler
        get() = statementResponse?.optionsHandler ?: ResponseOptionsHandler()
        set(value) {
            statementResponse?.optionsHandler = value
        }

    var statement: String?
        get() = statementResponse?.statement
        set(value) {
            statementResponse?.statement = value
        }

    override val elemPersistentOptions: MutableList<QuickOption>?
        get() = persistentOptions

    /**
     * An article id of 0, including the fallback when there is no response, comes out as the
     * string "0", not null.
     */
    override val elemArticleId: String?
        get() = articleId.toString()

    override val elemFeedbackValue: String?
        get() = feedbackMeta?.feedbackType

    val persistentOptions: MutableList<QuickOption>?
        get() = optionsHandler.persistentOptions

    val quickOptions: MutableList<QuickOption>?
        get() = optionsHandler.quickOptions

    val optionsKind: String
        get() = optionsHandler.optionsKind

    var feedbackMeta: FeedbackMeta?
        get() = statementResponse?.feedbackMeta
        set(value) {
            statementResponse?.feedbackMeta = value
        }

    fun persistInlineOptions() {
        optionsHandler.persistInlineOptions()
    }

    fun hasQuickOptions(): Boolean {
        return optionsHandler.hasQuickOptions()
    }

    fun hasPersistentOptions(): Boolean {
        return optionsHandler.hasPersistentOptions()
    }

    fun hasInlineOptions(): Boolean {
        return optionsHandler.hasInlineOptions()
    }

    fun hasChannelOptions(): Boolean {
        return optionsHandler.hasChannelOptions()
    }

    /**
     * For "feedback", this is true only when quick options exist and the first one's kind is
     * "feedback". Unknown kinds such as "xyz" fall back to the kind-agnostic hasOptions().
     */
    fun hasOptions(kind: String): Boolean {
        return when (kind) {
            "other"     -> hasPersistentOptions()
            "feedback"  -> hasQuickOptions() && quickOptions!![0].kind == kind
            "channel"   -> hasChannelOptions()
            "inlineChoice" -> hasInlineOptions()

            else        -> hasOptions()
        }
    }

    fun hasOptions(): Boolean {
        return optionsHandler.hasOptions()
    }

    fun clearQuickOptions() {
        optionsHandler.withQuickOptions(null)
    }

    constructor(type: Int = IncomingElement) : super(type, scope = StatementScope.NanoBotScope)

    constructor(type: Int = IncomingElement, statement: ChatStatement) : super(type, statement, 99)

    constructor(element: ContentChatElement) : this(element.elementType(), element.chatStatement)

    /**
     * Builds the element on a new StatementResponse, then sets a fresh handler with the given
     * quick and persistent options and the article id. Both setters go through statementResponse,
     * so they take effect only when chatStatement is a StatementResponse.
     */
    @JvmOverloads
    constructor(type: Int = IncomingElement, timestamp: Long, content: String, scope: StatementScope, articleId: Long = 0L, persistentOptions: List<QuickOption>? = null, quickOptions: List<QuickOption>? = null) : super(type, StatementResponse(content, timestamp, scope)) {
        this.optionsHandler = ResponseOptionsHandler()
                .withQuickOptions(quickOptions)
                .withPersistentOptions(persistentOptions)
        this.articleId = articleId
    }

}
