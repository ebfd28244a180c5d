/*
 * Checks that a content element's storage bytes, read back as JSON with the element's own Gson,
 * restore the statement as its concrete subclass, not as a base type, with its removal
 * notifications and text.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.RemovableSystemStatement
import com.welrolix.sdkcore.model.StatementScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatStatementAdapterTest {

    @Test
    fun aStoredElementReadsBackWithItsStatementsOwnClassAndFields() {
        val element = ContentChatElement(4, RemovableSystemStatement(arrayListOf("chat_end"), "The agent left", StatementScope.BoldScope))

        // storageKey is a byte array; it is read as a String and parsed with the same Gson the
        // element type provides.
        val read = ContentChatElement.elementGson.fromJson(String(element.storageKey), ContentChatElement::class.java)

        // The exact class must come back, so the subclass's own fields survive.
        assertEquals(RemovableSystemStatement::class.java, read.chatStatement.javaClass)
        assertEquals(listOf("chat_end"), (read.chatStatement as RemovableSystemStatement).removalNotifications)
        assertEquals("The agent left", read.text)
    }
}
