/*
 * Connects a BoldChat live-chat session to the conversation UI. A BoldChatHandler owned by this
 * class reports every engine event to handleEvent, which routes each one by name to the state,
 * error, tracking, upload and data handlers. Those handlers toggle chatDelegate components, inject
 * system statements and forward events to listener. Chat states drive the flow: created leads to a
 * pre-chat form or a direct start, in_queue drives the queue bar, started enables input, and
 * ending or Unavailable leads to end messages and follow-up forms. Forms go out as FormEvents
 * carrying a FormCompletion, whose callbacks return through onFormResult or showChatForm, while
 * inQueue and formListener hold the mutable state these paths share.
 */
package com.welrolix.convesationui.structure.channels

import android.content.Context
import android.net.Uri
import android.support.v4.app.Fragment
import android.util.Log

import com.integration.bold.VisitorInfo
import com.integration.bold.boldchat.core.FormData
import com.integration.bold.boldchat.core.PostChatData
import com.integration.bold.boldchat.core.PreChatData
import com.integration.bold.boldchat.core.UnavailabilityData
import com.integration.bold.boldchat.visitor.api.EndedReason
import com.integration.bold.boldchat.visitor.api.Form
import com.integration.bold.boldchat.visitor.api.PreChat
import com.integration.bold.boldchat.visitor.api.UnavailableReason
import com.integration.core.AccountEvent
import com.integration.core.ErrorEvent
import com.integration.core.InQueueEvent
import com.integration.core.StateEvent
import com.integration.core.StatusEvent
import com.integration.core.SubmissionResultsEvent
import com.integration.core.TrackingEvent
import com.integration.core.UnavailableEvent
import com.integration.core.UploadEvent
import com.integration.core.UserEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.BoldChatHandler
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.bold.ui.ChatForm
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.convesationui.structure.FormEvent
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.convesationui.structure.handlers.ChatDelegate
import com.welrolix.convesationui.structure.handlers.UploadHandler
import com.welrolix.convesationui.structure.handlers.UploadResult
import com.welrolix.convesationui.structure.providers.BoldUiProvider
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.RemovableSystemStatement
import com.welrolix.sdkcore.model.StatementModels
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.model.SystemStatement
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.Notification
import com.welrolix.sdkcore.utils.SystemUtil
import com.welrolix.sdkcore.utils.defaultsTo
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.weakRef

/**
 * Registers itself as the EventListener of the BoldChatHandler it creates on the next line, so
 * every engine event for this chat enters through handleEvent.
 */
class BoldChatUIHandler(context: Context, account: BoldAccount) : BaseChatUIHandler(context), EventListener {

    companion object {
        const val TAG_BoldChatUIHandler = "BoldChatUIHandler"
    }

    private var handler: BoldChatHandler = BoldChatHandler(context, account).also { it.setListener(this) }

    override val isLiveChat: Boolean
        get() = true

    private lateinit var uiProvider: BoldUiProvider

    private val uploadHandler by lazy { UploadHandler(context.weakRef()) }

    override var isActive: Boolean = false
        get() = handler.isActive

    private var activeForm: Fragment? = null
    /**
     * Holds the completion for the form currently offered. While it is non-null, chatEnding
     * suppresses its ended message; onFormResult and destruct clear it.
     */
    private var formListener: FormCompletion? = null

    /**
     * Mirrors whether queueBarCmp is currently enabled, so setQueueEnable only calls enableCmp
     * when the value actually changes.
     */
    private var inQueue: Boolean = false
    /**
     * Maps engine state names to UI notification names, and handleState sends these before any
     * state-specific work. Both values are also the tags given to the waiting statement in
     * chatStarted.
     */
    private val notifications = mapOf(
            "accepted" to "on_chat_accepted",
            "ended" to "on_chat_end")

