/*
 * Connects the BoldChat session logic in BoldChatHandler to the conversation UI, turning its named
 * events into on-screen elements, component updates, notifications and listener callbacks. The
 * init block creates the handler and registers this object as its listener, so handler events come
 * back through handleEvent and are dispatched by name to state, queue, operator, upload, error and
 * form routines. Pre-chat, unavailability and post-chat forms are offered to the listener through
 * presentForm; if the listener completes one without a result, FormCompletion shows the built-in
 * ChatForm fragment instead. Queue data, the last chat state and the input hint sit in
 * stateStorage, so onResume can rebuild the queue bar and acceptance wait.
 */
package com.welrolix.convesationui.bold

import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.app.Fragment
import android.util.Log

import com.integration.bold.boldchat.core.BoldEventParams
import com.integration.bold.boldchat.core.FormData
import com.integration.bold.boldchat.core.PostChatData
import com.integration.bold.boldchat.core.PreChatData
import com.integration.bold.boldchat.core.UnavailabilityData
import com.integration.bold.boldchat.visitor.api.EndedReason
import com.integration.bold.boldchat.visitor.api.Form
import com.integration.bold.boldchat.visitor.api.PersonType
import com.integration.bold.boldchat.visitor.api.PreChat
import com.integration.core.AccountEvent
import com.integration.core.Chatter
import com.integration.core.ErrorEvent
import com.integration.core.FileUploadInfo
import com.integration.core.InQueueEvent
import com.integration.core.MessageEvent
import com.integration.core.NotificationEvent
import com.integration.core.OperatorEvent
import com.integration.core.StateEvent
import com.integration.core.StatusEvent
import com.integration.core.SubmissionResultsEvent
import com.integration.core.UnavailableEvent
import com.integration.core.UnavailableReason
import com.integration.core.UploadEvent
import com.integration.core.UploadResult
import com.integration.core.Uploader
import com.integration.core.UserEvent
import com.welrolix.convesationui.LiveChatUIHandler
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.bold.ui.ChatForm
import com.welrolix.convesationui.bold.ui.ChatFormViewModel
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.convesationui.structure.FormEvent
import com.welrolix.convesationui.structure.ProgressNotification
import com.welrolix.convesationui.structure.UploadNotification
import com.welrolix.convesationui.structure.UserInputEvent
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.convesationui.views.chatelement.UploadChatStatement
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.EventParams
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.model.SystemStatement
import com.welrolix.sdkcore.model.TrackParamsConstants
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.Notification
import com.welrolix.sdkcore.utils.defaultsTo
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.weakRef

import java.lang.ref.WeakReference

