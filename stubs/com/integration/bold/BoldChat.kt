// Stand-in for the maker's live-chat client (the visitor's chat client), written from the project's
// callers. The service runs in process (LiveChatService, data from live_chat_service.json); a run plays
// the agent through Operator.
package com.integration.bold

import android.content.Context
import com.integration.bold.boldchat.core.PostChatData
import com.integration.bold.boldchat.core.PreChatData
import com.integration.bold.boldchat.core.UnavailabilityData
import com.integration.bold.boldchat.visitor.api.ChatAvailabilityListener
import com.integration.bold.boldchat.visitor.api.DepartmentsResponse
import com.integration.bold.boldchat.visitor.api.Form
import com.integration.core.Chatter
import com.integration.core.FormResults
import com.integration.core.UserEvent
import com.welrolix.sdkcore.utils.Event
import java.lang.ref.WeakReference

/** The chat callbacks; they come on the main thread, after the call that caused them has returned. */
interface BoldChatListener {
    fun chatCreated(formData: PreChatData?)
    fun chatStarted()
    fun queuePositionUpdate(position: Int, cancelWaitEnabled: Boolean)
    fun chatAccepted(timestamp: Long, operator: Chatter)
    fun chatUnavailable(formData: UnavailabilityData?)
    fun chatEnded(formData: PostChatData?)
    fun messageReceived(messageId: String, message: String, timestamp: Long, sender: String)
    fun messageArrived(messageId: String, message: String, timestamp: Long, sender: String)
    fun operatorTyping(isTyping: Boolean)
    fun operatorChanged(chatter: Chatter)
    fun visitorInfoUpdated()
    fun formSubmissionResult(submissionData: FormResults)
    fun error(code: Int, message: String?, data: Any?)
}

/**
 * One visitor's chat client. prepare() refuses an api key the service does not know; start() creates
 * the chat (chatCreated, with the pre-chat form unless it is skipped), and a second start() or the
 * submitted pre-chat form puts it in the queue (chatStarted, queuePositionUpdate).
 */
class BoldChat {

    private var info: VisitorInfo? = null
    val visitorInfo: VisitorInfo?
        get() = info

    /** Read when each callback is delivered, so a cleared reference stops them. */
    var wListener: WeakReference<BoldChatListener>? = null

    internal var apiKey: String? = null
    internal var chat: LiveChatService.Chat? = null

    fun setVisitorInfo(info: VisitorInfo) {
        this.info = info
    }

    /** @throws IllegalStateException when the service does not know [apiKey]. */
    fun prepare(context: Context, apiKey: String, extraData: Map<String, String>) {
        check(LiveChatService.accepts(apiKey)) { "The live chat service does not know the api key \"$apiKey\"" }
        this.apiKey = apiKey
    }

    fun start() {
        checkNotNull(apiKey) { "prepare() must succeed before start()" }
        LiveChatService.start(this)
    }

    /** The visitor ends the chat: chatEnded, with the post-chat form when an agent had accepted it. */
    fun end() = LiveChatService.end(this)

    fun destruct() {
        LiveChatService.destruct(this)
        wListener = null
    }

    /** True while the chat is in the queue or with an agent. */
    val isChatActive: Boolean
        get() = chat?.isActive == true

    /** Sends a visitor message; returns its id (echoed by messageReceived), or null when no chat is active. */
    fun postMessage(text: String): Long? = LiveChatService.post(this, text)

    fun submitForm(form: Form) = LiveChatService.submit(this, form)

    fun getBranding(key: String, fallback: String?): String? = LiveChatService.data.branding?.get(key) ?: fallback

    fun getSetting(name: String, default: Boolean): Boolean = LiveChatService.data.settings?.get(name) ?: default

    /** Takes the visitor's typing ("user_action" UserEvent "userTyping" with a Boolean). */
    fun handleEvent(name: String, event: Event) {
        if (event is UserEvent && event.action == "userTyping") {
            LiveChatService.visitorTyping(this, event.data == true)
        }
    }

    /** The session the uploads go to. */
    fun sessionInfo(): VisitorInfo = info ?: VisitorInfo().also { info = it }

    internal fun deliver(callback: BoldChatListener.() -> Unit) {
        LiveChatService.onMain { wListener?.get()?.callback() }
    }

    /** Availability questions that need no chat. Answers come on the main thread. */
    class ChatAvailability {
        fun checkAvailability(apiKey: String, visitorId: String?, departmentId: Long, listener: ChatAvailabilityListener) =
            LiveChatService.checkAvailability(apiKey, departmentId, listener)

        fun availableDepartments(apiKey: String, listener: DepartmentsResponse) =
            LiveChatService.availableDepartments(apiKey, listener)
    }
}
