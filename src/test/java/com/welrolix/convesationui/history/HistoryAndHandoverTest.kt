/*
 * Runs history and handover end to end: ChatController starts a chat, and its fragment goes into a
 * container in a real Robolectric activity. open waits for the controller's fragment, commits it,
 * and idles the looper. Store plays the host's history store: it keeps every element the chat
 * hands it and pages them back in twos. Agent plays a host live agent that echoes each message
 * back into the chat. Assertions read what is shown straight from the conversation's RecyclerView
 * adapter.
 */
package com.welrolix.convesationui.history

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.welrolix.convesationui.R
import com.welrolix.convesationui.send
import com.welrolix.convesationui.adapter.ChatRecyclerAdapter
import com.welrolix.convesationui.fragments.NRConversationFragment
import com.welrolix.convesationui.structure.HandoverAccount
import com.welrolix.convesationui.structure.HandoverHandler
import com.welrolix.convesationui.structure.controller.ChatController
import com.welrolix.convesationui.structure.controller.ChatLoadResponse
import com.welrolix.convesationui.structure.controller.ChatLoadedListener
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.convesationui.structure.history.HistoryCallback
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.sdkcore.model.ChatStatement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * History and handover, through ChatController and the conversation fragment in an activity, as a host joins them.
 */
@RunWith(RobolectricTestRunner::class)
class HistoryAndHandoverTest {

    /**
     * A fresh activity and container for every test, since JUnit builds a new instance of the
     * class per test.
     */
    private val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The container gets a generated id so fragment transactions can target it.
     */
    private val container = FrameLayout(activity).apply { id = View.generateViewId(); activity.setContentView(this) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(controller: ChatController, account: AccountInfo): NRConversationFragment {
        var fragment: NRConversationFragment? = null
        // startChat must call back before it returns; fragment!! below fails otherwise.
        controller.startChat(account, object : ChatLoadedListener {
            override fun onComplete(result: ChatLoadResponse) {
                fragment = result.fragment as NRConversationFragment
            }
        })
        activity.supportFragmentManager.beginTransaction().replace(container.id, fragment!!).commitNow()
        idle()
        return fragment!!
    }

    private fun shownTexts(fragment: NRConversationFragment): List<String> {
        val adapter = fragment.view!!.findViewById<RecyclerView>(R.id.chatRecyclerView).adapter as ChatRecyclerAdapter
        // mapNotNull drops positions with no element or no text, leaving only the shown texts.
        return (0 until adapter.itemCount).mapNotNull { adapter.getItemAt(it)?.text }
    }

    /** The host's store: keeps what it receives, and pages it back newest first. */
    private class Store : ChatElementListener {
        val stored = mutableListOf<StorableChatElement>()
        /**
         * Every offset asked for, in order, so tests can see the first request and whether a later
         * one went further back.
         */
        val fetches = mutableListOf<Int>()

        override fun onReceive(item: StorableChatElement) { stored += item }

        override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) {
            fetches += from
            // Pages of two counted back from the newest: with 5 stored, from 0 gives end 5 and
            // items 3 and 4; from 4 gives end 1 and item 0; from 6 gives end -1, coerced to 0, and
            // an empty page.
            val end = (stored.size - from).coerceAtLeast(0)
            callback?.onReady(from, direction, stored.subList((end - 2).coerceAtLeast(0), end).toList())
        }
    }

    @Test
    fun reopeningShowsTheStoredElementsAndScrollingUpAsksForOlderOnes() {
        val store = Store()
        // A bot chat sends its welcome, which reaches the store through onReceive.
        open(ChatController(activity).apply { chatElementListener = store }, BotAccount("history-test"))
        val firstChat = store.stored.map { it.text }
        assertTrue(firstChat.toString(), firstChat.any { it.startsWith("Hi! I'm the help assistant") })

        // Cleared so only the reopened chat's requests are counted.
        store.fetches.clear()
        // A new controller on the same store and account, as when a host reopens the chat.
        val fragment = open(ChatController(activity).apply { chatElementListener = store }, BotAccount("history-test"))
        assertTrue(shownTexts(fragment).containsAll(firstChat))
        // The reopened chat's first request starts at offset 0, the newest end.
        assertEquals(0, store.fetches.first())

        val recycler = fragment.view!!.findViewById<RecyclerView>(R.id.chatRecyclerView)
        recycler.scrollToPosition(0)
        idle()
        val fetched = store.fetches.size
        val time = SystemClock.uptimeMillis()
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // A touch down, then a move 190 pixels downward while at the top, drags past the start of
        // the list; the test expects at least one new fetch, at a nonzero offset, meaning older
        // elements.
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10f, 200f, 0))
        idle()
        assertTrue(store.fetches.toString(), store.fetches.size > fetched && store.fetches.last() > 0)
    }

    /** The host's own live agent: it keeps what the user sends and answers it. */
    private class Agent(context: Context) : HandoverHandler(context) {
        val received = mutableListOf<String>()
        override fun post(message: ChatStatement) {
            received += message.text
            // The reply is injected with the handler's own scope, so it is shown in the same
            // conversation the user is typing in.
            injectElement(IncomingStatement("Agent: ${message.text}", scope))
        }
    }

    @Test
    fun theHostsHandlerGetsWhatTheUserTypesOnItsOwnScreenAndAfterTheBotsHandOver() {
        // A HandoverAccount reaches the host's agent directly; a BotAccount needs the user to ask
        // the bot for an agent first.
        for (account in listOf(HandoverAccount("host-agent"), BotAccount("handover-test"))) {
            val controller = ChatController(activity)
            // A new controller and agent each round, so received holds only this round's messages.
            val agent = Agent(activity)
            controller.handoverHandler = agent
            val fragment = open(controller, account)
            if (account is BotAccount) fragment.view!!.send("I want to talk to an agent")
            assertSame(agent, controller.activeHandler)

            fragment.view!!.send("my parcel is lost")
            // Only the later message is recorded; the escalation request went to the bot, not to
            // the agent.
            assertEquals(listOf("my parcel is lost"), agent.received)
            assertTrue("Agent: my parcel is lost" in shownTexts(fragment))
        }
    }
}
