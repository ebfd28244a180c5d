/*
 * Receives stored chat elements as they arrive, change or are removed, on top of history loading;
 * every method has an empty default, and Defaults is a no-op implementation to subclass.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.convesationui.structure.elements.StorableChatElement

interface ChatElementListener: HistoryLoader {

    fun onReceive(item: StorableChatElement) {}
    @Deprecated("timestamp -> id")
    fun onRemove(timestampId: Long){}

    @Deprecated("timestamp -> id")
    fun onUpdate(timestampId: Long, item: StorableChatElement){}

    fun onUpdate(id: String, item: StorableChatElement){}
    fun onRemove(id: String){}

    open class Defaults: ChatElementListener
}
