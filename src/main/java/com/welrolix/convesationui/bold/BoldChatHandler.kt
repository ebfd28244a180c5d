/*
 * Connects a BoldChat live-chat session to the app's chat event pipeline. startChat builds,
 * prepares and starts the session once, and later calls only restart it. post sends text and
 * remembers each statement by the id the session returns, so the matching messageReceived echo
 * becomes a delivery status rather than a new message. BoldChat callbacks are turned into state,
 * operator, queue, error, account and upload events through passEvent or the listener. The Context
 * is held weakly and is replaced when a chat window attaches.
 */
package com.welrolix.convesationui.bold

import android.content.Context
import android.util.Log
import android.util.Xml
import com.integration.bold.BoldChat
import com.integration.bold.BoldChatListener
import com.integration.bold.boldchat.core.PostChatData
import com.integration.bold.boldchat.core.PreChatData
import com.integration.bold.boldchat.core.UnavailabilityData
import com.integration.bold.boldchat.visitor.api.Form
import com.integration.core.AccountEvent
import com.integration.core.Chatter
import com.integration.core.ErrorEvent
import com.integration.core.FileUploadInfo
import com.integration.core.FormResults
import com.integration.core.InQueueEvent
import com.integration.core.LiveSession
import com.integration.core.MessageEvent
import com.integration.core.OperatorEvent
import com.integration.core.StateEvent
import com.integration.core.StatusEvent
import com.integration.core.SubmissionResultsEvent
import com.integration.core.UploadEvent
import com.integration.core.UploadResult
import com.integration.core.UserEvent
import com.welrolix.convesationui.parseErrorCode
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.handlers.BaseChatHandler
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.conversation.statement.AutoOutgoingStatement
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.log
import com.welrolix.sdkcore.utils.weakRef
import java.io.StringReader
import java.lang.ref.WeakReference
import org.xmlpull.v1.XmlPullParserException
import kotlin.reflect.KMutableProperty

/**
 * The handler is its own BoldChat listener, but the session reaches it only through the weak
 * reference set in startChat.
 */
class BoldChatHandler(context: Context, account: BoldAccount) : BaseChatHandler(), BoldChatListener {

    private var boldChat: BoldChat? = null

    /**
     * A cleared reference makes startChat emit a context_not_valid error instead of starting a
     * session.
     */
    private var wContext: WeakReference<Context> = weakRef(context)
    /**
     * Keys are the string form of postMessage's return value. Entries leave on a matching
     * messageReceived, and the whole map is cleared on chatEnded and destruct.
     */
    private val sentMessages = mutableMapOf<String, ChatStatement>()

    override fun isLiveChat(): Boolean = true
    override val scope: StatementScope
        get() = StatementScope.BoldScope
    override var configurationProvider: ConfigurationProvider? = null

    var account: BoldAccount = account

    override fun startChat(accountInfo: AccountInfo?) {

        // The updated account reaches the session only when a new BoldChat is built below, because
        // a restart does not reapply visitor info.
        accountInfo?.let { account.update(it) }

        wContext.get()?.let { context: Context ->

            if (boldChat == null){
                // The session is created only here. Later calls find it non-null and only call
                // start.
                boldChat = BoldChat().apply {
                    setVisitorInfo(account.info())
                    // The label is needed because inside apply, this is the BoldChat instance.
                    wListener = weakRef(this@BoldChatHandler)

                    try {
                        prepare(context, account.apiKey(),
                                mapOf("IncludeBrandingValues" to "true",
                                        "IncludeLayeredBrandingValues" to "true",
                                        "IncludeChatWindowSettings" to "true",
                                        "Secured" to LiveSession.getSecuredInfo(visitorInfo)))
                    } catch (ex: IllegalStateException) {
                        Log.e(TAG_BoldChatHandler, "failed to create bold session")
                        // The return is non-local from startChat. The assignment to boldChat never
                        // finishes, so the field stays null and a later call retries creation.
                        this@BoldChatHandler.passEvent(
                                ErrorEvent("chat_start_error",
                                        "Failed to create chat session, check provided apiKey.")
                        )
                        return
                    }

                    start()
                }

            } else {
                boldChat?.start()
            }
        } ?: passEvent(ErrorEvent("context_not_valid", "Context in not available, can't start chat"))
    }