class BoldChatUIHandler(_context: Context, account: BoldAccount) : LiveChatUIHandler(_context),
    EventListener {

    /**
     * The account, visitor info, uploader and configuration provider properties have no backing
     * fields; every read and write goes straight to the handler, so a value set here is what the
     * handler sees next.
     */
    var apiKey: String
        get() = handler.account.apiKey()
        set(value) {
            handler.account.setApiKey(value)
        }

    /**
     * Set only by showChatForm and cleared by clearForm.
     */
    private var activeForm: Fragment? = null
    /**
     * Non-null while a form is pending; chatEnding checks it to hold back the ended message until
     * the form is done.
     */
    private var formListener: FormCompletion? = null
    private var uploadsStripEnabled = false
    private var visitorInfo: SessionInfo
        get() =
            handler.account.info()

        set(value) {
            handler.account.setInfo(value)
        }

    var account: BoldAccount
        get() = handler.account
        set(value) {
            handler.account = value
        }

    override val isActive: Boolean
        get() = handler.isActive

    override var uploader: Uploader?
        get() = handler.uploader
        set(value) {
            handler.uploader = value
        }

    /**
     * Evaluated once, on the first operator typing event, so later changes to the feature flag are
     * not seen.
     */
    private val isTypingEnabled by lazy { isEnabled("typingIndication") }
    internal lateinit var handler: BoldChatHandler
    override val configurationProvider: ConfigurationProvider?
        get() = handler.configurationProvider


    /**
     * Attached to every event passing through trackEvent.
     */
    private var chatProviderName: String = "BOLD"

    /**
     * If the delegate declines to show the fragment (returns false), the form counts as cancelled;
     * if there is no delegate, nothing happens and the listener stays set.
     */
    private fun showChatForm(chatFormData: FormData, postBlock: (() -> Unit)? = null) {
        formListener = FormCompletion(this, chatFormData, postBlock)
        initFormViewModel(chatFormData)
        activeForm = ChatForm.create()
        chatDelegate?.showFragment(
            activeForm!!, true)
            ?.takeIf { it == false }?.run {
            formListener?.onCancel(chatFormData.formType)
        }
    }

    private fun initFormViewModel(formData: FormData) {

        // The provider pair gives the view-model provider and the lifecycle owner; without a
        // provider no view model is bound and submissions from the fragment are never observed.
        val (formViewModel, lifeCycleOwner) = chatDelegate?.getViewModelProvider()?.run {

            first?.get(ChatFormViewModel::class.java) to second

        } ?: (null to null)

        if (formViewModel != null) {

            formViewModel.data = formData

            // The lifecycle owner must be non-null whenever a provider exists. A "canceled" state
            // routes to onCancel; any other state counts as completion, with a null form when the
            // data is not a Form.
            formViewModel.observeSubmission(lifeCycleOwner!!, Observer { event ->

                Log.e(TAG_BoldChatUIHandler, "Got form submission event ${event?.state}")

                formListener?.let {
                    if (event?.state == "canceled")
                        it.onCancel(formData.formType)
                    else
                        it.onComplete(event?.data as? Form)
                }
            })
        }
    }

    override fun trackEvent(eventParams: EventParams?) {
        eventParams?.setChatProvider(chatProviderName)
        super.trackEvent(eventParams)
    }

    /**
     * Only forms carrying a trackPrefix are tracked; the event name is that prefix followed by
     * "Presented" or "Submitted", and a form with three fields reports "3" as its field number.
     */
    private fun trackFormAction(
        form: Form?,
        @TrackParamsConstants.TrackQueryParameters actionPrefix: String
    ) {
        form?.trackPrefix?.let {
            val params = BoldEventParams(it + actionPrefix)
            params.setFieldNumber(form.formFields.size.toString())
            trackEvent(params)
        }

    }

    /**
     * Pre-chat cancellation leaves the chat un-started, so only a system message and a "canceled"
     * state are sent; cancelling an unavailability or post-chat form runs the deferred block first
     * and then finishes the chat as "ended".
     */
    private fun handleFormCancellation(formType: String?, postBlock: (() -> Unit)?) {

        waiting(false)

        when (formType) {
            "PreChatForm" -> {

                injectSystemMessage(getString(R.string.chat_canceled_by_user))

                passStateEvent("canceled")
                clearForm()
            }
            "UnavailabilityForm", "PostChatForm" -> {
                postBlock?.invoke()
                handleState(StateEvent("ended"))
                clearForm()
            }
            else -> {
                clearForm()
            }

        }
    }

    /**
     * Submits the form to the handler and, for a pre-chat form, copies every field into the
     * visitor info as extra data before telling the listener about the updated account. The
     * deferred block and clearForm run even when result is null.
     */
    fun onFormResult(result: Form?, postBlock: (() -> Unit)? = null) {
        result?.let {
            handler.submitForm(it)
            trackFormAction(it, "Submitted")
            if (it is PreChat) {
                visitorInfo.addExtraData(*it.formFields.map { f ->
                    f.key to f.value
                }.toTypedArray())
                with(listener) {
                    this?.handleEvent("data", AccountEvent(account))
                }
            }
        }

        postBlock?.invoke()
        clearForm()
    }

    private fun clearForm() {
        formListener = null
        activeForm = null
    }

    override val scope: StatementScope
        get() = StatementScope.BoldScope

    /**
     * Tracks the presentation, then hands the form data to the listener with a FormCompletion; the
     * listener decides how to show it and reports back through that object.
     */
    private fun presentForm(chatFormData: FormData, doNext: (() -> Unit)? = null) {

        trackFormAction(chatFormData.chatForm, "Presented")
        formListener = FormCompletion(this, chatFormData, doNext)
        listener?.handleEvent("data", FormEvent(chatFormData, formListener!!))
    }

    /**
     * waiting(true) stays on until chatStarted, chatUnavailable, chatEnding, an error or a
     * cancellation turns it off.
     */
    override fun startChat(accountInfo: AccountInfo?) {
        super.startChat(accountInfo)
        waiting(true)
        handler.startChat(accountInfo)
    }

    /**
     * A stored QueueEvent means the chat was still queued when the UI went away, so the queue bar
     * and position are shown again; a stored "pending_acceptance" state restarts the acceptance
     * wait.
     */
    override fun onResume() {
        super.onResume()
        (stateStorage.get<InQueueEvent>("QueueEvent"))?.let {
            setQueueEnable(true)
            notifyQueuePosition(it)
        }

        (stateStorage.get<String>("StateEvent"))?.let {
            Log.v(TAG_BoldChatUIHandler, "stored StateEvent $it")
            if (it == "pending_acceptance") {
                waitAcceptance()
            }
        }
    }

    /**
     * A forced close skips the post-chat form: chatEnding with EndedReason.App goes straight to
     * the "ended" state. A normal close only clears the UI here.
     */
    override fun endChat(forceClose: Boolean) {
        uploader?.stop()
        handler.endChat(forceClose)
        chatDelegate?.notify(Notification("on_chat_end"))
        if (forceClose) chatEnding(PostChatData(EndedReason.App))
        else clearChatUI()
    }


    /**
     * System statements are shown locally after cleanPrevious and never reach the handler; every
     * other statement is shown, tracked and then sent.
     */
    override fun post(message: ChatStatement) {

        message.scope = scope

        if (message is SystemStatement) {
            cleanPrevious()
            injectElement(message)
            return
        }

        injectElement(message)
        trackEvent(BoldEventParams("KEY - First Message to Agent Sent"))

        handler.post(message)
    }


    /**
     * Dispatches handler events by name; unknown names fall through to the base class.
     */
    override fun handleEvent(name: String, event: Event) {
        when (name) {
            "statement_status" -> (event as? StatusEvent)?.also {
                updateStatus(it.statement, it.status)
            }
            "upload" -> {
                handleUploadEvent(event as? UploadEvent)
            }
            "user_action" -> {
                handleDataAction(event)
            }
            "operator" -> handleOperatorEvent(event as? OperatorEvent)
            "data" -> {
                handleDataAction(event)
            }
            "error" -> handleError(event as? ErrorEvent)
            "state" -> handleState(event as? StateEvent)
            "Component" -> handleCmpEvent(event as? CmpEvent)
            "message" -> handleMessageEvent(event as? MessageEvent)
            else -> {
                super<LiveChatUIHandler>.handleEvent(name, event)
            }
        }

        // Runs for every event, whatever branch handled it.
        event.postEvent?.invoke()

    }

    private fun handleMessageEvent(event: MessageEvent?) {
        (event?.message as? ChatStatement)?.let {
            injectElement(it)
        }
    }

    override fun uploadFile(
        uploadInfo: FileUploadInfo,
        uploadCompletion: ((UploadResult) -> Unit)?
    ) {
        handler.uploadFile(uploadInfo) {
            handleUploadResults(it, uploadCompletion)
        }
    }

    // region Private

    private fun handleDataAction(event: Event) {
        // User actions and submission results get their own handling; any other data event goes to
        // the listener under its own type.
        if (event is UserEvent) {
            handleUserAction(event)
        } else if (event is SubmissionResultsEvent) {
            handleSubmissionEvent(event)
        } else {
            listener?.handleEvent(event.type, event)
        }
    }

    override fun handleUserAction(event: UserEvent) {
        super.handleUserAction(event)
        when (event.action) {
            "endChat" -> endChat(false)
            else -> {
                // Actions other than "endChat" reach the listener only when their scope is
                // BoldScope or UnknownScope, so actions from other scopes are dropped.
                event.takeIf { event.scope == scope || StatementScope.UnknownScope == event.scope }?.run {
                    listener?.handleEvent(event.type, event)
                }
            }
        }
    }

    override fun handleActionInput(event: UserInputEvent) {
        super.handleActionInput(event)
        // The input event is also passed on to the handler as a "user_action".
        handler.handleEvent("user_action", event)
    }


    private fun handleOperatorEvent(event: OperatorEvent?) {
        event ?: return

        when (event.action) {

            "operator_typing" -> handleOperatorTyping(event)
            "operator_changed" -> handleOperatorChanged(event)
        }
    }


    private fun handleOperatorChanged(event: OperatorEvent) {
        event.operator?.let {
            operatorChanged(it as Chatter)
        }
    }


    private fun handleOperatorTyping(event: OperatorEvent) {

        (event.data as? Boolean)?.also {
            // The typing component changes only when the feature is enabled and data is a Boolean,
            // but the listener gets every operator typing event.
            if (isTypingEnabled) this.operatorTyping(it)
        }
        listener?.handleEvent("operator", event)
    }

    override fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded? {
        // Set on the handler before the base call, so branding and feature lookups through the
        // handler already use the new provider.
        handler.configurationProvider = provider
        return super.setConfigurationProvider(provider)
    }

    /**
     * Stops uploads and tears down the handler; dropping formListener keeps a late form callback
     * from reaching this object.
     */
    override fun destruct() {
        super.destruct()
        Log.v(TAG_BoldChatUIHandler, ":destruct")
        uploader?.stop()
        handler.destruct()
        formListener = null
    }

    private fun handleSubmissionEvent(event: SubmissionResultsEvent) {
        when (event.submissionType) {
            "unavailabilitySubmission", "postchatSubmission" -> {
                // Submitting an unavailability or post-chat form is the last step of a chat, so it
                // ends here; every submission still goes to the listener.
                handleState(StateEvent("ended"))
            }
        }
        listener?.handleEvent(event.type, event)
    }

    private fun passUnavailableEvent(
        isFollowedByForm: Boolean,
        unavailableReason: String?,
        message: String?
    ) {
        passEvent(UnavailableEvent(isFollowedByForm, unavailableReason, scope, message))
    }

    private fun handleError(error: ErrorEvent?) {

        error?.also {
            Log.d(TAG_BoldChatUIHandler, "ErrorEvent: [${it.code}: ${it.message}]")

            // A start error, or any error while no chat is active, is reported as an Error
            // unavailability not followed by a form, with the localized live chat error as message
            // when the event has none. Other errors keep their code and get that default message
            // only if theirs is null.
            if (it.code == "chat_start_error" || !isActive) {
                waiting(false)
                passUnavailableEvent(
                    false,
                    UnavailableReason.Error.name, defaultsTo(it.message, context, R.string.live_chat_error)
                )
            } else {
                if (it.message == null) it.message = getString(R.string.live_chat_error)
                passEvent(it)
            }
        }
    }

    override fun getBranding(brandingKey: String, fallback: String?): String =
        handler.getBranding(brandingKey, fallback)

    override fun isEnabled(featureName: String): Boolean = handler.isEnabled(featureName)

    /**
     * States that also send a notification to the chat delegate before being handled.
     */
    private val notifications = mapOf(
        "accepted" to "on_chat_accepted",
        "ended" to "on_chat_end"
    )

    /**
     * Each listed state returns after its routine, so the base handleState never sees it;
     * "context_attached_to_chat_window" goes to both the handler and the base. "ended" and all
     * unlisted states reach the base after any notification.
     */
    override fun handleState(event: StateEvent?) {
        event?.also { newState ->

            notifications[newState.state]?.run {
                chatDelegate?.notify(Notification(this))
            }

            when (newState.state) {
                "chat_window_loaded" -> return
                "created" -> return chatCreated(newState.data as? PreChatData)
                "accepted" -> return chatAccepted(newState)
                "started" -> return chatStarted()
                "ending" -> return chatEnding(newState.data as? PostChatData)
                "Unavailable" -> return chatUnavailable(newState.data as? UnavailabilityData)
                "in_queue" -> return chatInQueue(newState as? InQueueEvent)
                "context_attached_to_chat_window" -> return handler.handleEvent(
                    "state",
                    newState
                ).also { super.handleState(newState) }
                else -> {}
            }

            super.handleState(newState)
        }
    }

    /**
     * A positive position updates the queue bar and passes the event on. Position 0 means the
     * visitor reached the front: if the stored state is "in_queue" or "started" the state becomes
     * "pending_acceptance", the queue bar is removed only when it was "in_queue", and the chatbar
     * gets end-chat data. Negative positions, or no stored state, change nothing.
     */
    private fun chatInQueue(event: InQueueEvent?) {

        event ?: return

        Log.i(TAG_BoldChatUIHandler, "got queue event position=${event.position}, cancelEnabled=${event.enableCancel}")

        when {

            event.position > 0 -> {
                notifyQueuePosition(event)
                passStateEvent(event)
            }
            event.position == 0 -> {
                (stateStorage.get<String>("StateEvent"))?.also {
                    if (it == "in_queue" || it == "started") {

                        if (it == "in_queue") {
                            setQueueEnable(false)
                        }

                        passStateEvent("pending_acceptance")
                        onChatbarDataChanged?.invoke(
                            getStoredChatbarData()?.applyEndChatData()
                        )
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Removes the queue bar and shows the branded accepted message. When the event carries a
     * Chatter whose role is Operator, the stored chatbar data takes its name and avatar; for any
     * Chatter the end-chat data is applied and pushed, as long as a chatbar callback and stored
     * data exist.
     */
    private fun chatAccepted(event: StateEvent) {
        setQueueEnable(false)
        injectSystemMessage(
            handler.getBranding(
                "api#chat#accepted",
                getString(R.string.live_chat_accepted)
            )
        )

        (event.data as? Chatter)?.also {
            onChatbarDataChanged?.also { action ->
                getStoredChatbarData()?.also { data ->
                    if (it.role == PersonType.Operator.name) {
                        data.agentText = it.name
                        data.agentImageUrl = it.avatar
                    }

                    data.applyEndChatData()
                    action(data)
                }
            }
        }

        passStateEvent(event)
    }

    /**
     * Disabling also removes the stored QueueEvent, so onResume will not bring the bar back.
     */
    private fun setQueueEnable(enable: Boolean) {
        if (enable) {
            chatDelegate?.updateCmp("queueBarCmp", null)
        } else {
            stateStorage.remove("QueueEvent")
            chatDelegate?.removeCmp("queueBarCmp", false)
        }
    }

    /**
     * Fills in the branded position and cancel texts before the stored copy is updated.
     */
    private fun notifyQueuePosition(queueEvent: InQueueEvent) {

        val stateStorage = stateStorage
        with(queueEvent) {
            setQueueEnable(true)
            positionBranded = handler.getBranding(
                "api#chat#queue_position",
                getString(R.string.queue_position)
            )
            cancelWaitBranded = handler.getBranding(
                "api#chat#unavailable_email",
                getString(R.string.queue_wait_cancel)
            )
        }

        // the stored queue event is kept up to date with the latest position
        (stateStorage.get("QueueEvent", queueEvent) as InQueueEvent).also {
            // The object read back for "QueueEvent" takes the new position and cancel text before
            // being sent as the "queue_position" notification.
            it.position = queueEvent.position
            it.cancelWaitBranded = queueEvent.cancelWaitBranded
            chatDelegate?.notify(Notification("queue_position", it))
        }

    }

    /**
     * Without pre-chat data the chat starts right away; with it, the start waits for the form to
     * be submitted or cancelled.
     */
    private fun chatCreated(preChatData: PreChatData?) {
        if (preChatData != null) {
            presentForm(preChatData)
        } else {
            handler.startChat(null)
        }
    }

    /**
     * On the main thread: ends the waiting state, sends the requested chat log to the handler as
     * an outgoing statement, enables input, then moves to "started" and waits for acceptance.
     */
    override fun chatStarted() {
        Log.d(TAG_BoldChatUIHandler, ">> chatStarted")
        runMain {
            waiting(false)
            requestChatLog {
                handler.post(OutgoingStatement(it, scope))
            }
            enableChatInput(true, ChatInputData())
            passStateEvent("started")
            waitAcceptance()
        }
    }

    /**
     * When the unavailability data carries a form, the branded ended message is deferred until
     * that form is completed or cancelled; otherwise the unavailability message is shown at once.
     * The event reason defaults to Unknown when none is given.
     */
    private fun chatUnavailable(unavailabilityData: UnavailabilityData?) {

        Log.d(TAG_BoldChatUIHandler, "event: chatUnavailable")

        waiting(false)
        clearChatUI()

        val isFormAttached = unavailabilityData?.chatForm != null
        val unavailableMessage = getUnavailable(unavailabilityData?.unavailableReason?.name)

        chatDelegate?.notify(Notification("on_chat_end"))
        if (unavailabilityData != null && isFormAttached)
            presentForm(unavailabilityData) {
                injectSystemMessage(getBranding("api#chat#ended"))
            }
        else {
            injectSystemMessage(unavailableMessage)
        }

        passEvent(UnavailableEvent(isFormAttached,
            (unavailabilityData?.unavailableReason ?: UnavailableReason.Unknown).name,
            scope,
            unavailableMessage))
    }

    /**
     * The queue bar and typing indicator are removed here since the base clearing routine is not
     * shown to handle them.
     */
    override fun clearChatUI() {
        setQueueEnable(false)
        chatDelegate?.removeCmp("liveTypingCmp", false)
        super.clearChatUI()
    }

    /**
     * The ended message is shown only when no form is pending, and a reported error also clears
     * earlier elements. An App ending reason or a missing post-chat form finishes the chat as
     * "ended" straight away; otherwise the state becomes "ending" and the post-chat form is
     * offered, its completion or cancellation later leading to "ended".
     */
    private fun chatEnding(postChatData: PostChatData?) {

        Log.d(TAG_BoldChatUIHandler, "event: chatEnding")

        waiting(false)
        uploader?.stop()
        clearChatUI()

        val (endingMessage, hasError) = getEndedMessage(postChatData?.endedReason)
        if (endingMessage != null && formListener == null) {
            injectSystemMessage(endingMessage)
        }
        if (hasError) {
            cleanPrevious()
        }
        if (postChatData?.endedReason == EndedReason.App || postChatData?.chatForm == null) {
            handleState(StateEvent("ended"))
        } else {
            passStateEvent("ending")
            presentForm(postChatData)
        }
    }

    private fun operatorTyping(isTyping: Boolean) {

        Log.d("bold", "event: operatorTyping")

        if (isTyping)
            chatDelegate?.updateCmp("liveTypingCmp", null)
        else
            chatDelegate?.removeCmp("liveTypingCmp")

    }

    /**
     * Only an idle uploads strip is removed; other component events are ignored.
     */
    private fun handleCmpEvent(event: CmpEvent?) {
        event ?: return

        if (event.cmpType == "uploadsCmp" &&
            event.state == "idle") {
            chatDelegate?.removeCmp("uploadsCmp")
            uploadsStripEnabled = false
        }
    }

    private fun handleUploadResults(result: UploadResult,
                                    uploadCompletion: ((UploadResult) -> Unit)? = null) {
        // Runs on the main thread. result.data must be a non-null FileUploadInfo in both branches.
        // On error, handleUploadError sets the message and calls the completion before the failure
        // notification; on success the uploaded file is shown as a chat element and then the
        // completion runs.
        context.runMain {

            result.error?.also {

                handleUploadError(it, result, uploadCompletion)

                chatDelegate?.notify(UploadNotification("upload_failed", result.data!! as FileUploadInfo))

                return@runMain
            }

            chatDelegate?.notify(UploadNotification("upload_end", result.data!! as FileUploadInfo))

            (result.data as FileUploadInfo?)?.let { info ->
                injectElement(UploadChatStatement(info, scope))
            }

            uploadCompletion?.invoke(result)
        }

    }

    /**
     * Progress 0 marks the start of an upload: the uploads strip is shown and "upload_start" is
     * sent; any other value becomes a progress notification. Both go to the delegate and the
     * listener.
     */
    private fun handleProgressEvent(uploadInfo: FileUploadInfo, progress: Int) {

        Log.d("uploader", "${uploadInfo.name}: upload progress $progress%")

        context.runMain {
            Log.d(TAG_BoldChatUIHandler, "got progress event $progress, active uploads = ${uploader?.activeUploads()}")

            val notification = if (progress == 0) {

                if (!uploadsStripEnabled) chatDelegate?.updateCmp("uploadsCmp", null)


                UploadNotification("upload_start", uploadInfo)
            } else {
                ProgressNotification(uploadInfo, progress)
            }

            chatDelegate?.notify(notification)
            listener?.handleEvent("notification", NotificationEvent(notification))
        }
    }


    private fun handleUploadEvent(uploadEvent: UploadEvent?) {

        // A null event, or a progress event with no file info, is ignored.
        when (uploadEvent?.desc ?: return) {
            "progress" -> {
                val fileInfo = uploadEvent.fileUploadInfo ?: return
                handleProgressEvent(fileInfo, uploadEvent.progress.toInt())
            }

            "results" -> uploadEvent.results?.also {
                handleUploadResults(it)
            }
        }

    }

    /**
     * A "Canceled" reason leaves the description unchanged; "413" uses the oversize branding key
     * and any other reason the general one. For a file named photo.jpg the description becomes
     * "photo.jpg: " followed by the branded or default text. The completion is called in every
     * case.
     */
    internal fun handleUploadError(
        error: NRError, results: UploadResult,
        uploadCompletion: ((UploadResult) -> Unit)? = null
    ) {

        Log.i("uploader", "got upload error: $this")

        val (brandingKey, defaultMessage) = when (error.reason) {
            "Canceled" -> {
                Log.w(TAG_BoldChatUIHandler, "uploading ${(results.data as FileUploadInfo?)?.name ?: ""} was canceled")
                null to null
            }
            "413" -> "custom#common#chat_window#send_file_error_message_oversize" to R.string.upload_failure_size_exceeds_limit
            else -> "custom#common#chat_window#send_file_error_message" to R.string.upload_failure_general
        }

        if (brandingKey != null && defaultMessage != null) {
            error.description = StringBuilder().apply {
                (results.data as FileUploadInfo?)?.name?.let { append("$it: ") }
                append(handler.getBranding(brandingKey, getString(defaultMessage)))
            }.toString()
        }
        uploadCompletion?.invoke(results)

    }

    /**
     * Input is configured only when enabling with data: speech recognition voice settings, upload
     * per the file upload feature, no autocomplete, typing monitoring on, and sending through post
     * in BoldScope. The idle hint prefers the one stored earlier over the branded send-message
     * text.
     */
    override fun enableChatInput(enable: Boolean, cmpData: ChatInputData?) {

        if (enable && cmpData != null) {

            cmpData.apply {

                voiceSettings = configureVoiceSettings(VoiceSupport.SpeechRecognition)
                uploadEnabled = isEnabled("file_upload_ftr")
                autocompleteEnabled = false
                typingMonitoringEnabled = true
                inputHints.idleHint = stateStorage.get<String>("inputHint") ?: getBranding("api#chat#send_message")
                onSend = {
                    post(OutgoingStatement(it.toString(), StatementScope.BoldScope))
                }
                inputEnabled = true
            }
        }

        super.enableChatInput(enable, cmpData)
        // Storing the final idle hint makes the same hint come back on the next enable.
        cmpData?.inputHints?.idleHint?.run { stateStorage.add("inputHint", this) }
    }
    //endregion

    class FormCompletion(
        uiHandler: BoldChatUIHandler,
        private val formData: FormData?,
        private val postBlock: (() -> Unit)? = null
    ) :
        FormListener {
        /**
         * A weak reference keeps a pending form callback from holding the UI handler alive; once
         * it is collected, every callback does nothing.
         */
        private var wHandler: WeakReference<BoldChatUIHandler> = uiHandler.weakRef()

        /**
         * A result is submitted; a completion with no result means the listener did not show the
         * form, so the built-in form fragment is shown with the same deferred block.
         */
        override fun onComplete(result: Form?) {
            result?.let {
                wHandler.get()?.onFormResult(it, postBlock)
                return
            }

            formData?.run {
                wHandler.get()?.showChatForm(this, postBlock)
            }
        }

        override fun onCancel(formType: String?) {
            wHandler.get()?.handleFormCancellation(formType, postBlock)
        }
    }

    companion object {
        const val TAG_BoldChatUIHandler = "BoldChatUIHandler"
    }

    init {
        // Runs after the property initializers above it, since Kotlin runs initializers and init
        // blocks in textual order; the getters that use handler are only safe after this.
        handler = BoldChatHandler(_context, account).also { it.setListener(this) }
    }
}
