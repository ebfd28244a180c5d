/*
 * Keeps chat statements in the order they were added, plus one article id. After startTrace clears
 * the list, getStartingStatement returns the text of the next statement added, or null if none was
 * added.
 */
package com.welrolix.convesationui.bot

import com.welrolix.sdkcore.model.ChatStatement

internal class StatementTrace {

    private val statementsFlow = mutableListOf<ChatStatement>()

    internal var tracedArticleId: Long = 0

    fun getStartingStatement() = statementsFlow.firstOrNull()?.text
    fun startTrace() = statementsFlow.clear()
    fun traceArticleId(articleId: Long) {
        tracedArticleId = articleId
    }
    fun addTrace(statement: ChatStatement) {
        statementsFlow.add(statement)
    }
}
