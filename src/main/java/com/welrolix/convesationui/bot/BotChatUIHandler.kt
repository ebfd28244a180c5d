/*
 * Runs the bot-mode chat screen by turning typed input, taps and engine events into chat elements,
 * server requests and tracking events. User input enters through post(), which shows the statement
 * locally and then either hands it to a pending instant-feedback flow or sends it through
 * botChatHandler. The init block registers this class as botChatHandler's listener, so engine
 * callbacks come back through handleEvent and are routed by name to status, error, state and
 * message handlers. State shared across calls is botChatHandler, the optional
 * feedbackUIController, chatStarted and the one-shot onFirstLoad. startChat must run before
 * feedback can work, because it creates the feedback controller.
 */
package com.welrolix.convesationui.bot

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.net.Uri
import android.text.Html
import android.util.Log

import com.integration.core.ErrorEvent
import com.integration.core.IncomingElementEvent
import com.integration.core.MessageEvent
import com.integration.core.StateEvent
import com.integration.core.StatusEvent
import com.integration.core.UserEvent
import com.welrolix.convesationui.fragments.ArticleFragment
import com.welrolix.convesationui.fragments.ArticleViewModel
import com.welrolix.convesationui.fragments.WebViewFragment
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.QuickOptionsElement
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.convesationui.structure.handlers.FeedbackElementHandler
import com.welrolix.convesationui.structure.providers.AutocompleteBot
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.providers.BotUiProvider
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotEventParams
import com.welrolix.nanoengine.bot.BotQueryEventParams
import com.welrolix.nanoengine.bot.WelrolixAPI.ApiFactory
import com.welrolix.nanoengine.model.ChatChannel
import com.welrolix.nanoengine.model.NRChannel
import com.welrolix.nanoengine.model.PhoneChannel
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.ArticleRequest
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.nanoengine.model.conversation.statement.PostbackRequest
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.EventTrackerHandler
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements FeedbackElementHandler itself, and the feedback controller's elementHandler delegates
 * back to this instance, so feedback elements reach the same chat view.
 */
class BotChatUIHandler(context: Context, account: BotAccount) : BaseChatUIHandler(context), FeedbackElementHandler {

    /**
     * Assigned in init after botChatHandler exists. handleOpenArticle uses it to forward post
     * requests from the article view model to the server.
     */
    private val postRequest: (StatementRequest, OnDataResponse<*>) -> Unit

    /**
     * Reads straight from botChatHandler. It is null until setConfigurationProvider stores a
     * ChatConfigurationProvider, and any other provider type is stored as null.
     */
    override val configurationProvider: ConfigurationProvider?
        get() = botChatHandler.configurationProvider

    /**
     * Backed by trackingDispatcher, which keeps the tracker on botChatHandler, so both classes
     * share one tracker.
     */
    override var eventTracker: EventTrackerHandler?
        get() = trackingDispatcher.eventTracker
        set(value) {
            trackingDispatcher.eventTracker = value
        }

    override fun isLiveChat(): Boolean = false

    /**
     * Built on first use from inputCmpData, after init has set botChatHandler. Every ChatInputData
     * built later shares this one instance.
     */
    private val autocompleteProvider by lazy {
        AutocompleteProvider(
            source = AutocompleteBot(botChatHandler.account)
        )
    }

    override val scope: StatementScope
        get() = StatementScope.NanoBotScope

    /**
     * Set in init, so every member after construction can use it without an initialization check.
     */
    private lateinit var botChatHandler: BotChatHandler
    /**
     * Must be assigned from outside before an article is opened. handleOpenArticle reads it
     * without a check, so an unset value throws UninitializedPropertyAccessException.
     */
    internal lateinit var uiProvider: BotUiProvider

    /**
     * Null when the "InstantFeedback" feature is off, before startChat and after destruct, so
     * every use is null-safe.
     */
    private var feedbackUIController: InstantFeedbackController? = null
    /**
     * Holds a deferred welcome-message call when the chat window loads before the bot is active.
     * The "started" state runs it once and then clears it.
     */
    private var onFirstLoad: (() -> Unit)? = null

    private val trackingDispatcher = BotTrackingDispatcher()

    /**
     * Evaluated on every read, so each new inputCmpData call picks up the current configuration.
     */
    private val autocompleteConfigEnabled: Boolean
        get() = isEnabled("Autocomplete")

    override val isActive: Boolean
        get() = botChatHandler.isActive

