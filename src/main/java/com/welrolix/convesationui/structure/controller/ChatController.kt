package com.welrolix.convesationui.structure.controller

import android.content.Context
import com.integration.core.ActionRequestEvent
import com.integration.core.StateEvent
import com.integration.core.Uploader
import com.integration.core.UserEvent
import com.welrolix.convesationui.bold.BoldChatUIHandler
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.bot.BotChatUIHandler
import com.welrolix.convesationui.fragments.NRConversationFragment
import com.welrolix.convesationui.structure.FormEvent
import com.welrolix.convesationui.structure.HandoverAccount
import com.welrolix.convesationui.structure.HandoverHandler
import com.welrolix.convesationui.structure.NetworkConnectivityHandler
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.components.TTSReadAlterProvider
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.handlers.AccountInfoProvider
import com.welrolix.convesationui.structure.handlers.ChatHandler
import com.welrolix.convesationui.structure.handlers.ChatUIHandler
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.convesationui.structure.history.HistoryCallback
import com.welrolix.convesationui.structure.providers.ChatUIProvider
import com.welrolix.convesationui.structure.providers.ConfigurationsHandler
import com.welrolix.convesationui.utils.ElementMigration
import com.welrolix.convesationui.utils.HistoryMigration
import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.ChatChannel
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConversationSettings
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.EventTrackerHandler
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError

private const val TAG_ChatController = "ChatController"

/**
 * Applies each scope's default in turn; an empty map leaves the settings unchanged.
 */
internal fun ConversationSettings.mergeChatLogRequestEnalability(defaults: Map<StatementScope, Boolean>) {

    defaults.forEach { (scope, enable) -> this.enableChatLogRequest(scope, enable, false) }
}

/**
 * The start of a chat: the class a host app calls. It opens a chat for an account and hands the host the
 * conversation fragment (or the account's error), creates the chat handler by account type and wires it to
 * the fragment and the configuration, and is the one receiver of what the handlers and the fragment send:
 * forms, account updates, the bot transcript request, the escalation to a live chat, links, phone numbers,
 * upload requests, states, errors and connectivity changes.
 * The handlers and the fragment hold it weakly: the host keeps it while the chat is open.
 */
class ChatController(context: Context) : EventListener, NetworkConnectivityHandler.ConnectivityController {

    override val context: Context = context.applicationContext ?: context

    /** The host's hooks. */
    var chatEventListener: ChatEventListener? = null
    var formProvider: FormProvider? = null
    var accountProvider: AccountInfoProvider? = null
    /** Stores the chat elements as they come, and pages them back as history when a chat opens; an [ElementMigration] re-keys them first. */
    var chatElementListener: ChatElementListener? = null
        set(value) { field = value; (value as? ElementMigration)?.let { HistoryMigration.start(it) } }
    var chatUIProvider: ChatUIProvider = ChatUIProvider(context)
    /** The host's own live agent, taken for a [HandoverAccount] and for the bot's escalation when set. */
    var handoverHandler: HandoverHandler? = null
    var ttsReadAlterProvider: TTSReadAlterProvider? = null
    var entitiesProvider: EntitiesProvider? = null
    var eventTracker: EventTrackerHandler? = null
    var uploader: Uploader? = null

    /** The bot conversation, as the live agent asks for it ("fetchRecordingsRequest"). */
    private val chatRecorder: ChatRecorder = ChatRecorderImpl().apply { elementStorage = MapElementStorage() }
    private val networkHandler = NetworkConnectivityHandler()
    private val handlers = mutableListOf<ChatUIHandler>()
    private var fragment: NRConversationFragment? = null
    private var configurations = ConfigurationsHandler()

    /** The open chat's handler: the live one while a live chat runs on the bot's screen. */
    val activeHandler: ChatHandler?
        get() = handlers.lastOrNull()

    /**
     * Opens a chat for [account]: [listener] gets the conversation fragment to show, or the error of an
     * account that does not validate or that no handler takes.
     */
    fun startChat(account: AccountInfo, listener: ChatLoadedListener) {
        val error = (account as? Account)?.validate()
        val handler = if (error == null) createHandler(account) else null
        if (handler == null) {
            listener.onComplete(ChatLoadResponse(null, error ?: NRError("chat_start_error", "unsupported_account", account)))
            return
        }

        destruct()
        configurations = ConfigurationsHandler().apply {
            configurationSourceFactory = ConfigurationFactory
            UiConfigurations.FeaturesDefaults.getDefault<Map<StatementScope, Boolean>>("FetchChatLogRequest")
                ?.let { conversationSettings.mergeChatLogRequestEnalability(it) }
        }
        val fragment = NRConversationFragment.newInstance().apply {
            setChatUIProvider(chatUIProvider)
            setTTSReadAlterProvider(ttsReadAlterProvider)
            setEventListener(this@ChatController)
            chatElementListener?.let {
                setHistoryLoader(it, UiConfigurations.FeaturesDefaults.getDefault("HistoryPreLoad") as Int?)
            }
        }
        this.fragment = fragment
        networkHandler.setController(this)

        open(handler, account, fragment.setConfigurationProvider(configurations))
        listener.onComplete(ChatLoadResponse(fragment))
    }

    /** Ends the open chat; a live chat ends and the screen goes on with the bot. */
    fun endChat(forceClose: Boolean = false) {
        activeHandler?.endChat(forceClose)
    }

