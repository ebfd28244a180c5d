package com.welrolix.convesationui.structure.history

/**
 * An interface for loading a chat history.
 *  Every time a history load is needed, a load request is sent to the loader
 *  including a [HistoryCallback] object to be triggered upon receiving the history items to load.
 *  The loader receives in the same request the position to read from (from), and the requested fetch direction.
 *
 */
interface HistoryLoader {
    /**
     * By default this reports an empty history from position 0 straight away. A first load then
     * completes without further fetches.
     */
    fun onFetch(from: Int, @HistoryFetching.FetchDirection direction: Int = HistoryFetching.Older, callback: HistoryCallback?) {
        callback?.onReady(0, direction, listOf())
    }
}