    /**
     * The listener is registered before anything else can start the chat, so no engine event is
     * missed. The postRequest lambda captures botChatHandler and is set after it.
     */
    init {
        botChatHandler = BotChatHandler(account).also {
            it.setListener(this)
            account.prepareTokenId(it.getUserToken)
        }

        postRequest = { request, callback ->
            botChatHandler.postRequest(request, callback)
        }
    }

    /**
     * chatStarted is checked on network reconnect to decide whether to restart the bot. The
     * feedback controller is created before the bot chat starts, and a second call reuses the
     * existing controller. accountInfo reaches only the superclass.
     */
    override fun startChat(accountInfo: AccountInfo?) {
        super.startChat(accountInfo)

        chatStarted = true

        initInstantFeedbackController()
        botChatHandler.startChat(null)
    }

    /**
     * Clearing chatStarted keeps a later network reconnect from restarting the bot.
     */
    override fun endChat(forceClose: Boolean) {
        chatStarted = false
        botChatHandler.endChat()
    }

    /**
     * Every statement except an ArticleRequest is first shown locally after the previous element
     * is cleared. An ArticleRequest skips that display and the blank check and goes straight to
     * feedback or the server. Statements with the incoming or system-message element type stop
     * after display.
     */
    override fun post(message: ChatStatement) {

        message.setScope(scope)

        val statement = if (message is ArticleRequest) null else message

        if (statement != null) {
            val chatElement = ChatElementFactory.create(statement)

            cleanPrevious()
            injectElement(chatElement)

            when (chatElement.elementType()) {
                // Incoming and system-message elements are shown locally but return here, so they
                // never reach the feedback controller or the server.
                ChatElement.IncomingElement, ChatElement.SystemMessageElement -> return

                else -> {
                    // Example: content "   " is blank, so the element already on screen is marked
                    // with status -1 and nothing is sent.
                    if (chatElement.content.isBlank()) {
                        updateStatus(chatElement, -1)
                        Log.w(TAG_BotChatUIHandler, "posted message text is empty, request will not be passed to server.")
                        return
                    } else {
                        trackingDispatcher.trackFirstQuery(from = "typed message")
                    }
                }
            }
        }

        // a pending instant feedback consumes the posted message
        feedbackUIController?.takeIf { it.isPending() }?.run {
            // The pending feedback takes the message instead of the server, and autocomplete,
            // which handleFeedback turned off for the "alertPending" case, is turned back on.
            submit(message)
            enableAutocomplete()
            return
        }

        // When feedback is not pending, it is stopped before the message goes to the server, so it
        // cannot take a later message.
        feedbackUIController?.also { stopFeedback(it) }
        botChatHandler.post(message)
    }

    override fun destruct() {
        super.destruct()

        Log.d(TAG_BotChatUIHandler, ":destruct")
        feedbackUIController?.clear()
        feedbackUIController = null

        botChatHandler.destruct()
    }

    /**
     * Builds a fresh input configuration on each call. The first window load passes false so input
     * stays off until the welcome flow re-enables it. onSend wraps the typed data in an
     * OutgoingStatement tagged with the input's source name.
     */
    private fun inputCmpData(enableInput: Boolean = true) = ChatInputData().apply {
        autocompleteProvider = this@BotChatUIHandler.autocompleteProvider
        autocompleteEnabled = autocompleteConfigEnabled

        inputHints.idleHint = botChatHandler.configurationProvider?.getTextInputHint()
        voiceSettings = configureVoiceSettings(VoiceSupport.HandsFree)
        uploadEnabled = false
        onSend = { data -> post(OutgoingStatement(data.toString(), scope, inputSource.name)) }
        typingMonitoringEnabled = false
        inputEnabled = enableInput
    }

    /**
     * Input stays enabled in every case. Autocomplete is on only when both the argument and the
     * configuration allow it, so enable=false always turns it off.
     */
    private fun enableAutocomplete(enable: Boolean = true) =
            super.enableChatInput(true, inputCmpData().apply {
                autocompleteEnabled = enable && autocompleteConfigEnabled
            })

    /**
     * Goes through post(), which sends an ArticleRequest without showing a local element.
     */
    private fun postArticleRequest(articleId: Long) {

        post(ArticleRequest(articleId))
    }

