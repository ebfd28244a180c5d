/*
 * Checks the chat recorder with an in-memory element storage. One test feeds elements before,
 * during and after a recording span, removes one and updates another, and then reads the
 * transcript through a LogStorableParser. The other fetches by offset and direction, forward and
 * backward. fetched depends on onFetch calling back synchronously.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.elements.SystemChatElement
import com.welrolix.convesationui.structure.history.HistoryCallback
import com.welrolix.sdkcore.model.StatementScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatRecorderTest {

    /**
     * Elements go to a MapElementStorage, so nothing outlives the test.
     */
    private val recorder = ChatRecorderImpl().apply { elementStorage = MapElementStorage() }

    private fun element(text: String, timestamp: Long) = LocalChatElement(text, StatementScope.NanoBotScope, timestamp)

    /**
     * onFetch must call back before it returns; texts!! fails otherwise.
     */
    private fun fetched(from: Int, direction: Int): List<String> {
        var texts: List<String>? = null
        recorder.onFetch(from, direction, object : HistoryCallback {
            override fun onReady(from: Int, direction: Int, history: List<StorableChatElement>) {
                texts = history.map { it.text }
            }
        })
        return texts!!
    }

    @Test
    fun transcriptHoldsWhatWasSaidWhileRecordingOldestFirst() {
        val hello = element("hello", 1000)
        // Received before start, so never recorded.
        recorder.onReceive(element("before start", 500))
        recorder.start(StatementScope.NanoBotScope)
        recorder.onReceive(SystemChatElement("answer", StatementScope.NanoBotScope, 2000))
        recorder.onReceive(hello)
        val typo = element("typo", 3000)
        recorder.onReceive(typo)
        // Removed by id, so the typo never reaches the transcript.
        recorder.onRemove(typo.id)
        // The update keeps timestamp 1000 while replacing the text.
        recorder.onUpdate(hello.id, element("hello there", 1000))
        recorder.stop()
        // Received after stop, so left out.
        recorder.onReceive(element("after stop", 4000))

        var transcript = ""
        recorder.fetch(LogStorableParser("Bot chat:\n")) { transcript = it.toString() }

        // Entries are ordered by timestamp, not by arrival: hello there at 1000 comes before
        // answer at 2000, though answer arrived first.
        assertEquals("Bot chat:\n1000 : hello there\n\n2000 : answer\n", transcript)
    }

    @Test
    fun fetchingFromTheRecorderGivesEveryElementFromTheOffsetOn() {
        // An empty recorder gives an empty list, not a failure.
        assertEquals(emptyList<String>(), fetched(0, 1))

        recorder.start(StatementScope.NanoBotScope)
        listOf("a" to 1L, "b" to 2L, "c" to 3L).forEach { (text, time) -> recorder.onReceive(element(text, time)) }

        assertEquals(listOf("a", "b", "c"), fetched(0, 1))
        // Direction -1 from offset 1 walks back toward the oldest: b, then a.
        assertEquals(listOf("b", "a"), fetched(1, -1))
        // An offset past the three stored elements gives an empty list.
        assertEquals(emptyList<String>(), fetched(5, -1))
    }
}
