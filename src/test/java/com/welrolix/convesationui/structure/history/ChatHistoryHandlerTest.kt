/*
 * Checks how ChatHistoryHandler pages history from a fake loader over seven elements, m1 to m7,
 * three per page. load asks for older elements from an offset and returns the texts, relying on
 * the completion running synchronously. The first test covers the first load gathering pages up to
 * firstLoadAmount, scrolling older, reopening and clearing. The second checks that a plain first
 * load and the deprecated tracker and provider paths each give one page.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.sdkcore.model.StatementScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatHistoryHandlerTest {

    /** A host's store: it pages back from the newest, three elements a page, each page oldest first. */
    private val stored = (1..7).map { LocalChatElement("m$it", StatementScope.NanoBotScope, it * 1000L) }
    private val fetches = mutableListOf<Int>()
    private val loader = object : HistoryLoader {
        override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) {
            fetches.add(from)
            // With 7 stored, from 0 gives end 7, subList(4, 7) = m5..m7; from 3 gives end 4,
            // m2..m4; from 6 gives m1; from 7 gives end 0 and an empty page.
            val end = (stored.size - from).coerceAtLeast(0)
            callback?.onReady(from, direction, stored.subList((end - 3).coerceAtLeast(0), end))
        }
    }

    /**
     * Takes any loadChatHistory-shaped function, so the handler and the deprecated paths share one
     * assertion helper; the completion must run before it returns.
     */
    private fun load(loadChatHistory: (Int, Int, HistoryCompletion) -> Unit, from: Int): List<String> {
        var texts: List<String>? = null
        loadChatHistory(from, HistoryFetching.Older, object : HistoryCompletion {
            override fun onComplete(result: List<ChatElement>) {
                texts = result.map { it.text }
            }
        })
        return texts!!
    }

    private fun ChatHistoryHandler.load(from: Int): List<String> = load(::loadChatHistory, from)

    @Test
    fun firstLoadGathersPagesUpToItsAmountThenScrollingLoadsOneOlderPage() {
        // A first load must gather at least five elements.
        val handler = ChatHistoryHandler(loader).apply { firstLoadAmount = 5 }

        assertEquals(listOf("m2", "m3", "m4", "m5", "m6", "m7"), handler.load(0))
        // The first page gives 3, fewer than 5, so a second fetch follows from offset 3; 6 reaches
        // the amount and loading stops.
        assertEquals(listOf(0, 3), fetches)

        // From offset 6 only m1 is left; from 7 nothing is.
        assertEquals(listOf("m1"), handler.load(6))
        assertEquals(emptyList<String>(), handler.load(7))

        // Reopening loads the newest pages again, without the earlier load's elements.
        assertEquals(listOf("m2", "m3", "m4", "m5", "m6", "m7"), handler.load(0))

        handler.clear()
        // After clear, offset 0 gives nothing, even though the loader still holds all seven
        // elements.
        assertEquals(emptyList<String>(), handler.load(0))
    }

    @Test
    @Suppress("DEPRECATION_ERROR")
    fun withoutAFirstLoadAmountTheFirstLoadGivesOnePage() {
        // With no firstLoadAmount set, only the newest page of three is loaded.
        assertEquals(listOf("m5", "m6", "m7"), ChatHistoryHandler(loader).load(0))

        // Both this tracker and HistoryHandler are deprecated at error level, which the
        // suppression allows; each must give the same single newest page.
        val tracker = ChatElementTracker(object : ChatElementListener {
            override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) = loader.onFetch(from, direction, callback)
        })
        assertEquals(listOf("m5", "m6", "m7"), load(tracker::loadChatHistory, 0))

        val provider = object : HistoryProvider {
            override fun fetch(from: Int, direction: Int, listener: HistoryCallback?) = loader.onFetch(from, direction, listener)
        }
        assertEquals(listOf("m5", "m6", "m7"), load(HistoryHandler(provider)::loadChatHistory, 0))
    }
}
