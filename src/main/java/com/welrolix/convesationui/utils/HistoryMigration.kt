/*
 * Re-creates stored chat elements through the factory and reports those whose storage key changed.
 * Each loop pass asks the listener for the chunk at the running offset, waits for its callback,
 * sends the replacements, and advances the offset by the chunk size. An empty chunk stops the
 * loop, and onDone follows.
 */
package com.welrolix.convesationui.utils

import android.util.Log
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import com.welrolix.convesationui.structure.history.HistoryCallback
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class HistoryMigration {

    /**
     * Offset of the next chunk to fetch, set to -1 when an empty chunk arrives.
     */
    var lastUpdate: Int = 0

    var elementListener : ElementMigration

    constructor(elementListener: ElementMigration) {
        this.elementListener = elementListener
    }

    suspend fun start() {
        Log.v("history", "${Thread.currentThread().name}: start migration")
        while (true) {
            Log.v("history", "${Thread.currentThread().name}: in suspendCoroutine calling fetch")

            // Suspends until onReady runs, so onReady must be called exactly once per fetch:
            // never, and the loop hangs; twice, and resume throws.
            suspendCoroutine<Unit> {
                elementListener.onFetch(lastUpdate, -1, object : HistoryCallback {
                    override fun onReady(from: Int, direction: Int, history: List<StorableChatElement>) {
                        Log.v("history", "${Thread.currentThread().name}: got history chunk ")

                        if (history.isNullOrEmpty()) {
                            lastUpdate = -1
                            return it.resume(Unit)
                        }

                        // Keeps only elements whose re-created storage key differs, mapped from
                        // their stored id.
                        val replacements = history.mapNotNull { storable ->
                            Log.v("history", "${Thread.currentThread().name}: foreach element")
                            (ChatElementFactory.create(storable) as? StorableChatElement)?.takeIf { element ->
                                !Arrays.equals(element.storageKey, storable.storageKey)
                            }?.let { element ->
                                storable.id to element
                            } ?: run {
                                Log.v("history","no need to replace item")
                                null
                            }
                        }
                        elementListener.onReplace(from, replacements.toMap())
                        lastUpdate += history.size
                        it.resume(Unit)
                    }
                })
            }
            // With chunks of 20, 20, then an empty one, fetches start at 0, 20 and 40, and then -1
            // ends the loop.
            if (lastUpdate <= 0) break
        }

        elementListener.onDone()

    }

    companion object {
        fun start(elementListener: ElementMigration) {
            // Returns at once; the migration runs on the IO dispatcher, unbound to any lifecycle.
            GlobalScope.launch(Dispatchers.IO) {
                Log.v("history", "${Thread.currentThread().name}: create and start HistoryMigration")

                HistoryMigration(elementListener).start()
            }
        }
    }
}
