@file:JvmName("FeedbackHandlerKt")

package com.welrolix.convesationui.bot

import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import kotlin.math.min

/**
 * Returns at most the first 30 characters. Shorter text comes back whole, e.g. 12 characters gives
 * all 12, and empty gives empty.
 */
fun getTextStart(statement: StatementResponse): String =
    statement.text.substring(0, min(statement.text.length, 30))
