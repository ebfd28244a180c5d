/*
 * Test helpers. tree lists a view and all its descendants, each parent before its children, and
 * send uses it to drive the chat input.
 */
package com.welrolix.convesationui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.welrolix.convesationui.views.SendView
import com.welrolix.convesationui.views.autocomplete.ChatAutocompleteView
import org.robolectric.Shadows.shadowOf

/** This view and every view inside it, depth first. */
internal fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).tree() } } ?: listOf())

/** Types [text] into the chat input inside this view and taps send, as a user does. */
internal fun View.send(text: String) {
    // first() throws if no chat input is found.
    val input = tree().filterIsInstance<ChatAutocompleteView>().first()
    input.text = text
    // Idling here lets work posted by the text change run before send is tapped. The second idle
    // lets the send's own work finish before the caller checks anything.
    shadowOf(Looper.getMainLooper()).idle()
    input.tree().filterIsInstance<SendView>().first().altSend.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
