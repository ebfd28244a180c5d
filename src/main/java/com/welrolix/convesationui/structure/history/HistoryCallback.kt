/*
 * Receives the stored items a loader read for a fetch position and direction.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.convesationui.structure.elements.StorableChatElement

interface HistoryCallback {
    fun onReady(from: Int, direction: Int, history: List<StorableChatElement>)
}
