/*
 * Runs the example activity inside Robolectric and prints what its chat shows. setup() drives the
 * activity through creation and resume, and idling the main looper lets the chat's posted loading
 * finish. An optional question from the example.ask system property is then typed and sent, and a
 * second idle leaves time for the reply. Bubble texts are read from the ChatRecyclerAdapter rather
 * than from laid-out views, which the views and tree helpers find by walking the hierarchy.
 */
package com.welrolix.convesationui.example

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.welrolix.convesationui.adapter.ChatRecyclerAdapter
import com.welrolix.convesationui.views.SendView
import com.welrolix.convesationui.views.autocomplete.ChatAutocompleteView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the example app under Robolectric and prints its chat's bubbles (README: "The start, and the example host app").
 * -Dexample.ask="question" types a question into the chat's input and taps send, as a user would.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // An unset or blank property skips the send, so the run prints only the bubbles the chat
        // opens with.
        System.getProperty("example.ask")?.takeIf { it.isNotBlank() }?.let { question ->
            val input = activity.findViewById<View>(android.R.id.content).views<ChatAutocompleteView>().first()
            input.text = question
            input.views<SendView>().first().altSend.performClick()
            ShadowLooper.idleMainLooper()
        }
        println("== ${activity.title}")
        // the conversation's bubbles, oldest first, whether or not they fit on the screen
        val chat = activity.findViewById<View>(android.R.id.content).views<RecyclerView>().first().adapter as ChatRecyclerAdapter
        (0 until chat.itemCount).mapNotNull { chat.getItemAt(it)?.text }.filter { it.isNotBlank() }.forEach { println(it) }
    }

    /**
     * reified T lets filterIsInstance keep views of that class and its subclasses, in the order
     * tree lists them.
     */
    private inline fun <reified T : View> View.views(): List<T> = tree().filterIsInstance<T>()

    private fun View.tree(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).tree() } } ?: listOf())
}
