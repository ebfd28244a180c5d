/*
 * Wraps a ChatElementListener, passing received, removed and updated elements straight to it.
 * History pages are loaded through the listener's onFetch, with a HandlerHistoryCallback that
 * turns stored elements into ChatElement objects via ChatElementFactory. A load from offset 0
 * keeps refetching until firstLoadAmount elements are gathered. clear detaches the listener, so
 * later loads complete with an empty list.
 */
package com.welrolix.convesationui.structure.history

import android.util.Log
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import java.util.ConcurrentModificationException
import kotlin.math.min

class ChatElementTracker(listener: ChatElementListener): ChatElementListener {

    override fun onReceive(item: StorableChatElement) {
        // The storage key bytes are decoded to a String and cut to at most 70 characters for the
        // log line.
        Log.v("History",  "adding ${String(item.storageKey).substring(0, min(70, String(item.storageKey).length))} [${item.timestamp}] to history")
        elementsListener?.onReceive(item)
    }

    override fun onRemove(timestampId: Long) {
        Log.v("ChatElementTracker",  "removing [$timestampId] from history")
        elementsListener?.onRemove(timestampId)
    }

    override fun onUpdate(timestampId: Long, item: StorableChatElement) {
        elementsListener?.onUpdate(timestampId, item)
    }

    /**
     * Set to null by clear; after that, forwarding and fetching do nothing, and loads complete
     * empty.
     */
    private var elementsListener: ChatElementListener? = listener
    /**
     * Holds the callback from the latest loadChatHistory call; the first-load loop passes it again
     * so follow-up batches return to the same completion.
     */
    private var callback: HistoryCallback? = null

    var firstLoadAmount: Int? = null

    fun loadChatHistory(from: Int, direction: Int, callback: HistoryCompletion) {

        if (elementsListener == null) {
            callback.onComplete(mutableListOf())
            return
        }

        val fetchId = getFetchId(from)
        val hList = mutableListOf<ChatElement>()

        // On the first load, keeps fetching until firstLoadAmount elements were collected or no more are returned
        val firstLoadCompletion = object : HistoryCompletion{
            override fun onComplete(result: List<ChatElement>) {
                // An empty batch, or a null firstLoadAmount after one batch, ends the loop, and the
                // list collected so far is delivered.
                result.takeIf { it.isNotEmpty() }
                        ?.also { elements ->
                            hList.addAll(0, elements)
                            (firstLoadAmount ?: 0).also {
                                // Example: with firstLoadAmount 30 and a first batch of 20, 30 >
                                // 20, so it fetches from offset 20; a second batch of 10 brings
                                // the size to 30 and the list is delivered.
                                if (it > hList.size)
                                    fetchFromProvider(hList.size, direction, this@ChatElementTracker.callback)
                                else
                                    callback.onComplete(hList)
                            }

                        }?: callback.onComplete(hList)
            }
        }

        // Only offset 0 gets the accumulating completion; other offsets hand each batch to the
        // caller unchanged.
        this.callback = HandlerHistoryCallback(fetchId,
                if (from == 0) firstLoadCompletion else callback)

        fetchFromProvider(from, direction, this.callback)
    }

    private fun fetchFromProvider(from: Int, direction: Int, callback: HistoryCallback?) = elementsListener?.onFetch(from, direction, callback)

    private fun getFetchId(from: Int) = "$from : ${java.lang.System.currentTimeMillis()} : ${from / 2}"

    fun clear() {
        elementsListener = null
    }

    private inner class HandlerHistoryCallback(val id: String, val completion: HistoryCompletion?) : HistoryCallback {

        override fun onReady(from: Int, direction: Int, history: List<StorableChatElement>) {
            Log.d("History",  "on history read, from = $from, size = ${history.size}")

            val elements: MutableList<ChatElement> = mutableListOf()

            // If iteration throws ConcurrentModificationException, the elements converted so far
            // are still delivered.
            try {
                history.forEach {
                    elements.add(ChatElementFactory.create(it))
                }
            } catch (ex: ConcurrentModificationException) {
                ex.printStackTrace()
            }

            completion?.onComplete(elements)
        }

    }

}