    /**
     * Lazy, so configurationProvider is read on first use rather than at construction. If the
     * configuration has no value, the default from FeaturesDefaults is used, cast to Boolean.
     */
    private val isTypingEnabled: Boolean by lazy {
        configurationProvider.isEnabled("typingIndication", UiConfigurations.FeaturesDefaults.getDefault("typingIndication") as Boolean)
    }

    private val endLiveChatSupportEnabled: Boolean by lazy {
        configurationProvider.isEnabled("endLiveChatSupport", UiConfigurations.FeaturesDefaults.getDefault("endLiveChatSupport") as Boolean)
    }

    /**
     * Both apiKey and account read and write straight through to handler.account, so changes
     * affect the running BoldChatHandler.
     */
    var apiKey: String
        get() = handler.account.apiKey()
        set(value) { handler.account.setApiKey(value) }

    var account: BoldAccount
        get() = handler.account
        set(value) { handler.account = value }

    /**
     * Returns this for chaining. It must be called before the engine reports "started", because
     * chatStarted reads the lateinit uiProvider and would otherwise throw.
     */
    fun setUIProvider(provider: BoldUiProvider): BoldChatUIHandler {
        this.uiProvider = provider
        return this
    }

    /**
     * The waiting indicator switched on here is cleared by chatStarted, chatUnavailable,
     * chatEnding, a start-time error or a form cancellation.
     */
    override fun startChat(accountInfo: AccountInfo?) {
        super.startChat(accountInfo)
        waiting(true)
        handler.startChat(accountInfo)
    }

    /**
     * A non-forced end relies on the engine to report "ending" later. A forced close runs
     * chatEnding locally with the App reason, which always passes "ended" and never offers a
     * post-chat form.
     */
    override fun endChat(forceClose: Boolean) {
        handler.endChat(forceClose)
        setQueueEnable(false)
        chatDelegate?.enableCmp("fileUploadCmp", false)
        chatDelegate?.notify(Notification("on_chat_end"))
        if (forceClose) {
            chatEnding(PostChatData(EndedReason.App))
        }
    }

    /**
     * System statements stay local and are injected after cleanPrevious. Any other statement is
     * shown as outgoing in this handler's scope, then sent through handler.post.
     */
    override fun post(message: ChatStatement) {
        if (message is SystemStatement) {
            chatDelegate?.let {
                cleanPrevious()
                it.injectSystem(message)
            }

        } else {

            chatDelegate?.injectOutgoing(StatementModels.setScope(message, scope))

            handler.post(message)
        }
    }

    override fun handleEvent(name: String, event: Event) {

        when (name) {
            "statement_status" -> {
                if (event is StatusEvent) {
                    chatDelegate?.updateStatus(event.timestamp, event.status)
                }
            }

            "upload" -> {
                // Each branch casts with as?, so an event of an unexpected type becomes null and
                // its handler returns without acting.
                handleUploadEvent(event as? UploadEvent)
            }

            "user_action", "data" -> {
                handleDataAction(name, event)
            }

            "error" -> {
                handleError(event as? ErrorEvent)
            }

            "state" -> {
                handleState(event as? StateEvent)
            }

            "track" -> {
                handleTrackingEvent(event as? TrackingEvent)
            }

            "message" -> {
                (event.data as? IncomingStatement)?.let {
                    // Incoming statements are injected on the main thread through runMain.
                    runMain(it) {
                        chatDelegate?.injectIncoming(it)
                    }
                }

            }
        }
    }

    override fun uploadFile(uri: Uri, uploadCompletion: ((UploadResult) -> Unit)?) {

        uploadHandler.uploadUri(uri, uploadCompletion)
    }

