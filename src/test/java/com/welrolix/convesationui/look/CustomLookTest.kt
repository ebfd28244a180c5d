/*
 * Checks that styles a host sets on the controller's UI providers reach the views the bot chat
 * draws. The incoming bubble's text style and the input's hint color are set on the controller
 * before startChat. The returned fragment is then committed, and the main looper is idled. The
 * test then searches the view tree for the bot's first answer and the input field and compares
 * their colors.
 */
package com.welrolix.convesationui.look

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welrolix.convesationui.structure.controller.ChatController
import com.welrolix.convesationui.structure.controller.ChatLoadResponse
import com.welrolix.convesationui.structure.controller.ChatLoadedListener
import com.welrolix.convesationui.tree
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.configuration.StyleConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A host's look, set on the controller's [com.welrolix.convesationui.structure.providers.ChatUIProvider], shows on the bot chat. */
@RunWith(RobolectricTestRunner::class)
class CustomLookTest {

    @Test
    fun theHostsBubbleAndInputStylesShowOnTheBotsAnswerAndTheInput() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val controller = ChatController(activity)
        // configure receives the adapter and must return the one to use; the StyleConfig gives
        // size 18, magenta and the default typeface, and only the color is asserted.
        controller.chatUIProvider.chatElementsUIProvider.incomingUIProvider.configure = { adapter ->
            adapter.setTextStyle(StyleConfig(18, Color.MAGENTA, Typeface.DEFAULT))
            adapter
        }
        // Both styles are set before startChat, so they are in place when the chat builds its
        // views.
        controller.chatUIProvider.chatInputUIProvider.uiConfig.hintColor = Color.CYAN

        controller.startChat(BotAccount("example-bot"), object : ChatLoadedListener {
            override fun onComplete(result: ChatLoadResponse) {
                activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, result.fragment!!).commitNow()
            }
        })
        ShadowLooper.idleMainLooper()
        val content = activity.findViewById<View>(android.R.id.content)
        // tree() walks the view hierarchy; only TextViews inside the first RecyclerView count, so
        // text outside the conversation list can't match.
        val texts = content.tree().filterIsInstance<RecyclerView>().first().tree().filterIsInstance<TextView>()
        val answer = texts.firstOrNull { it.text.startsWith("Popular questions") }
            ?: throw AssertionError(content.tree().filterIsInstance<TextView>().map { it.text }.toString())
        assertEquals(Color.MAGENTA, answer.currentTextColor)

        val input = content.tree().filterIsInstance<EditText>().first()
        assertEquals(Color.CYAN, input.currentHintTextColor)
        // Ends the controller's chat once the assertions have passed.
        controller.destruct()
    }
}
