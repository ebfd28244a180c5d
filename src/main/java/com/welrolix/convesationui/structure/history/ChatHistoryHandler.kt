/*
 * Loads chat history through a HistoryLoader and turns each stored item into a ChatElement with
 * the factory. A load from position 0 prepends each page to hList and fetches again from the list
 * size until firstLoadAmount items are gathered. A load from any other position hands one
 * converted page to the caller. The active HistoryCallback is kept in a field so repeat fetches
 * reuse it, and clear drops the loader so later loads finish at once with an empty list.
 */
package com.welrolix.convesationui.structure.history

import android.util.Log
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import java.util.ConcurrentModificationException

class ChatHistoryHandler(private var historyLoader: HistoryLoader?) {

    private var callback: HistoryCallback? = null
    var hList = arrayListOf<ChatElement>()
    var firstLoadAmount: Int? = null

    fun loadChatHistory(from: Int, direction: Int, callback: HistoryCompletion){

        if (historyLoader == null){
             callback.onComplete(arrayListOf())
             return
        }

        val fetchId = getFetchId(from)

        val firstLoadCompletion = object : HistoryCompletion {
            override fun onComplete(result: List<ChatElement>) {

                // An empty page ends the load; with firstLoadAmount null one page is delivered.
                val historyList = if (result.isNotEmpty())  result else null
                historyList?.let {
                    hList.addAll(0, it)
                    firstLoadAmount?.let { size ->
                        if (size > hList.size) {
                            // Example: firstLoadAmount 50 and pages of 20, 20 and 15 give sizes 20
                            // and 40, each below 50, so the next fetch starts there; then 55 stops
                            // fetching and delivers all 55.
                            fetchFromProvider(hList.size, direction, this@ChatHistoryHandler.callback)
                            return@onComplete
                        }
                    }
                }
                Log.d("history","fetch history completed with ${hList.size} items")
                callback.onComplete(hList.toMutableList())
            }
        }

        // Each load starts a fresh list, discarding pages gathered by an earlier load.
        hList = arrayListOf()
        this.callback = HandlerHistoryCallback(fetchId, if (from == 0) firstLoadCompletion else callback)
        fetchFromProvider(from, direction, this@ChatHistoryHandler.callback)
    }

    private fun fetchFromProvider(from: Int, direction: Int, callback: HistoryCallback?) {
        historyLoader?.onFetch( from, direction, callback)
    }

     private inner class HandlerHistoryCallback(val id: String, val completion: HistoryCompletion?) : HistoryCallback {
        override fun onReady(from: Int, direction: Int, history: List<StorableChatElement>) {
            Log.d("History", "HandlerHistoryCallback:onReady: on history read, from = $from, size = ${history.size}")

            val elements = ArrayList<ChatElement>()
            try {
                for (item in history) {
                    elements.add(ChatElementFactory.create(item))
                }
            } catch (ex: ConcurrentModificationException){ ex.printStackTrace() }

            completion?.onComplete(elements)
        }
    }

    private fun getFetchId(from: Int) = "$from : ${System.currentTimeMillis()} : ${from/2}"

    fun clear(){
        historyLoader = null
        hList.clear()
        this.callback = null
    }
}