    override fun endChat(forceClose: Boolean) {

        // Clearing the weak listener first means callbacks dispatched through wListener during or
        // after end no longer reach this handler.
        if (forceClose) {
            boldChat?.wListener?.clear()
        }
        boldChat?.end()
    }

    override fun destruct() {

        // Base cleanup runs before the pending-message map is cleared and the session is
        // destroyed.
        super.destruct()

        Log.d(TAG_BoldChatHandler, ":destruct")
        sentMessages.clear()
        boldChat?.destruct()
    }

    override fun post(message: ChatStatement) {

        // Statements are dropped silently when there is no session or the chat is inactive.
        boldChat?.let {chat ->
            chat.takeIf { it.isChatActive }?.let {
                when {
                    // Text containing "bye bye bold", in any case, ends the chat and is never
                    // sent.
                    message.text.contains("bye bye bold", true) -> it.end()
                    else -> sentMessages["${it.postMessage(message.text)}"] = message
                }
            }
        }
    }

    // handle bold chat events

    override fun messageReceived(messageId: String, message: String, timestamp: Long, sender: String) {

        // An id found in sentMessages is the echo of our own post. For example, if postMessage
        // returned 42, messageReceived("42", ...) removes key "42" and emits status 1 for that
        // statement. Any other message that is not treated as HTML becomes a new outgoing
        // statement.
        sentMessages.remove(messageId)?.let {
            passEvent(StatusEvent(it.sId, 1, it))
        } ?: message.takeIf { !it.isHtml() }?.let {
            val response = AutoOutgoingStatement(it, timestamp, scope)
            passEvent(
                    MessageEvent(response) {
                        // The message event carries a callback that emits the same status 1 for
                        // the new statement once it is handled.
                        this.passEvent(StatusEvent(response.sId, 1, response))
                    }
            )
        }
    }

    override fun chatCreated(formData: PreChatData?) { passStateEvent("created", formData) }

    override fun chatStarted() {
        chatStarted = true
        passStateEvent("started")
    }

    override fun chatAccepted(timestamp: Long, operator: Chatter) {
        passStateEvent("accepted", operator)
    }

    override fun chatUnavailable(formData: UnavailabilityData?) {
        chatStarted = false
        passStateEvent("Unavailable", formData)
    }

    override fun chatEnded(formData: PostChatData?) {
        // Pending echoes are discarded so that ids from the ended session cannot match later
        // messages.
        chatStarted = false
        sentMessages.clear()
        passStateEvent("ending", formData)
    }

    override fun error(code: Int, message: String?, data: Any?) {
        // The numeric code goes through parseErrorCode with "live_chat_error" passed alongside;
        // the message and data travel unchanged.
        passEvent(ErrorEvent(parseErrorCode(code, "live_chat_error"), message, data))
    }

    override fun operatorTyping(isTyping: Boolean) {
        Log.d(TAG_BoldChatHandler, "got operatorTyping event [$isTyping]")
        passEvent(OperatorEvent("operator_typing", scope, isTyping))
    }

    override fun operatorChanged(chatter: Chatter) { passEvent(OperatorEvent("operator_changed", scope, chatter)) }

    override fun messageArrived(messageId: String, message: String, timestamp: Long, sender: String) {

        Log.d(TAG_BoldChatHandler, "messageArrived{$messageId:$sender:${log(message)}}")

        // Operator messages are wrapped as incoming statements that keep BoldChat's id and
        // timestamp. Unlike messageReceived, no HTML check is applied.
        val response = IncomingStatement().apply {
            sId = messageId
            text = message
            this.timestamp = timestamp
            scope = StatementScope.BoldScope
        }

        passEvent(MessageEvent(response))
    }

    override fun visitorInfoUpdated() {
        passEvent(AccountEvent(account))
    }

    fun submitForm(form: Form) {
        boldChat?.submitForm(form)
    }

