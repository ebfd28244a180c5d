// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.convesationui.structure.elements.ContentChatElement

/** Builds the statements a chat sends to the bot. */
object StatementFactory {

    /**
     * The request for [statement]: the statement itself when it is one, else a question with its
     * text, id, time and scope, so that answers and statuses find the visitor's bubble.
     */
    @JvmStatic
    fun create(statement: ChatStatement): StatementRequest =
        statement as? StatementRequest ?: StatementRequest(statement.text).also {
            it.sId = statement.sId
            it.timestamp = statement.timestamp
            it.scope = statement.scope
            it.inputSource = (statement as? OutgoingStatement)?.inputSource
        }

    /** The request picking [option] makes. */
    @JvmStatic
    fun create(option: QuickOption): ChatStatement =
        PostbackRequest(option.text, option.postback, option.articleId, option.kind)

    /** The statement shown by [element]. */
    @JvmStatic
    fun create(element: ContentChatElement): ChatStatement = element.chatStatement
}
