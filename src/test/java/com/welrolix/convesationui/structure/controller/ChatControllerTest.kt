/*
 * Drives ChatController inside the example host activity, whose chat opens on start. Tests type
 * into the screen with ask, count matching conversation elements with shownElements, and fill
 * live-chat forms with submitForm. A scripted agent is driven through the static Operator: accept
 * joins and end leaves. Events are also fed to the controller directly, to check how it routes
 * links, phone numbers, uploads, accounts and connection changes to the host's listeners.
 */
package com.welrolix.convesationui.structure.controller

import android.Manifest
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.integration.bold.Operator
import com.integration.core.StateEvent
import com.integration.core.UserEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.ChatRecyclerAdapter
import com.welrolix.convesationui.bold.ui.ChatForm
import com.welrolix.convesationui.send
import com.welrolix.convesationui.tree
import com.welrolix.convesationui.example.ExampleActivity
import com.welrolix.convesationui.fragments.NRConversationFragment
import com.welrolix.convesationui.structure.FeaturePermission
import com.welrolix.convesationui.structure.PermissionActionEvent
import com.welrolix.convesationui.structure.handlers.AccountInfoProvider
import com.welrolix.convesationui.structure.providers.ConfigurationsHandler
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.sdkcore.utils.Completion
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The start: ChatController in the example host app, and how it routes what the chat sends. */
@RunWith(RobolectricTestRunner::class)
class ChatControllerTest {

    /**
     * Operator is reached statically, so whatever it holds lasts beyond one test; resetting before
     * and after keeps the tests independent.
     */
    @Before
    fun setUp() = Operator.reset()

    @After
    fun tearDown() = Operator.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idling after setup lets the example activity's chat finish opening before a test begins.
     */
    private fun start(): ExampleActivity =
        Robolectric.buildActivity(ExampleActivity::class.java).setup().get().also { idle() }

    private fun ExampleActivity.ask(question: String) = findViewById<View>(android.R.id.content).send(question)

    /** How many of the conversation's elements start with [text]. */
    private fun ExampleActivity.shownElements(text: String) =
        (findViewById<RecyclerView>(R.id.chatRecyclerView).adapter as ChatRecyclerAdapter).let { adapter ->
            (0 until adapter.itemCount).count { adapter.getItemAt(it)?.text?.startsWith(text) == true }
        }

    @Test
    fun opensTheChatForAnAccountGivesTheErrorOfABadOneAndOpensASecondOne() {
        val activity = start()
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is NRConversationFragment)
        // The example opens on the bot, not a live chat.
        assertFalse(activity.chatController.activeHandler!!.isLiveChat())

        var response: ChatLoadResponse? = null
        // An empty api key; the callback must run before startChat returns, since response!! is
        // read right after.
        activity.chatController.startChat(BotAccount(""), object : ChatLoadedListener {
            override fun onComplete(result: ChatLoadResponse) {
                response = result
            }
        })
        // The bad account gives no fragment and the reason "missing_params_error".
        assertNull(response!!.fragment)
        assertEquals("missing_params_error", response!!.error!!.reason)
        // the open chat goes on
        assertFalse(activity.chatController.activeHandler!!.isLiveChat())

