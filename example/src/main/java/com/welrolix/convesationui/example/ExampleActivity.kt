/*
 * Opens a bot conversation when the screen is created and shows it as the screen's whole content.
 * A ChatController, built on first use, gets an event listener that sends tapped links to a
 * browser intent, tapped phone numbers to the dialer and errors to the log. startChat is then
 * called with a BotAccount, and once loading completes the returned fragment replaces
 * android.R.id.content. onDestroy releases the controller before the activity finishes.
 */
package com.welrolix.convesationui.example

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.welrolix.convesationui.structure.controller.ChatController
import com.welrolix.convesationui.structure.controller.ChatEventListener
import com.welrolix.convesationui.structure.controller.ChatLoadResponse
import com.welrolix.convesationui.structure.controller.ChatLoadedListener
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.sdkcore.utils.NRError

/**
 * The example host app: one screen that opens a bot chat through [ChatController] and shows its fragment.
 * The bot is the stand-in in stubs/ (its knowledge base answers); "Chat with an agent" hands over to the
 * live-chat stand-in on the same screen.
 */
class ExampleActivity : AppCompatActivity() {

    /**
     * lazy defers ChatController(this) until onCreate first reads it, when the activity is a
     * usable context.
     */
    val chatController by lazy { ChatController(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Help"

        chatController.chatEventListener = object : ChatEventListener {
            override fun onUrlLinkSelected(url: String) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }

            override fun onPhoneNumberSelected(phoneNumber: String) {
                // ACTION_DIAL with a tel: URI only fills in the dialer, so nothing is called until
                // the user confirms.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
            }

            override fun onError(error: NRError) {
                Log.e("ExampleActivity", "chat error: $error")
            }
        }

        chatController.startChat(BotAccount(ACCOUNT), object : ChatLoadedListener {
            override fun onComplete(result: ChatLoadResponse) {
                // A null fragment falls through the Elvis operator to the log line, which prints
                // the response's error instead.
                result.fragment?.let {
                    // commitNow applies the replacement at once instead of queuing it for later.
                    supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commitNow()
                } ?: Log.e("ExampleActivity", "the chat did not open: ${result.error}")
            }
        })
    }

    override fun onDestroy() {
        chatController.destruct()
        super.onDestroy()
    }

    companion object {
        /** The bot stand-in's account. */
        const val ACCOUNT = "example-bot"
    }
}