    /**
     * Typing actions are re-sent to the engine as a "userTyping" UserEvent whose data is the
     * typing flag. For example, "inputStart" becomes true and "inputEnd" becomes false; "endChat"
     * ends the chat without forcing.
     */
    private fun handleDataAction(name: String, event: Event) {
        (event as? UserEvent)?.let {
            when (it.action) {
                "endChat" -> endChat(false)
                "inputEnd", "inputStart" -> handler.handleEvent(name,
                        UserEvent("userTyping", it.action == "inputStart"))
            }
        }

        // A submitted unavailability form closes the flow with "ended"; every event, a file upload
        // request among them, is passed on once.
        if (event is SubmissionResultsEvent) {
            handleSubmissionEvent(event)
        }
        listener?.handleEvent(name, event)
    }

    private fun handleTrackingEvent(trackingEvent: TrackingEvent?) {

        trackingEvent ?: return

        when (trackingEvent.track) {
            "operator_typing" -> handleOperatorTyping(trackingEvent)
        }
    }

    /**
     * Typing is applied only when the data is a Boolean and typing indication is enabled. The
     * tracking event is forwarded to listener in every case.
     */
    private fun handleOperatorTyping(trackingEvent: TrackingEvent) {
        (trackingEvent.data as? Boolean)?.takeIf { isTypingEnabled }?.let {
            operatorTyping(it)
        }

        listener?.handleEvent("track", trackingEvent)
    }

    override fun destruct() {
        super.destruct()
        Log.d(TAG_BoldChatUIHandler, ":destruct")
        handler.destruct()
        formListener = null
    }

    private fun handleSubmissionEvent(submissionEvent: SubmissionResultsEvent) {

        when (submissionEvent.submissionType) {
            "unavailabilitySubmission" -> {
                passStateEvent("ended")
            }
        }
    }

    private fun passUnavailableEvent(isFollowedByForm: Boolean, unavailableReason: String, message: String) {
        passEvent(UnavailableEvent(isFollowedByForm, unavailableReason, scope, message))
    }

    private fun handleError(error: ErrorEvent?) {

        error?.let {

            Log.d(TAG_BoldChatUIHandler, "ErrorEvent: [${error.code}: ${error.message}]")

            when {
                (error.code == "chat_start_error" || !isActive) -> {
                    waiting(false)
                    passUnavailableEvent(false, UnavailableReason.Error.name,
                            defaultsTo(error.message, context, R.string.live_chat_error))
                }

                else -> {
                    passEvent(ErrorEvent(error.code,
                            defaultsTo(error.message, context, R.string.live_chat_error)))
                }
            }
        }
    }

    /**
     * The reason is lowercased before lookup, and a null reason becomes the empty string. The
     * fallback text is chat_start_error formatted with the raw reason; NoOperators and
     * answerTimeout share one branding key.
     */
    fun getUnavailableMessage(reason: String?): String {

        val unavailableReason = UnavailableReason.getUnavailableReason(reason?.toLowerCase() ?: "")
        val defaultMsg = getString(R.string.chat_start_error, reason)

        val key = when (unavailableReason) {
            UnavailableReason.NoOperators -> "api#unavailable#no_operators"

            UnavailableReason.QueueFull -> "api#unavailable#unavailable_max_queue"

            UnavailableReason.OutsideHours -> "api#unavailable#unavailable_hours_operators"

            UnavailableReason.VisitorBlocked -> "api#unavailable#unavailable_blocked"

            UnavailableReason.Unsecure -> "api#unsecure#message"

            UnavailableReason.answerTimeout -> "api#unavailable#no_operators"

            else -> "api#unavailable#unavailable"
        }

        return handler.getBranding(key, defaultMsg)
    }

    /**
     * File upload is governed by the server setting EnableFileTransfer, which counts as off when
     * the setting is missing.
     */
    override fun isEnabled(featureName: String): Boolean {

        return when (featureName) {
            "file_upload_ftr" -> handler.getSetting("EnableFileTransfer", false)
            else -> super.isEnabled(featureName)
        }
    }