    override fun formSubmissionResult(submissionData: FormResults) {
        // submissionData.data must be a String naming the form type, because any other value makes
        // the cast throw.
        listener?.handleEvent("data",
                SubmissionResultsEvent(
                        SubmissionResultsEvent.SubmissionType.fromFormType(submissionData.data as String),
                        submissionData)
        )
    }

    override fun queuePositionUpdate(position: Int, cancelWaitEnabled: Boolean) {
        passEvent(InQueueEvent(position, cancelWaitEnabled, StatementScope.BoldScope))
    }

    fun getBranding(brandingKey: String, fallback: String?): String {
        // When there is no session, or the lookup yields null, the key itself is returned as the
        // text.
        return boldChat?.getBranding(brandingKey, fallback) ?: brandingKey
    }

    override fun isEnabled(featureName: String): Boolean {
        // Only file_upload_ftr maps to a session setting. Any other name gets an empty setting
        // name and uses the feature default.
        val settingName = when(featureName) {
            "file_upload_ftr" -> "EnableFileTransfer"
            else -> ""
        }
        // Example: for file_upload_ftr with a default of false and EnableFileTransfer true in the
        // session, chatEnabled is true unless the configuration provider overrides it.
        val defaultSetting = UiConfigurations.FeaturesDefaults.isEnabled(featureName)
        val chatEnabled = when {
            settingName.isNotEmpty() -> boldChat?.getSetting(settingName, defaultSetting) ?: defaultSetting
            else -> defaultSetting
        }

        // The configuration provider, once set, has the final say over the chat setting or default.
        return configurationProvider?.isEnabled(featureName, chatEnabled) ?: chatEnabled
    }

    override fun handleEvent(name: String, event: Event) {
        when(name) {
            "state" -> (event as? StateEvent)
                    ?.takeIf { it.state == "context_attached_to_chat_window" && it.data is Context }
                    ?.let {
                        boldChat?.handleEvent("state", it)
                        wContext = weakRef(it.data as Context)
                    }

            "user_action" -> if ((event as? UserEvent)?.action == "userTyping") {
                        boldChat?.handleEvent(name, event)
                    } else {
                        super.handleEvent(name, event)
                    }

            else -> super.handleEvent(name, event)
        }
    }

    override fun uploadFile(uploadInfo: FileUploadInfo, uploadCompletion: ((UploadResult) -> Unit)?) {

        when (isEnabled("file_upload_ftr")) {
            // With no uploader or no active chat, nothing happens and uploadCompletion is never
            // called.
            true -> uploader?.takeIf { boldChat != null && boldChat!!.isChatActive }?.apply {
                    // Progress percentages are forwarded to the listener as upload events while
                    // the completion goes straight to the uploader.
                    upload(uploadInfo, boldChat!!.sessionInfo(),
                            { percentage ->
                                listener?.handleEvent("upload", UploadEvent(percentage, uploadInfo)) },
                            uploadCompletion)
            }

            else -> {
                val description = "Got upload request while feature is disabled."
                Log.e(TAG_BoldChatHandler, "!!! $description NRError.UploadError is passed.")

                listener?.handleEvent("error",
                        ErrorEvent(NRError("upload_error", "illegal_state_error", description)))
            }
        }
    }

    companion object {

        const val UseHackToEndChat: Boolean = true

        const val TAG_BoldChatHandler = "BoldChatHandler"

        /**
         * A single parser is created on first use and reused by every isHtml call.
         */
        private val xmlParser by lazy { Xml.newPullParser() }

        /**
         * A string counts as HTML whenever the parser can advance to its first event. Only an
         * XmlPullParserException yields false.
         */
        fun String.isHtml() = try {
            xmlParser.setInput(StringReader(this))
            xmlParser.next()
            xmlParser.eventType
            true
        } catch (ex: XmlPullParserException) {
            // Not valid XML
            false
        }
    }
}

/**
 * Through reflection, this assigns the member named extra only if it is a mutable property. Any
 * failure, including a missing or read-only member, is swallowed.
 */
private fun FileUploadInfo.extra(extra: Any?) {
    try {
        (this::class.members.find { it.name == "extra" } as? KMutableProperty<*>)?.setter?.call(this, extra)
    } catch (ex: Exception)  {
        // Not Mutable
    }
}
