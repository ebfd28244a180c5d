/*
 * Records chat elements into a pluggable ElementStorage while active, and reads them back sorted
 * by timestamp. ChatController calls start when a bot-scope chat starts, feeds bot elements
 * through onReceive, onUpdate and onRemove, and calls release on destruct, which stops recording
 * and empties the storage.
 */
package com.welrolix.convesationui.structure.controller

import android.util.Log
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.history.HistoryCallback
import com.welrolix.convesationui.structure.history.HistoryFetching
import com.welrolix.sdkcore.model.StatementScope

class ChatRecorderImpl : ChatRecorder {

    /**
     * Gates writes: receive, update and remove are ignored before start and again after stop or
     * release.
     */
    var active = false
    /**
     * With no storage set, writes are dropped, onFetch answers with an empty list and fetch never
     * calls its callback.
     */
    var elementStorage: ElementStorage<String, StorableChatElement>? = null

    override fun start(scope: StatementScope) {
      Log.d("ChatRecorder", "ChatRecorderImpl: start()")
        active = true
    }

    override fun stop() {
        Log.d("ChatRecorder", "ChatRecorderImpl: stop()")
        active = false
    }

    override fun clear() {
        Log.d("ChatRecorder", "ChatRecorderImpl: clear()")
        elementStorage?.clear()
    }

    override fun release() {
        Log.d("ChatRecorder", "ChatRecorderImpl: release()")
        stop()
        clear()
    }

    override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) {
        Log.e("ChatRecorder", "ChatRecorderImpl: onFetch() - Why am i getting this")
        callback?.onReady(from, direction,
            elementStorage?.getRange()?.let { list ->
                // direction -1 means newest first
                val sorted = if (direction == HistoryFetching.Older) {
                    list
                        .sortedByDescending { it.timestamp }
                } else {
                    list.sortedBy { it.timestamp }
                }

                // from skips that many elements of the sorted list: timestamps 1, 2 and 3 with
                // direction Older and from 1 give 2, then 1.
                sorted.drop(from)
            } ?: listOf()
        )
    }

    override fun <PARSER : Any> fetch(
        parser: StorableElementParser<PARSER>,
        callback: (PARSER) -> Unit
    ) {
        Log.d("ChatRecorder", "ChatRecorderImpl: fetch()")
        // Hands the parser every stored element, oldest first, whether or not recording is active.
        elementStorage?.getRange()?.let { list->
            callback.invoke(parser.parse(list.sortedBy { it.timestamp }))
        }
    }

    override fun onReceive(item: StorableChatElement) {
        Log.d("ChatRecorder", "ChatRecorderImpl: onReceive: active = $active")
        if(!active) return
        elementStorage?.store(item.id, item)
    }

    override fun onRemove(id: String) {
        Log.d("ChatRecorder", "ChatRecorderImpl: onRemove: active = $active")
        if(!active) return
        elementStorage?.remove(id)
    }

    override fun onUpdate(id: String, item: StorableChatElement) {
        Log.d("ChatRecorder", "ChatRecorderImpl: onUpdate: active = $active")
        if(!active) return
        elementStorage?.update(id, item)
    }

    /**
     * The timestamp-keyed overloads only defer to the ChatElementListener defaults; the storage is
     * keyed by element id.
     */
    @Deprecated(message = "timestamp -> id")
    override fun onRemove(timestampId: Long) {
        super.onRemove(timestampId)
    }

    @Deprecated(message = "timestamp -> id")
    override fun onUpdate(timestampId: Long, item: StorableChatElement) {
        super.onUpdate(timestampId, item)
    }
}