    private fun handleState(event: StateEvent?) {

        event?.let { stateEvent ->
            notifications[stateEvent.state]?.let {
                chatDelegate?.notify(Notification(it))
            }

            when (stateEvent.state) {
                "accepted" -> {
                    // Acceptance hides the queue bar, injects the branded start message and
                    // forwards the state event.
                    setQueueEnable(false)
                    chatDelegate?.injectSystem(SystemStatement(handler.getBranding(
                            "api#prechat#start", getString(R.string.live_chat_accepted))))

                    Log.d("removableSystem", "Chat started injected")
                    passEvent(stateEvent)
                }

                "in_queue" -> {
                    (stateEvent as? InQueueEvent)?.let { queueEvent ->
                        Log.i(TAG_BoldChatUIHandler, "got queue event position=${queueEvent.position}, cancelEnabled=${queueEvent.enableCancel}")

                        // Each positive position shows the bar (once) and is passed on, so the
                        // position stays current. Negative positions are ignored.
                        if (queueEvent.position > 0) {
                            // Showing the bar comes before the notification, and
                            // notifyQueuePosition adds branded texts to this same event before it
                            // is passed on.
                            setQueueEnable(true)
                            notifyQueuePosition(queueEvent)
                            passEvent(queueEvent)
                        } else if (queueEvent.position == 0) {
                            // Position 0 hides the queue bar and reports pending_acceptance. When
                            // end-live-chat support is on, it also shows the chat bar with the
                            // branded end-chat text.
                            setQueueEnable(false)
                            passStateEvent("pending_acceptance")
                            if (endLiveChatSupportEnabled)
                                chatDelegate?.enableCmp("chatBarCmp", true, mutableMapOf<String, Any>("EndChatText" to handler.getBranding("api#chat#end", getString(R.string.end_chat))))
                        }
                    }
                }
                "chat_window_loaded" -> {
                    // no action needed
                }
                "started" -> chatStarted()

                "Unavailable" -> chatUnavailable(stateEvent.data as? UnavailabilityData)

                "created" -> chatCreated(stateEvent.data as? PreChatData)

                "ending" -> chatEnding(stateEvent.data as? PostChatData)
            }
        }
    }

    private fun setQueueEnable(enable: Boolean) {

        // Repeated calls with the same value do nothing. For positions 3 and then 2, the bar is
        // enabled once and the second call returns here.
        if (inQueue == enable)
            return
        inQueue = enable
        chatDelegate?.enableCmp("queueBarCmp", enable)
    }

    private fun notifyQueuePosition(queueEvent: InQueueEvent) {

        // Mutates the event with branded strings before notifying, so later receivers of the same
        // object see them too.
        queueEvent.positionBranded = handler.getBranding("api#chat#queue_position", getString(R.string.queue_position))
        queueEvent.cancelWaitBranded =  handler.getBranding("api#chat#unavailable_email", getString(R.string.queue_wait_cancel))
        chatDelegate?.notify(Notification("queue_position", queueEvent))
    }

    // Falls back to the resource id (and the format arguments) when the text can't be resolved
    private fun getString(resId: Int, vararg arg: String?): String {
        // The elvis applies only to the branch with arguments. With no arguments, an unresolved
        // text falls through to resId.toString(). With arguments, resId 42 and args "a", "b" give
        // "42: a b".
        return context?.let {
            if (arg.isEmpty())
                it.getStringResource(resId)?.toString()
            else it.getStringResource(resId, *arg)
                    ?: "$resId: ${arg.joinToString(" ")}"
        } ?: resId.toString()
    }

    private fun chatCreated(preChatData: PreChatData?) {
        // Without pre-chat data, the engine is asked to start with no account info. With data, the
        // form is offered and onFormResult later submits it.
        preChatData?.let {
            presentForm(it)
        } ?: handler.startChat(null)
    }

