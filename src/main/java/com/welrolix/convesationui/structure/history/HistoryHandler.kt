@file:Suppress("DEPRECATION_ERROR") // the older HistoryProvider, kept beside ChatElementListener

package com.welrolix.convesationui.structure.history

import android.util.Log
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference
import java.util.ConcurrentModificationException
import kotlin.text.Charsets

/**
 * The actual [HistoryProvider] objects wrapper.
 * It orchestrates with an inner listener to supply the desired amount of
 * [ChatElement] objects from the provider.
 *
 * @property providerRef a weak reference to the provider
 * @property listener a variable to store the listener inside when it's invoked.
 */

class HistoryHandler(historyProvider: HistoryProvider) {

    /**
     * Held weakly, so every provider call below does nothing once it is collected or cleared.
     */
    private val providerRef : WeakReference<HistoryProvider> = weakRef(historyProvider)
    private var listener: HistoryCallback? = null
    var firstLoadAmount:Int? = null
    /**
     * An interface listener that is invoked from the [HistoryProvider] onReady method.
     *
     * @property id an id value generated for the current history request
     * @property completion the [HistoryCompletion] reference of the accumulating call with a list of [ChatElement]
     */
    private inner class HandlerHistoryListener(val id: String, val completion: HistoryCompletion?) : HistoryCallback {

        /**
         * Converts each stored element into a ChatElement before handing the batch to the
         * completion.
         */
        override fun onReady(from: Int, direction: Int, history: List<StorableChatElement>) {

            Log.d("History", "on history read, from = $from, size = ${history.size}")
            val list = mutableListOf<ChatElement>()
            // If history is modified during the loop, the elements converted so far are still
            // delivered.
            try {
                for (item in history) {
                    list.add(ChatElementFactory.create(item))
                }
            }catch (ex: ConcurrentModificationException) {ex.printStackTrace()}

            completion?.onComplete(list)
        }
    }

    /**
     * the method that is called when an event for requesting more chat elements from the provider takes place.
     *
     * @param from flag determining the number of elements that should be skipped once we load from this offset
     * @param direction the direction to "walk" against the storage structure; could be either upwards or downwards
     * @param callback a [HistoryCompletion] object with a list of chat elements
     */
    fun loadChatHistory(from: Int, direction: Int, callback: HistoryCompletion) {

        // Built from the offset and current time; from = 10 gives "10 : <millis> : 5".
        val id = getFetchId(from)
        val hlist = mutableListOf<ChatElement>()

        val firstLoadCompletion = object : HistoryCompletion{
           
            override fun onComplete(result: List<ChatElement>) {

                // An empty batch ends the accumulation and delivers whatever has been collected.
                val batch = if (result.isNotEmpty()) result else null
                if (batch != null) {
                    // Each later batch is inserted before the elements already held.
                    hlist.addAll(0, batch)

                    // Keeps fetching from the current count until at least firstLoadAmount
                    // elements are held. With 20 wanted and batches of 8, fetches start at 0, 8
                    // and 16, and 24 are delivered. Without a firstLoadAmount one batch is delivered.
                    if (hlist.size < (firstLoadAmount ?: 0)) {
                        // Reuses the stored listener, so the next batch returns to this same
                        // completion.
                        fetchFromProvider(hlist.size, direction, listener)
                        return
                    }
                }
                callback.onComplete(hlist)
            }
        }
        // Only a load from offset 0 accumulates up to firstLoadAmount; other offsets pass the
        // provider result straight through.
        listener = HandlerHistoryListener(id, if (from == 0) firstLoadCompletion else callback)
        fetchFromProvider(from, direction, listener)
    }

    /**
     * the method that invokes the [HistoryProvider]'s fetch method.
     * @param from the number of elements to skip from the beginning- helps the provider understand
     *              where we currently are in the extracting cycle
     * @param direction  the direction to "walk" against the storage structure; could be either upwards or downwards
     * @param listener the provider's listener that responds to the result
     */
    fun fetchFromProvider(from: Int, direction: Int, listener: HistoryCallback?) {
        providerRef.get()?.fetch(from, direction, listener)
    }

    private fun getFetchId(from: Int): String {
        return "$from : ${System.currentTimeMillis()} : ${from / 2}"
    }

    /**
     * The method that invokes the [HistoryProvider]'s store method.
     * @param element a [StorableChatElement] that we'd like to store
     */
    fun add(element: StorableChatElement) {

        val content = element.storageKey.toString(Charsets.UTF_8)
        // The UTF-8 decoded key is logged up to 70 characters; shorter keys are logged whole.
        Log.v("History", "adding ${content.substring(0, kotlin.math.min(70, content.length))} [${element.timestamp}] to history")
        providerRef.get()?.store(element)
    }

    /**
     * The method that invokes the [HistoryProvider]'s remove method.
     * @param timestamp a [Long] that we use to point to a chat element within the provider
     */
    fun remove(timestamp: Long) {

        Log.v("HistoryHandler", "removing [$timestamp] from history")
        providerRef.get()?.remove(timestamp)
    }

    /**
     * The method that invokes the [HistoryProvider]'s update method.
     * @param timestamp a [Long] that we use to point to a chat element within the provider
     * @param element a [StorableChatElement] as the current version of that chat element we'd like to store in the provider
     */
    fun update(timestamp: Long, element: StorableChatElement) {
        providerRef.get()?.update(timestamp, element)
    }

    fun getHistoryProvider() : HistoryProvider? {
        return providerRef.get()
    }

    fun clear() {
        // Drops the reference only; the provider itself is left untouched.
        this.providerRef.clear()
    }
}
