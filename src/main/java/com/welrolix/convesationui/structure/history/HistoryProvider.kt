/*
 * Declares dialogue storage hooks whose defaults do nothing except fetch, which answers at once
 * with no items; the error-level deprecation makes any use of this interface fail to compile.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.convesationui.structure.elements.StorableChatElement
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

/**
 * implemented by the application for support of dialogue storing and load
 */

@Deprecated("Was removed from usage.", ReplaceWith(expression = "ChatElementListener",
    imports = ["com.welrolix.convesationui.structure.history"]
), level = DeprecationLevel.ERROR)
interface HistoryProvider {

    fun fetch(from: Int, direction:Int, listener: HistoryCallback?) {

        // Passes 0, the caller's direction unchanged and an empty list; a null listener gets no
        // reply.
        listener?.onReady(0,direction,listOf())
    }

    fun store(item: StorableChatElement) { }

    fun remove(timestampId:Long) { }

    fun update(timestampId: Long, item: StorableChatElement) { }
}