    /** Hands a file the host picked (after [ChatEventListener.onUploadFileRequest]) to the open chat. */
    fun uploadFile(uploadInfo: com.integration.core.FileUploadInfo, completion: ((com.integration.core.UploadResult) -> Unit)? = null) {
        activeHandler?.uploadFile(uploadInfo, completion)
    }

    /** Ends and releases every handler, the recorder and the connectivity receiver; the fragment no longer reaches them or this. */
    fun destruct() {
        handlers.removeAll(DestructAllAction)
        chatRecorder.release()
        networkHandler.clear()
        fragment?.setChatHandler(null)
        fragment?.setEventListener(null)
    }

    private fun createHandler(account: AccountInfo): ChatUIHandler? = when (account) {
        is BotAccount -> BotChatUIHandler(context, account).also {
            it.uiProvider = chatUIProvider.botUiProvider
            it.setEntitiesProvider(entitiesProvider)
            it.eventTracker = eventTracker
        }
        is BoldAccount -> BoldChatUIHandler(context, account).also { handler ->
            uploader?.let { handler.uploader = it }
            handler.eventTracker = eventTracker
        }
        is HandoverAccount -> handoverHandler
        else -> null
    }

    private fun open(handler: ChatUIHandler, account: AccountInfo, fragmentLoaded: ConfigurationLoaded?) {
        val fragment = fragment ?: return
        handlers.add(handler)
        handler.setListener(this)
        handler.setChatDelegate(fragment.chatDelegate)
        handler.setChatElementListener(if (handler.isLiveChat()) chatElementListener else BotElementsListener())
        val handlerLoaded = handler.setConfigurationProvider(configurations)
        fragment.setChatHandler(handler)

        configurations.fetchConfigurations(account, object : ConfigurationLoaded {
            override fun onComplete(result: DataStructure<Boolean>) {
                fragmentLoaded?.onComplete(result)
                handlerLoaded?.onComplete(result)
            }
        })
        handler.startChat(account)
    }

    /** The bot's "chat" channel: a live chat on the same screen, with the host's live agent where it has one. */
    private fun escalate(channel: ChatChannel) {
        if (handlers.any { it.isLiveChat() }) return
        val provider = channel.chatProvider ?: ""
        val (handler, account) = handoverHandler?.let { it to HandoverAccount(provider) }
            ?: (createHandler(BoldAccount(provider)) ?: return) to BoldAccount(provider)
        open(handler, account, null)
    }

    override fun handleEvent(name: String, event: Event) {
        when (name) {
            "data" -> when (event) {
                is FormEvent -> formProvider?.presentForm(event.formData, event.callback)
                    ?: event.callback.onComplete(null)
                else -> (event.data as? AccountInfo)?.let { accountProvider?.update(it) }
            }
            "actionRequest" -> (event as? ActionRequestEvent<*, *>)?.takeIf { it.action == "fetchRecordingsRequest" }?.let {
                @Suppress("UNCHECKED_CAST")
                chatRecorder.fetch(it.details as StorableElementParser<Any>, it.callback as? (Any) -> Unit ?: {})
            }
            "chat" -> (event.data as? ChatChannel)?.let { escalate(it) }
            "user_action" -> (event as? UserEvent)?.let { handleUserAction(it) }
            "state" -> (event as? StateEvent)?.let { handleState(it) }
            "error" -> (event.data as? NRError)?.let { chatEventListener?.onError(it) }
        }
    }

    private fun handleUserAction(event: UserEvent) {
        when (event.action) {
            "link_clicked" -> chatEventListener?.onUrlLinkSelected(event.data as String)
            "phone_number_clicked" -> chatEventListener?.onPhoneNumberSelected(event.data as String)
            "file_upload" -> chatEventListener?.onUploadFileRequest()
        }
    }

    private fun handleState(event: StateEvent) {
        when (event.state) {
            "context_attached_to_chat_window" -> {
                handlers.forEach { it.handleEvent("state", event) }
                handlers.forEach { it.handleEvent("state", StateEvent("resumed")) }
            }
            "chat_window_detached" -> handlers.forEach { it.handleEvent("state", StateEvent("paused")) }
            "started" -> event.scope?.takeIf { it == StatementScope.NanoBotScope }?.let { chatRecorder.start(it) }
            "ended" -> handlers.lastOrNull()?.takeIf { it.isLiveChat() && handlers.size > 1 }?.let {
                handlers.remove(it)
                fragment?.setChatHandler(handlers.last())
                // the bot takes its input back
                handlers.last().handleEvent("state", StateEvent("resumed"))
            }
        }
        chatEventListener?.onChatStateChanged(event)
    }

    override fun connectionChanged(isConnected: Boolean) {
        handlers.forEach { it.handleEvent("state", StateEvent("network_connection", isConnected)) }
    }

    /** The bot's elements go to the recorder, for the transcript, and to the host's listener. */
    private inner class BotElementsListener : ChatElementListener {
        private val listeners get() = listOfNotNull(chatRecorder, chatElementListener)

        override fun onReceive(item: StorableChatElement) = listeners.forEach { it.onReceive(item) }
        override fun onUpdate(id: String, item: StorableChatElement) = listeners.forEach { it.onUpdate(id, item) }
        override fun onRemove(id: String) = listeners.forEach { it.onRemove(id) }
        override fun onFetch(from: Int, direction: Int, callback: HistoryCallback?) {
            chatElementListener?.onFetch(from, direction, callback)
        }
    }
}
