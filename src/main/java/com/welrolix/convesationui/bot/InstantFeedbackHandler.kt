/*
 * Declares a feedback handler driven by statements: start and stop control it, user input is
 * passed to it for a Boolean result, and it builds feedback elements and handles their actions.
 */
package com.welrolix.convesationui.bot

import android.content.Context

import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse

interface InstantFeedbackHandler {

    fun start(statement: StatementResponse, context: Context? = null)
    fun stop()
    fun handleUserInput( userInput: String ): Boolean

    /**
     * The result is nullable, so callers must cope with a statement that has no feedback element.
     */
    fun getFeedbackElement( statement: StatementResponse, context: Context? = null ) : FeedbackElement?
    fun handleFeedbackAction( statementResponse: StatementResponse, feedbackEvent: FeedbackEvent)
}