        // a second chat on the same controller takes the screen's place, welcomes and answers
        activity.ask("opening hours")
        // Another account on the same controller; the new fragment replaces the current one in the
        // content view.
        activity.chatController.startChat(BotAccount("second-chat"), object : ChatLoadedListener {
            override fun onComplete(result: ChatLoadResponse) {
                activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, result.fragment!!).commitNow()
            }
        })
        idle()
        // Exactly one welcome shows, so the new screen doesn't carry the first chat's elements.
        assertEquals(1, activity.shownElements("Hi! I'm the help assistant"))
        activity.ask("reset my password")
        assertEquals(1, activity.shownElements("Open the sign-in page"))
    }

    /** Sends the shown live-chat form, with [name] in its first field when given. */
    private fun ExampleActivity.submitForm(name: String? = null) {
        // The form fragment is found by the tag ChatForm's simple class name; the !! fails the
        // test if none is shown.
        val form = supportFragmentManager.findFragmentByTag(ChatForm::class.java.simpleName)!!.view!!
        // A name goes only into the first text field, and only when given.
        name?.let { form.tree().filterIsInstance<EditText>().first().setText(it) }
        form.findViewById<View>(R.id.form_submit_button).performClick()
        idle()
    }

    @Test
    fun theBotsEscalationOpensALiveChatOnTheSameScreenAndItsEndGoesBackToTheBot() {
        val activity = start()
        val controller = activity.chatController

        // ended by the agent, then by the user's End chat, confirmed in the dialog
        val endChatByUser = {
            activity.window.decorView.tree().first { it.isShown && (it as? TextView)?.text?.toString() == "End chat" }.performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Round 0 ends the chat through the agent, round 1 through the user; the index also counts
        // the sign-in answers already on screen from earlier rounds.
        listOf({ Operator.end() }, endChatByUser).forEachIndexed { answered, end ->
            activity.ask("I want to talk to an agent")
            assertTrue(controller.activeHandler!!.isLiveChat())
            // Sends the form shown before the chat, naming the user, so the agent can then accept
            // it.
            activity.submitForm("Dana")
            Operator.accept("Marco")
            idle()
            end()
            idle()
            // The form that follows the end is sent unchanged, after which the bot is active
            // again.
            activity.submitForm()
            assertFalse(controller.activeHandler!!.isLiveChat())

            activity.ask("reset my password")
            // The bot answers once per round, so earlier answers stay: 1 after the first round, 2
            // after the second.
            assertEquals(answered + 1, activity.shownElements("Open the sign-in page"))
        }
    }

    @Test
    fun routesLinksPhoneNumbersUploadsAccountsAndConnectivity() {
        val activity = start()
        val controller = activity.chatController
        val got = mutableListOf<String>()
        // Each callback records a tagged line, so one list shows both which calls arrived and
        // their order.
        controller.chatEventListener = object : ChatEventListener {
            override fun onUrlLinkSelected(url: String) { got += "link $url" }
            override fun onPhoneNumberSelected(phoneNumber: String) { got += "phone $phoneNumber" }
            override fun onUploadFileRequest() { got += "upload" }
            override fun onChatStateChanged(stateEvent: StateEvent) { got += "state ${stateEvent.state}" }
        }
        controller.accountProvider = object : AccountInfoProvider {
            override fun update(account: AccountInfo) { got += "account ${account.apiKey}" }
            // Returns the account it is given, unchanged.
            override fun provide(input: AccountInfo, completion: Completion<AccountInfo>) = completion.onComplete(input)
        }

        controller.handleEvent("user_action", UserEvent("link_clicked", "https://example.com/help"))
        controller.handleEvent("user_action", UserEvent("phone_number_clicked", "+15550100"))
        controller.handleEvent("user_action", UserEvent("file_upload"))
        // The account event is routed to the provider's update with the new account.
        controller.handleEvent("data", com.integration.core.AccountEvent(BotAccount("other-bot")))
        controller.handleEvent("state", StateEvent("chat_window_detached"))

        // One entry per event, in the order sent.
        assertEquals(listOf("link https://example.com/help", "phone +15550100", "upload", "account other-bot",
            "state chat_window_detached"), got)
        // The detached window leaves the active handler inactive.
        assertFalse(controller.activeHandler!!.isActive)

        // a reconnect restarts the bot that the network had cut
        controller.handleEvent("state", StateEvent("context_attached_to_chat_window", activity))
        // A reconnect, with a context attached again, must make the handler active again.
        controller.connectionChanged(true)
        idle()
        assertTrue(controller.activeHandler!!.isActive)
    }

    @Test
    fun theChatScreenTakesAPermissionRequestWithoutCallbackAndRequestsAfterItsViewOrVoiceHasGone() {
        val activity = start()
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as NRConversationFragment

        // a feature's permission asked for with no one waiting for the answer is still asked for
        fragment.handleEvent("actionRequest",
            PermissionActionEvent(FeaturePermission("SpeechRecognition", Manifest.permission.CAMERA, 311)))
        // The activity still asks for exactly that permission.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // with the screen's view gone, a fragment to show is refused
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        // Detached means no view, so showFragment returns false.
        assertFalse(fragment.chatDelegate.showFragment(Fragment(), false, null))

        // with the screen gone, a change of the read-aloud settings reaches no cleared voice component
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // The rate is doubled and then set back to its first value; the test passes as long as
        // neither change throws after the fragment is removed.
        val tts = ConfigurationsHandler().getTtsConfig()
        val rate = tts.speechRate
        tts.speechRate = rate * 2
        tts.speechRate = rate
    }
}
