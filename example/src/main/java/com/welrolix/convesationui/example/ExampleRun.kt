package com.welrolix.convesationui.example

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welrolix.convesationui.views.SendView
import com.welrolix.convesationui.views.autocomplete.ChatAutocompleteView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the example app under Robolectric and prints what its chat shows (README: "Run the example").
 * -Dexample.ask="question" types a question into the chat's input and taps send, as a user would.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        System.getProperty("example.ask")?.takeIf { it.isNotBlank() }?.let { question ->
            val input = activity.findViewById<View>(android.R.id.content).views<ChatAutocompleteView>().first()
            input.text = question
            input.views<SendView>().first().altSend.performClick()
            ShadowLooper.idleMainLooper()
        }
        println("== ${activity.title}")
        activity.findViewById<View>(android.R.id.content).views<RecyclerView>().first().views<TextView>()
            .filter { it.isShown && it.text.isNotBlank() }.forEach { println(it.text) }
    }

    private inline fun <reified T : View> View.views(): List<T> = tree().filterIsInstance<T>()

    private fun View.tree(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).tree() } } ?: listOf())
}
