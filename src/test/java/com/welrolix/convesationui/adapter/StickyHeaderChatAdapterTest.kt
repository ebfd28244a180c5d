/*
 * Tests where StickyHeaderChatAdapter puts date headers and which insertions it announces.
 * adapterWithInserts registers an observer that records each insertion as (start, count), so a
 * test can compare the announced ranges with where the items land. The last test checks
 * ChatRecyclerAdapter's progress entry while history is loading.
 */
package com.welrolix.convesationui.adapter

import android.support.v7.widget.RecyclerView
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.DatestampHeader
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StickyHeaderChatAdapterTest {

    /**
     * A fixed morning at 10:00 in local time. set leaves seconds and milliseconds as they were,
     * which the tests never compare.
     */
    private val monday = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 1, 10, 0) }.timeInMillis
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, the same clock time one day later.
     */
    private val tuesday = monday + 24 * 3600 * 1000L

    /** The adapter, and the (position, count) of each insertion it announces. */
    private fun adapterWithInserts(): Pair<StickyHeaderChatAdapter, MutableList<Pair<Int, Int>>> {
        val adapter = StickyHeaderChatAdapter(UIElementController.Empty(RuntimeEnvironment.getApplication()))
        val inserted = mutableListOf<Pair<Int, Int>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        return adapter to inserted
    }

    @Test
    fun aNewDayGetsItsHeaderRightAboveItsFirstMessage() {
        val (adapter, inserted) = adapterWithInserts()

        // Monday's header goes to 0 and this message to 1. The next message is therefore at 2, so
        // the removals go from the end.
        adapter.addElement(LocalChatElement("hello", timestamp = monday))
        adapter.addElement(LocalChatElement("again", timestamp = monday + 60_000))
        // only Monday's header is left once its messages are removed one by one
        adapter.removeElement(2)
        adapter.removeElement(1)
        // Cleared so that only the next add's insertions are compared.
        inserted.clear()

        adapter.addElement(LocalChatElement("next day", timestamp = tuesday))

        assertEquals(3, adapter.itemCount)
        assertEquals(monday, (adapter.getItemAt(0) as DatestampHeader).timestamp)
        assertEquals(tuesday, (adapter.getItemAt(1) as DatestampHeader).timestamp)
        assertEquals("next day", adapter.getItemAt(2).content)
        // The header at 1 and the message at 2 are announced together: start 1, count 2.
        assertEquals(listOf(1 to 2), inserted)

        // a message of the same day gets no header
        adapter.addElement(LocalChatElement("later", timestamp = tuesday + 60_000))
        assertEquals(4, adapter.itemCount)
        // The four items hold exactly two headers, Monday's and Tuesday's.
        assertTrue((0 until 4).count { adapter.isHeader(it) } == 2)
    }

    @Test
    fun aRefusedRepeatLeavesNoHeaderAndNewerHistoryIsAnnouncedWhereItLands() {
        val (adapter, inserted) = adapterWithInserts()
        val hello = LocalChatElement("hello", timestamp = monday)
        adapter.addElement(hello)

        // the same message again, stamped on another day, is refused without leaving that day's header
        assertEquals(-1, adapter.addElement(LocalChatElement("hello", timestamp = tuesday).apply { eId = hello.eId }))
        // Copying eId makes the new element the same message. The add returns -1, and the count
        // stays at Monday's header plus the first message.
        assertEquals(2, adapter.itemCount)

        // shown old to new, newer history goes after the list, with its day's header
        adapter.newToOldDisplay = false
        inserted.clear()
        adapter.addItems(mutableListOf<ChatElement>(LocalChatElement("later", timestamp = tuesday), LocalChatElement("more", timestamp = tuesday + 60_000)))
        // Tuesday's header at 2 and both messages at 3 and 4 come as one range of 3 starting at 2.
        assertEquals(listOf(2 to 3), inserted)
        assertEquals(tuesday, (adapter.getItemAt(2) as DatestampHeader).timestamp)
        assertEquals("more", adapter.getItemAt(4).content)
    }

    @Test
    fun historyAddedWhileLoadingStaysAndTheProgressEntryGoes() {
        val adapter = ChatRecyclerAdapter(UIElementController.Empty(RuntimeEnvironment.getApplication()))
        adapter.addElement(LocalChatElement("newest", timestamp = tuesday))
        adapter.setLoading(true)

        adapter.addItems(listOf<ChatElement>(LocalChatElement("old", timestamp = monday), LocalChatElement("older", timestamp = monday + 60_000)))
        // While loading, the history lands at 0 and 1, ahead of the progress entry at 2.
        assertEquals(1, adapter.getItemViewType(0))
        assertEquals(ChatRecyclerAdapter.TYPE_PROGRESS, adapter.getItemViewType(2))

        // Turning loading off removes the progress entry. That leaves three items, with no header
        // among them.
        adapter.setLoading(false)
        assertEquals(listOf("old", "older", "newest"), (0 until adapter.itemCount).map { adapter.getItemAt(it).content })
    }
}