    private fun chatStarted() {
        Log.d(TAG_BoldChatUIHandler, ">> chatStarted")
        // Runs on the main thread. It enables input, hides operator typing and shows upload only
        // if both the UI provider and the feature allow it.
        runMain(this) {
            waiting(false)
            chatDelegate?.enableCmp("userInputCmp", true)
            chatDelegate?.enableCmp("liveTypingCmp", false)
            chatDelegate?.enableCmp("fileUploadCmp", uiProvider.userInputUIProvider.showUpload && isEnabled("file_upload_ftr"))

            // The waiting-for-operator statement is tagged with the accepted and end notification
            // names that handleState and endChat send.
            chatDelegate?.injectSystem(RemovableSystemStatement(arrayListOf("on_chat_accepted", "on_chat_end"),
                    handler.getBranding("api#chat#waiting_for_operator", getString(R.string.live_chat_waiting)),
                    scope, SystemUtil.syncedCurrentTimeMillis()))

            passStateEvent("started")
        }
    }

    private fun chatUnavailable(unavailabilityData: UnavailabilityData?) {
        Log.d(TAG_BoldChatUIHandler, "event: chatUnavailable")
        waiting(false)
        setQueueEnable(false)

        // A form is offered only when chatForm is present. In that case the unavailable message is
        // not injected, but it is still passed on in the UnavailableEvent, whose reason defaults
        // to Unknown.
        unavailabilityData?.run {
            chatForm?.let { presentForm(this) }
        }
        val unavailableMessage = getUnavailableMessage(unavailabilityData?.unavailableReason?.name)
        val isFollowedByForm = unavailabilityData?.chatForm != null

        chatDelegate?.apply {
            notify(Notification("on_chat_end"))
            if (!isFollowedByForm) injectSystem(SystemStatement(unavailableMessage))
        }

        passEvent(UnavailableEvent(isFollowedByForm, (unavailabilityData?.unavailableReason
                ?: UnavailableReason.Unknown).name, scope, unavailableMessage))
    }

    private fun chatEnding(postChatData: PostChatData?) {
        Log.d(TAG_BoldChatUIHandler, "event: chatEnding")

        waiting(false)

        chatDelegate?.enableCmp("chatBarCmp", false)

        // Each case yields a message and whether to clean previous statements. Operator, Visitor
        // and App give a message without cleanup. Disconnected gives a message with cleanup, and
        // null or any other reason gives cleanup only.
        val pair = when (postChatData?.endedReason) {
            EndedReason.Operator -> {
                handler.getBranding("api#chat#operator_ended", getString(R.string.chat_ended_by_operator)) to false
            }
            EndedReason.Visitor, EndedReason.App -> {
                handler.getBranding("api#chat#ended", getString(R.string.chat_ended_by_user)) to false
            }
            EndedReason.Disconnected -> {
                handler.getBranding("api#chat#disconnected", getString(R.string.chat_disconnection_error)) to true
            }
            else -> null to true
        }

        pair.let {
            // The end message is skipped while a form is pending, meaning formListener is
            // non-null.
            if (it.first != null && formListener == null)
                chatDelegate?.injectSystem(SystemStatement(it.first, scope))
            if (it.second) cleanPrevious()
        }

        runMain(context) {
            chatDelegate?.enableCmp("fileUploadCmp", false)
        }

        // A post-chat form follows only when the chat was not ended by the app and a form exists,
        // and then the state is "ending". Otherwise the state is "ended".
        postChatData?.run {
            if (this.endedReason != EndedReason.App && this.chatForm != null) {
                passStateEvent("ending")
                presentForm(this)
            } else passStateEvent("ended")
        } ?: passStateEvent("ended")
    }

    private fun presentForm(chatFormData: FormData, doNext: (() -> Unit)? = null) {

        // Only the three form data types are offered. The stored FormCompletion travels inside a
        // FormEvent, and listener decides how to present it.
        if (chatFormData is PreChatData || chatFormData is PostChatData || chatFormData is UnavailabilityData) {
            formListener = FormCompletion(this, chatFormData, doNext)
            listener?.handleEvent("data", FormEvent(chatFormData, formListener!!))
        }
    }

