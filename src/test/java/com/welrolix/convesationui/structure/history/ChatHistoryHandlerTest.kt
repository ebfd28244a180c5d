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
            val end = (stored.size - from).coerceAtLeast(0)
            callback?.onReady(from, direction, stored.subList((end - 3).coerceAtLeast(0), end))
        }
    }

    private fun ChatHistoryHandler.load(from: Int): List<String> {
        var texts: List<String>? = null
        loadChatHistory(from, HistoryFetching.Older, object : HistoryCompletion {
            override fun onComplete(result: List<ChatElement>) {
                texts = result.map { it.text }
            }
        })
        return texts!!
    }

    @Test
    fun firstLoadGathersPagesUpToItsAmountThenScrollingLoadsOneOlderPage() {
        val handler = ChatHistoryHandler(loader).apply { firstLoadAmount = 5 }

        assertEquals(listOf("m2", "m3", "m4", "m5", "m6", "m7"), handler.load(0))
        assertEquals(listOf(0, 3), fetches)

        assertEquals(listOf("m1"), handler.load(6))
        assertEquals(emptyList<String>(), handler.load(7))

        // Reopening loads the newest pages again, without the earlier load's elements.
        assertEquals(listOf("m2", "m3", "m4", "m5", "m6", "m7"), handler.load(0))

        handler.clear()
        assertEquals(emptyList<String>(), handler.load(0))
    }
}