    /**
     * Falls back to the id itself when there is no context or the lookup gives null. Example: with
     * a null context, provide("abc") returns "abc".
     */
    override fun provide(id: String, vararg formatArgs: String): String {
        return context?.getStringResource(id, *formatArgs) ?: id
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    fun setEntitiesProvider(provider: EntitiesProvider?): BotChatUIHandler {

        botChatHandler.setEntitiesProvider(provider)

        return this
    }

    /**
     * The returned listener's onComplete must run after the configuration loads, so feedback
     * settings follow the new configuration.
     */
    override fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded? {
        botChatHandler.configurationProvider = provider as? ChatConfigurationProvider
        return ConfigurationUpdateListener()
    }

    /**
     * Creates the controller only when the feature is enabled and no controller exists yet. Its
     * request, registration and lookup callbacks all go to botChatHandler.
     */
    private fun initInstantFeedbackController() {
        if (botChatHandler.isEnabled("InstantFeedback")) {
            Log.i(TAG_BotChatUIHandler, "Instantiating feedbackUIController!")
            if (feedbackUIController == null) {
                feedbackUIController = InstantFeedbackController(botChatHandler.getFeedbackConfig(), botChatHandler.account).apply {
                    postRequest = { request, callback -> botChatHandler.postRequest(request, callback) }

                    registerFeedback = { articleId, feedbackType ->
                        botChatHandler.registerFeedback(articleId, feedbackType)
                    }

                    getRegisteredFeedback = { articleId ->
                        botChatHandler.getRegisteredFeedback(articleId)
                    }

                    // Delegates FeedbackElementHandler to this class but overrides four methods.
                    // removeElements goes straight to chatDelegate, and the rest call this class's
                    // own element and status methods.
                    elementHandler = object : FeedbackElementHandler by this@BotChatUIHandler {
                        override fun removeElements(predicate: (ChatElement) -> Boolean) {
                            chatDelegate?.removeElements(predicate)
                        }

                        override fun injectElement(element: ChatElement) {
                            this@BotChatUIHandler.injectElement(element)
                        }

                        override fun updateElement(id: String, chatElement: ChatElement?) {
                            this@BotChatUIHandler.updateElement(id, chatElement)
                        }

                        override fun updateStatus(chatElement: ContentChatElement, status: Int) {
                            this@BotChatUIHandler.updateStatus(chatElement, status)
                        }
                    }

                    // A null argument means the feedback post succeeded and clears the previous
                    // element. Any other value is wrapped in an ErrorEvent and forwarded to the
                    // listener through handleErrorEvent.
                    onFeedbackResult = {
                        val outcome = it?.let { "failed $it" } ?: "success"
                        Log.i("feedback", ">> feedback post $outcome")
                        if (it == null) {
                            cleanPrevious()
                        } else
                            handleErrorEvent(ErrorEvent(it))
                    }
                }
            }
        } else
            Log.i(TAG_BotChatUIHandler, "Instant feedback is disabled")
    }

    /**
     * Reports with the article id and statement currently traced on botChatHandler, so the report
     * follows the latest exchange.
     */
    internal fun reportChanneling(reportType: String, apiName: String?) {
        botChatHandler.report(reportType, botChatHandler.tracedArticleId, apiName, botChatHandler.tracedStatement)
    }

    override fun isEnabled(featureName: String): Boolean = botChatHandler.isEnabled(featureName)

    /**
     * The "user_action", "error" and "message" branches cast with as and throw on a mismatched
     * event type. The "statement_status" and "state" branches use safe casts and ignore
     * mismatches.
     */
    override fun handleEvent(name: String, event: Event) {
        Log.d(TAG_BotChatUIHandler, "handleEvent: $name")
        when (name) {
            "statement_status" -> (event as? StatusEvent)?.also { updateStatus(it.statement, it.status) }
            "user_action" -> handleUserAction(event as UserEvent)
            "data" -> { listener?.handleEvent("data", event) }
            "error" -> handleErrorEvent(event as ErrorEvent)
            "state" -> handleState(event as? StateEvent)
            "message" -> handleMessageEvent(event as MessageEvent)
            else -> super.handleEvent(name, event)
        }

        // Runs after every branch, including names passed to the superclass, so an event's
        // follow-up action always fires once it is handled.
        event.postEvent?.invoke()
    }

    /**
     * For "statement_error", the failed statement is taken from the event data, or from the data
     * inside an NRError, and marked with status -1 through runMain. The error is forwarded to the
     * listener whatever its code.
     */
    private fun handleErrorEvent(event: ErrorEvent) {
        when (event.code) {
            "statement_error" -> runMain(event) {
                ((it.data as? ChatStatement) ?: (it.data as? NRError)?.data as? ChatStatement)
                ?.also {request ->
                    updateStatus(request, -1)
                }
            }

            else -> {}
        }
        listener?.handleEvent("error", event)
    }

    /**
     * Only StatementResponse messages are handled, and any other message type is ignored. The
     * request that produced the response is marked with status 1.
     */
    private fun handleMessageEvent(event: MessageEvent) {

        (event.message as? StatementResponse)?.also { response ->
            trackingDispatcher.trackResponse(response)

            response.statementRequest?.also {request ->
                updateStatus(request, 1)

                (request as? PostbackRequest)?.also {
                    // Example: postbackArticleId 42 sets response.articleId to 42. When it is 0
                    // and the postback text is "Billing", response.statement becomes "Billing".
                    if (it.postbackArticleId != 0L)
                        response.articleId = it.postbackArticleId
                    else it.text?.takeIf { text -> text.isNotBlank() }?.also { text -> response.statement = text }
                }
                // getTextStart is given the whole response, and its result is used only for this
                // log line.
                Log.i("feedback", "got response with id ${response.articleId}, ${getTextStart(response)}")
            }

            // escalation action 4 starts a push chat
            response.takeIf { it.articleMeta?.chatEscalationAction == 4 }?.also {
                // Either branch calls injectResponse exactly once, because also returns its
                // non-null receiver and so the elvis fallback runs only when the escalation check
                // fails.
                injectResponse(it)

                // findFirstChannel(3) picks the first channel of that type. The log after the
                // elvis runs only when none is found.
                it.optionsHandler.findFirstChannel(3)?.also { channel ->
                    Log.d("PushChat", "pushchat channel was found. activating chat channel ${channel.name}")
                    handleChannel(channel, it)
                } ?: Log.d("PushChat", "No chat channel for high Value PushChat article ${it.articleId}")
            } ?: injectResponse(response)
        }
    }

    /**
     * Order matters here. The previous element is cleared, the response is shown, feedback is
     * attached when the response allows it, and the quick options come last so they appear under
     * both.
     */
    private fun injectResponse(statementResponse: StatementResponse) {
        cleanPrevious()
        injectElement(statementResponse)

        if (statementResponse.feedbackEnabled) {
            feedbackUIController?.handleMessage(statementResponse, context)
        }

        injectOptions(statementResponse)
    }

    /**
     * Quick options get their own element only when the response has no inline options. Otherwise
     * nothing extra is added here.
     */
    private fun injectOptions(statementResponse: StatementResponse) {
        statementResponse.optionsHandler.also {
            (if (it.hasQuickOptions() && !it.hasInlineOptions()) it else null)?.also { _ ->
                injectElement(QuickOptionsElement(statementResponse.optionsHandler.quickOptions, statementResponse))
            }
        }
    }

    /**
     * A null event is ignored. For "network_connection", event.data must be a Boolean or the cast
     * throws.
     */
    override fun handleState(event: StateEvent?) {
        if (event == null) return

        when (event.state) {
            "started" -> {
                listener?.handleEvent("state", event)
                // The deferred welcome message runs only once the bot reports "started", and it is
                // cleared so later "started" events do not repeat it.
                onFirstLoad?.also {
                    it()
                    onFirstLoad = null
                }
            }

            "network_connection" -> {
                if (event.data as Boolean) {
                    // Reconnect restarts the bot only if startChat ran, endChat has not run since,
                    // and the bot is not already active.
                    if (chatStarted && !botChatHandler.isActive)
                        botChatHandler.startChat(null)
                }
            }

            "paused", "ended", "resumed", "context_attached_to_chat_window" -> super.handleState(event)

            "chat_window_loaded" -> onChatUILoaded(event)

            else -> listener?.handleEvent("state", event)
        }
    }

    /**
     * Missing or non-Boolean data counts as not a first load. On a first load input starts
     * disabled, and the welcome message runs now if the bot is active or is deferred to the
     * "started" state.
     */
    private fun onChatUILoaded(event: StateEvent) {
        val isFirstLoad = event.data as? Boolean ?: false

        enableChatInput(cmpData = inputCmpData(!isFirstLoad))
        if (isFirstLoad) {
            if (botChatHandler.isActive) injectWelcomeMessage()
            else onFirstLoad = this::injectWelcomeMessage
        }
    }

    /**
     * Input stays visible while paused, but autocomplete is off and onSend is null, so typed
     * messages go nowhere until onResume restores the full input.
     */
    override fun onPause() {
        super.onPause()

        Log.d(TAG_BotChatUIHandler, "Bot handler is paused")

        botChatHandler.onPause()
        super.enableChatInput(true, inputCmpData().apply {
            autocompleteEnabled = false
            onSend = null
        })
    }

    override fun onResume() {
        super.onResume()

        Log.d(TAG_BotChatUIHandler, "Bot handler resuming")

        botChatHandler.onResume()
        enableChatInput(cmpData = inputCmpData())
    }

    /**
     * Element taps stop any in-progress feedback before being routed. For "open_article", the
     * statement is cast to StatementResponse, and that cast throws for any other statement type.
     */
    override fun handleUserAction(event: UserEvent) {
        super.handleUserAction(event)

        if (event is IncomingElementEvent) {

            clearInProgressFeedback(event)
            when(event.action) {

                "option_selection",
                "quick_option_selection" -> handleUserOptionSelectionAction(event)

                "open_article" -> handleOpenArticle(event.statement as StatementResponse)

                "link_clicked" -> handleUserActionLink(event)
            }
        } else {

            // Typing events are only logged and leave feedback running. Every other action stops
            // in-progress feedback first.
            when (event.action) {
                "userTyping" -> {
                    Log.v("userTyping", ">> user typing event : ${event.data}")
                }

                else -> {
                    clearInProgressFeedback(event)
                    when (event.action) {

                        "feedback" -> (event.data as? StatementOption)?.also {
                            handleFeedback(it)
                        }

                        "link_clicked" -> handleUserActionLink(event)

                        "linked_article" -> {
                            // A String id is parsed with toLong, so "123" becomes 123L and
                            // non-numeric text throws NumberFormatException.
                            val articleId = when (event.data) {

                                is String -> (event.data as String).toLong()
                                is Long -> event.data as Long
                                else -> {
                                    Log.e(TAG_BotChatUIHandler, "article id in userEvent.data has unsupported type")
                                    0L
                                }
                            }

                            postArticleRequest(articleId)
                        }

                        "file_upload" -> {
                            listener?.handleEvent(event.type, event)
                        }
                    }
                }
            }
        }
    }

    private fun handleUserActionLink(userEvent: Event) {
        Uri.parse(userEvent.data as String)?.also { uri ->

            when (uri.scheme) {
                "nanoreplinkid" -> uri.authority?.also {
                    postArticleRequest(java.lang.Long.parseLong(it))
                } ?: Log.w(TAG_BotChatUIHandler, "got linkedArticle but article id is null")

                else -> listener?.handleEvent(userEvent.type, userEvent)
            }
        }
    }

    /**
     * Feedback actions and "feedback_state" quick options belong to the running feedback flow, so
     * they keep it alive. Every other event stops it.
     */
    private fun clearInProgressFeedback(userEvent: Event) {
        feedbackUIController?.also { controller ->

            val isFeedbackEvent = (userEvent as? UserEvent)?.action == "feedback"
                    || (userEvent.data as? QuickOption)?.type == "feedback_state"

            if (!isFeedbackEvent) stopFeedback(controller)
        }
    }

    /**
     * Autocomplete is re-enabled only when stop() returns true.
     */
    private fun stopFeedback(controller: InstantFeedbackController) {
        if (controller.stop()) {
            enableAutocomplete()
        }
    }

    /**
     * QuickOption data is checked first. Data that is neither a QuickOption nor an NRChannel is
     * ignored.
     */
    private fun handleUserOptionSelectionAction(event: IncomingElementEvent) {
        if (event.data is QuickOption) {
            onQuickOptionSelection(event.data as QuickOption, event.statement, event.action)
        } else if (event.data is NRChannel) {
            handleChannel(event.data as NRChannel, event.statement)
        }
    }

    /**
     * The "welcome" type is tracked as "faq", and every other type, unknown ones included, is
     * tracked as "quickOption". "postback" and "welcome" cast the statement to StatementResponse,
     * and that cast throws for other statement types.
     */
    private fun onQuickOptionSelection(quickOption: QuickOption, statement: ChatStatement?, action: String) {
        when (quickOption.type) {
            "feedback_state" -> (quickOption as? StatementOption)?.also { handleFeedback(it) }
            "url" -> handleUrlQuickOption(quickOption, action)
            "postback" -> handlePostback(quickOption, statement as StatementResponse)
            "welcome" -> {
                // A non-blank postback goes through handlePostback. A null or blank postback falls
                // back to posting the option's text, because handlePostback returns Unit, which is
                // non-null.
                quickOption.postback?.takeIf { it.isNotBlank() }
                        ?.let { handlePostback(quickOption, statement as StatementResponse) }
                        ?: post(OutgoingStatement(quickOption.text))

                trackingDispatcher.trackFirstQuery(from = "faq")
            }
            "clickToCall" ->
                handlePhoneNumber(quickOption.phoneNumber, quickOption.getData("postback"))
        }

        if (quickOption.type != "welcome")
            trackingDispatcher.trackFirstQuery(from = "quickOption")

    }

    /**
     * Acts only on FeedbackEvent values attached to a StatementResponse. "alertPending" turns
     * autocomplete off until post() or stopFeedback turns it back on.
     */
    private fun handleFeedback(option: StatementOption) {
        if (feedbackUIController != null)
            (option.value as? FeedbackEvent)?.also { event ->
                (option.statement as? StatementResponse)?.also { response ->

                    Log.d("feedback", "BotChatUIHandler:handleFeedback: passing feedback event for statement ${response.articleId}")

                    feedbackUIController!!.handleFeedbackAction(response, event)

                    if (event.type == "alertPending") {

                        enableAutocomplete(false)
                    }
                }
            }
    }

    /**
     * Only "quick_option_selection" clears the previous element. The URL is forwarded straight to
     * the listener, so this path never handles the nanoreplinkid scheme.
     */
    private fun handleUrlQuickOption(quickOption: QuickOption?, action: String) {
        if (action == "quick_option_selection")
            cleanPrevious()

        quickOption?.url?.also {
            // Html.fromHtml decodes entities in the stored URL, e.g. "a?x=1&amp;y=2" becomes
            // "a?x=1&y=2".
            val quickOptionURL = Html.fromHtml(it).toString()
            listener?.handleEvent("user_action", UserEvent("link_clicked", quickOptionURL))
        }
    }

    /**
     * Called with the option's "postback" data or with the channel name as apiName.
     */
    private fun handlePhoneNumber(phoneNumber: String, apiName: String?) {
        trackingDispatcher.trackChannel("Phone")
        reportChanneling("5", apiName)
        listener?.handleEvent("user_action", UserEvent("phone_number_clicked", phoneNumber))
    }

    /**
     * A non-blank linkUrl is forwarded to the listener as a link. Otherwise a form URL is built
     * from the account, channel, traced article id and response text, falling back to "", and
     * shown in a web view.
     */
    private fun handleTicketChannel(channel: NRChannel, statement: ChatStatement?) {
        trackingDispatcher.trackChannel("Ticket")

        channel.linkUrl?.takeIf { it.isNotBlank() }?.let { url ->
            listener?.handleEvent("user_action", UserEvent("link_clicked", url))
        } ?: run {
            val url = ApiFactory.createFormApi(botChatHandler.account, channel, botChatHandler.tracedArticleId, (statement as? StatementResponse)?.statement ?: "")

            WebViewFragment.newInstance(url)
                    .also { fragment ->
                        val weakFragment = WeakReference(fragment)
                        // Closing the form reports the ticket channeling and removes the form.
                        fragment.setListener(object : WebViewFragment.WebFormListener by TicketWebFormListener(fragment, this@BotChatUIHandler, channel, statement) {
                            override fun onFormSubmit(url: String, isSuccess: Boolean) {
                                // A successful or failed submit with a reply URL is shown as a
                                // local element, with the channel's text, with status 1 or -1.
                                // With no URL or statement, the statement is only marked failed.
                                if (url.isNotEmpty() && statement != null) {

                                    val chatElement = LocalChatElement(statement = OutgoingStatement(channel.text, scope))
                                    chatElement.replyUrl = url
                                    chatElement.status = if (isSuccess) 1 else -1
                                    Log.i(TAG_BotChatUIHandler, ">> replyUrl ready ${chatElement.replyUrl}")

                                    injectElement(chatElement)
                                } else updateStatus(statement, -1)

                                // The form is closed by a back press only if the fragment is still
                                // alive and the context is an Activity.
                                weakFragment.get()?.also {
                                    (context as? Activity)?.run { it.onBackPressed() }
                                }
                            }
                        })
                    }.also { fragment -> chatDelegate?.showFragment(fragment, true) }
        }
    }

    /**
     * Voice is turned off first. When the statement is a StatementResponse, the chosen channel's
     * text is shown as a local element with status 1. Channel types without a branch below do
     * nothing more.
     */
    private fun handleChannel(channel: NRChannel, statement: ChatStatement?) {

        deactivateVoice()
        (statement as? StatementResponse)?.also {

            cleanPrevious()
            injectElement(LocalChatElement(statement = OutgoingStatement(channel.text, scope), status = 1))
        }

        when (channel.channelType) {
            1 -> handleTicketChannel(channel, statement)
            // The channel is cast with as, so a type-3 channel that is not a ChatChannel throws.
            3 -> handleChatChannel(channel as ChatChannel)
            5 -> (channel as PhoneChannel).phoneNumber?.also { handlePhoneNumber(it, channel.name) }
        }
    }

    /**
     * The "chat" event carries the channel to the listener. LiveAgent tracking runs only when the
     * channel names a chat provider.
     */
    private fun handleChatChannel(channel: ChatChannel) {
        reportChanneling("3", channel.name)
        channel.chatProvider?.also { trackingDispatcher.trackChannel("LiveAgent", it) }

        listener?.handleEvent("chat", Event("chat", channel))
    }

    /**
     * Needs both a view model provider and a lifecycle owner from chatDelegate. Without a view
     * model only a warning is logged. Without an owner the article still opens, but its events are
     * not observed.
     */
    private fun handleOpenArticle(statement: StatementResponse) {

        val (viewModel, lifeCycleOwner) = chatDelegate?.getViewModelProvider()?.let {
            it.first?.get(ArticleViewModel::class.java) to it.second
        } ?: (null to null)

        viewModel?.also { viewDataModel ->

            viewDataModel.articleResponse = statement
            // A non-postback request gives null, and null != 0L is true, so isArticle is false
            // only for a postback whose article id is 0.
            viewDataModel.isArticle = (statement.statementRequest as? PostbackRequest)?.postbackArticleId != 0L

            viewDataModel.botAccount = botChatHandler.account
            viewDataModel.optionsUIProvider = uiProvider.optionsUIProvider
            viewDataModel.setFeedbackData(feedbackUIController?.getFeedbackElement(statement, context), botChatHandler.getFeedbackConfig())
            viewDataModel.generateFeedbackView = { context, displayType ->
                uiProvider.feedbackUIProvider.overrideFactory.create(context, displayType)
            }

            lifeCycleOwner?.also { owner ->

                with(viewDataModel) {

                    // Old observers are removed first, so opening articles again with the same
                    // owner does not register duplicate handlers. Article events come back through
                    // handleEvent, and post requests go through postRequest.
                    onEvent.removeObservers(owner)
                    onEvent.observe(owner, Observer { internalEvent ->

                        internalEvent?.also { event ->
                            handleEvent(event.type, event)
                        }
                    })

                    onPostRequest.removeObservers(owner)
                    onPostRequest.observe(owner, Observer {
                        it?.apply { postRequest(first, second) }
                    })
                }
            }

            chatDelegate?.showFragment(ArticleFragment.create(), true,
                    arrayOf(android.R.anim.fade_in, android.R.anim.fade_out,
                            android.R.anim.fade_in, android.R.anim.fade_out))
        } ?: Log.w("articleFragment", "Data viewmodel is null, article readmore can't be opened!")

    }

    /**
     * Requires a postback or a channel. When there is a channel, it is handled instead of posting
     * a statement.
     */
    private fun handlePostback(quickOption: QuickOption, statementResponse: StatementResponse) {
        if (quickOption.postback == null && quickOption.getNRchannel() == null)
            Log.e(TAG_BotChatUIHandler, "handlePostback: postback is invalid and won't be posted.")
        else {

            // The bot's article id is updated from the option only when the postback data is not
            // "article", the response has no article id, and the option's id is non-zero.
            if (quickOption.getData("postback") != "article" && statementResponse.articleId == 0L)
                quickOption.articleId.takeIf { it != 0L }?.also { botChatHandler.updateArticleId(it) }

            quickOption.getNRchannel()?.also {
                handleChannel(it, statementResponse)

            } ?: post(StatementFactory.create(quickOption))
        }
    }

    /**
     * Picks the FeedbackElementHandler implementation explicitly for this class.
     */
    override fun removeElements(predicate: (ChatElement) -> Boolean) =
        super<FeedbackElementHandler>.removeElements(predicate)

    /**
     * Builds analytics parameter objects and hands them to trackEvent. The tracker itself is
     * stored on botChatHandler.
     */
    private inner class BotTrackingDispatcher {

        var eventTracker: EventTrackerHandler?
            get() = botChatHandler.eventTracker
            set(value) { botChatHandler.eventTracker = value }

        // Called from post(), the welcome option and other quick options on each of those calls.
        // Example: three account contexts give contextsNumber "3", and kbLanguage is set only when
        // a provider and a language code exist.
        fun trackFirstQuery(from: String) {
            trackEvent(BotEventParams("KEY - First Query to Bot Sent").apply {
                botChatHandler.account.getContexts()?.apply {
                    contextsNumber = size.toString()
                }

                botChatHandler.configurationProvider?.apply {
                    getKbLanguageCode()?.also { kbLanguage = it }
                }

                this.from = from
            })
        }

        // Input source defaults to ManuallyTyped when none is stored, and answerReadUp is "true"
        // only for Voice. Example: response text "Hello" gives answerLength "5", and a missing
        // request text gives questionLength "0".
        fun trackResponse(statement: StatementResponse) {

            trackEvent(BotQueryEventParams().apply {

                val inputSource : InputMethod = stateStorage.get("inputSource", InputMethod.ManuallyTyped)!!
                answerReadUp = (inputSource == InputMethod.Voice).toString()

                questionLength = statement.statementRequest?.text?.length?.toString() ?: "0"
                answerLength = statement.text.length.toString()

                // Counts persistent options only when inline options exist. Otherwise it is "0".
                answerCount = if (statement.optionsHandler.hasInlineOptions())
                    statement.optionsHandler.persistentOptions?.size?.toString() else "0"

                from = inputSource.trackingForm

                answerType = when {
                    statement.responseType == "carousel" -> ""
                    statement.optionsHandler.hasInlineOptions() -> "list"
                    else -> "simple"
                }

                botChatHandler.configurationProvider?.apply {
                    getKbLanguageCode()?.also { kbLanguage = it }
                }
            })
        }

        fun trackChannel(to: String, chatProvider: String? = null) {

            trackEvent(BotEventParams("KEY - Channeled").apply {
                botChatHandler.configurationProvider?.apply {
                    getKbLanguageCode()?.also { kbLanguage = it }
                }

                chatProvider?.also { this.chatProvider = it }
                this.to = to
            })
        }
    }

    /**
     * Fetches the welcome article. On success, a non-empty response is shown with its options. On
     * every path, success or error, the FAQs are injected and input is re-enabled, which undoes
     * the disabled first-load input.
     */
    private fun injectWelcomeMessage() {

        fun injectFAQs() {
            GlobalScope.launch(Dispatchers.Main) {
            }

            botChatHandler.getFAQs()?.also {
                injectElement(it)
            }

            enableChatInput(cmpData = inputCmpData())
        }

        botChatHandler.getWelcomeArticle(object : OnStatementResponse.Defaults() {

            override fun onResponse(response: StatementResponse) {

                response.error?.also { onError(it) } ?: run {

                    if (!response.isEmpty) {
                        injectElement(response)
                        injectOptions(response)
                    }

                    injectFAQs()
                }
            }

            // A response with data goes to the typed overload. A response without data becomes an
            // error, using its own error or a generic "general_error".
            override fun onResponse(response: Response<StatementResponse>) {
                response.data?.also { onResponse(it) }
                        ?: onError(response.error ?: NRError("general_error", "Empty response"))
            }

            // The error is forwarded to the listener, and the FAQs are still injected, so input is
            // re-enabled even when the fetch fails.
            override fun onError(error: NRError) {

                Log.e(TAG_BotChatUIHandler, "failed to get welcome article: $error")

                error.description = getString("R.string.failed_welcome_article_retrieval")
                listener?.handleEvent("error", ErrorEvent(error))

                injectFAQs()
            }
        })
    }

    /**
     * The result value is ignored. After the bot reloads its configuration, a missing controller
     * is created, for example when instant feedback has just been enabled, and an existing one
     * receives the new feedback configuration.
     */
    inner class ConfigurationUpdateListener : ConfigurationLoaded {

        override fun onComplete(result: DataStructure<Boolean>) {
            botChatHandler.onConfigurationUpdate()

            if (feedbackUIController == null)
                initInstantFeedbackController()
            else
                feedbackUIController?.feedbackConfiguration = botChatHandler.getFeedbackConfig()
        }
    }

    companion object {
        const val TAG_BotChatUIHandler = "BotChatUIHandler"
    }

    inner class ElementCrumbs(var timestamp: Long) {

        var optionsStamp: Long? = null
    }
}