    /**
     * Reached when a FormCompletion completes with no result. It builds the built-in ChatForm
     * fragment with default configuration and shows it through chatDelegate.
     */
    private fun showChatForm(chatFormData: FormData, postBlock: (() -> Unit)? = null) {

        val formListener = FormCompletion(this, chatFormData, postBlock)
        this.formListener = formListener
        activeForm = ChatForm.Companion.create(chatFormData,
                FormConfiguration.FormDefaults(),
                formListener)

        chatDelegate?.showFragment(activeForm!!, true)
    }

    private fun handleFormCancellation(formType: String?) {

        // A cancelled pre-chat form injects a cancellation statement and reports "canceled".
        // Unavailability and post-chat forms report "ended", and any other type only clears
        // waiting.
        waiting(false)
        when (formType) {
            "PreChatForm" -> {
                chatDelegate?.injectSystem(SystemStatement(getString(R.string.chat_canceled_by_user)))
                passStateEvent("canceled")
            }
            "UnavailabilityForm", "PostChatForm" -> {
                passStateEvent("ended")
            }
        }
    }

    private fun waiting(wait: Boolean) {
        chatDelegate?.setWaiting(wait)
    }

    private fun operatorTyping(isTyping: Boolean) {
        Log.d("bold", "event: operatorTyping")
        chatDelegate?.enableCmp("liveTypingCmp", isTyping)
    }

    private fun handleUploadEvent(event: UploadEvent?) {
        event?.let {
            chatDelegate?.let {

                // The statement takes its text from the event data only when that data is a
                // String; otherwise an empty SystemStatement is injected.
                val systemStatement = SystemStatement()
                (event.data as? String)?.let { text -> systemStatement.text = text }

                it.injectSystem(systemStatement)
            }
        }
    }

    private var visitorInfo: VisitorInfo
        get() = handler.account.visitorInfo
        set(visitorInfo) {
            handler.account.visitorInfo = visitorInfo
        }

    /**
     * Callback object for handling events related to form completions.
     * @param uiHandler Handler instance to receive event callbacks.
     * @param formData chat form data. optional.
     * @param postBlock block to run once the form was handled. optional. default null
     */
    class FormCompletion(uiHandler: BoldChatUIHandler, private val formData: FormData?, private val postBlock: (() -> Unit)? = null) :
            FormListener {

        /**
         * Holds the handler weakly, so a pending form does not keep it alive. Once the handler is
         * gone, callbacks do nothing apart from onCancel still running postBlock.
         */
        private val wHandler = uiHandler.weakRef()

        /**
         * Handle completion event
         * @param result -  the completed model data
         */
        override fun onComplete(result: Form?) {

            // A non-null result is submitted. A null result with formData falls back to showing
            // the built-in form for the same data.
            result?.let {

                wHandler.get()?.onFormResult(result, postBlock)

            } ?: formData?.let {
                wHandler.get()?.showChatForm(it, postBlock)
            }
        }

        override fun onCancel(formType: String?) {
            wHandler.get()?.handleFormCancellation(formType)
            postBlock?.invoke()
        }

    }

    fun onFormResult(result: Form?, postBlock: (() -> Unit)? = null) {

        // Pre-chat fields are added to the visitor info as key-value pairs, and an AccountEvent
        // then tells listener about the updated account.
        result?.let {
            handler.submitForm(it)
            if (it is PreChat) {
                visitorInfo.addExtraData(*it.formFields.map { field -> Pair(field.key, field.value) }.toTypedArray())
                listener?.handleEvent("data", AccountEvent(account))
            }
        }

        postBlock?.invoke()

        // Clearing this lets chatEnding inject its end message again.
        formListener = null
    }

    /**
     * Every statement and event this handler creates is tagged with the Bold scope.
     */
    override val scope: StatementScope
        get() = StatementScope.BoldScope

}
