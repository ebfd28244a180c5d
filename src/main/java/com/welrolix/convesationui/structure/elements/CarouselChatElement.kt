/*
 * A chat element of the carousel type whose items are held in the multiAnswers of the element's
 * StatementResponse rather than in a field of its own. The full constructor builds that response
 * from the content, timestamp, scope, article id and quick options. It hands the response up the
 * constructor chain, and only then writes the items through the property.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.MultiAnswerItem
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.ResponseOptionsHandler
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope

open class CarouselChatElement: OptionsChatElement, CarouselElementModel {

    /**
     * When there is no StatementResponse, reading gives a new empty list and writing is silently
     * dropped.
     */
    var items: ArrayList<MultiAnswerItem>
        get() = statementResponse?.multiAnswers ?: arrayListOf()
        set(value) {statementResponse?.multiAnswers = value}

    constructor(): super(CarouselElement)


    constructor(statement: ChatStatement): super(CarouselElement, statement)

    constructor(element: ContentChatElement): this(element.chatStatement)

    @JvmOverloads
    constructor(timeStamp: Long, content: String,
                scope: StatementScope = StatementScope.NanoBotScope,
                articleId: Long = 0L,
                options: List<QuickOption>? = null,
                items: ArrayList<MultiAnswerItem> = arrayListOf()):
            this(StatementResponse(content, timeStamp, scope).apply {
                setArticleId(articleId)
                setOptionsHandler(ResponseOptionsHandler().withQuickOptions(options))
            }) {
        // This must run after delegation, because the setter writes through the statement that the
        // chained constructor installs.
        this.items = items
    }

    override val elemCarouselItems: List<MultiAnswerItem>? get() = items
}
