/*
 * Checks that a sticky system element reports its own removal notifications followed by the
 * clear-sticky one, and that asking again doesn't add it a second time.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.StatementScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickySystemElementTest {

    @Test
    fun stickyElementListensToItsRemovalNotificationsAndClearStickyOnceEach() {
        val element = StickySystemElement(arrayListOf("on_chat_end"), "Agent is typing", StatementScope.BoldScope)

        val expected = listOf("on_chat_end", "clear_sticky_element")
        assertEquals(expected, element.notifications())
        // A second call must give the same two entries, so the clear-sticky one is never appended
        // twice.
        assertEquals(expected, element.notifications())
    }
}
