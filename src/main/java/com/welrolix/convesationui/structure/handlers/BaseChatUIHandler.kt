/*
 * Provides the shared UI side of a chat handler. It routes incoming events, relays chat elements
 * and component updates to a weakly held ChatDelegate on the main thread, and mirrors storable
 * elements to an optional ChatElementListener. Voice input state builds up in inputSource and is
 * pushed through the updateTTSCmp callback, which only exists after enableTTS runs with vocToVoc
 * enabled. Inject, update and remove calls do nothing while paused, and destruct drops the
 * context, delegate and listener and clears the stored state.
 */
package com.welrolix.convesationui.structure.handlers

import android.content.Context
import android.util.Log
import com.integration.core.NotificationEvent
import com.integration.core.StateEvent
import com.integration.core.UserEvent
import com.welrolix.convesationui.bot.ChatTTSParser
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.UserInputEvent
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.elements.SystemChatElement
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.EventParams
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.Notification
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.log
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

abstract class BaseChatUIHandler(context: Context): BaseChatHandler(),
        ChatUIHandler,
        ChatElementHandler {

    /**
     * A WeakReference does not keep the Context from being garbage-collected, so the getter can
     * return null at any time and every use is null-guarded.
     */
    private var wContext: WeakReference<Context>? = weakRef(context)
    protected var context: Context?
        get() = wContext?.get()
        /**
         * Java sees this setter under the name "context"; assigning null drops the reference
         * entirely.
         */
        @JvmName("context") set(value) {
            wContext = value?.let { weakRef(it) }
        }

    private var wChatDelegate: WeakReference<ChatDelegate>? = null
    // only a delegate that can currently delegate is exposed
    var chatDelegate: ChatDelegate?
        get() = wChatDelegate?.get()?.takeIf { it.canDelegate }
        @JvmName("chatDelegate") protected set(value) {
            wChatDelegate = value?.let { weakRef(it) }
        }

    protected var elementsListener: ChatElementListener? = null

    /**
     * The enableTTS callback records "inputSource" here, and destruct clears it.
     */
    protected var stateStorage: StateStorage = StateStorage()

    private var ttsParser: ChatTTSParser = ChatTTSParser(context)
    /**
     * Stays null until enableTTS runs with vocToVoc enabled; handleActionInput and onResume only
     * invoke it when it is set.
     */
    private var updateTTSCmp: ((String, Any) -> Unit)? = null
    protected var inputSource: InputMethod = InputMethod.none
    var voiceSettings: VoiceSettings = VoiceSettings(VoiceSupport.None)

    /**
     * User events go to handleUserAction and notifications to the delegate; every other event
     * falls through to BaseChatHandler.
     */
    override fun handleEvent(name: String, event: Event) {
        when (event) {
            is UserEvent -> handleUserAction(event)
            is NotificationEvent -> chatDelegate?.run {
                notify(event.notification)
            }
            else -> super<BaseChatHandler>.handleEvent(name, event)
        }
    }

    /**
     * A null event has a null state, so it takes the else branch and reaches super.handleState as
     * null.
     */
    protected override fun handleState(event: StateEvent?) {
        when (event?.state) {
            "context_attached_to_chat_window" -> {
                (event?.data as? Context)?.let { wContext = weakRef(it) }
            }
            "ended" -> {
                // On "ended", the input component is reset to an empty ChatInputData on the main
                // thread before the event is restamped with this handler's scope and passed on.
                chatDelegate?.run { runMain { updateCmp("chatInputCmp", ChatInputData()) } }
                event?.let {
                    it.scope = scope
                    passStateEvent(it)
                }
            }
            else -> super.handleState(event)
        }
    }

    /**
     * Any user event that is not a UserInputEvent stops voice input.
     */
    protected open fun handleUserAction(event: UserEvent) {
        if (event is UserInputEvent) {
            handleActionInput(event)
        } else {
            deactivateVoice()
        }
    }

    protected fun deactivateVoice() {
        // Resets the accumulated input source before asking the delegate to stop voice.
        inputSource = InputMethod.none
        chatDelegate?.notify(Notification("voice_stop_request"))
    }

    @Deprecated("This method is deprecated", replaceWith = ReplaceWith("ChatInputViewProvider.handleActionInput(event: UserInputEvent)"), level = DeprecationLevel.WARNING)
    protected open fun handleActionTyping(event: UserInputEvent) {
        handleActionInput(event)
    }

    /**
     * A none input leaves inputSource unchanged, and any other input is combined into it with
     * InputMethod's plus operator. When the status is SourceChanged, none is reported as "Active"
     * instead of the accumulated value.
     */
    protected open fun handleActionInput(event: UserInputEvent) {
        if (event.input != InputMethod.none) {
            inputSource += event.input
        }
        updateTTSCmp?.invoke("Active", if (event.status != UserInputEvent.SourceChanged) inputSource else InputMethod.none)
    }

    private fun destructTTS() {
        chatDelegate?.removeCmp("VoiceConversation", true)
    }

    override fun setChatDelegate(delegate: ChatDelegate) {
        this.chatDelegate = delegate
    }

    override fun setChatElementListener(listener: ChatElementListener?) {
        elementsListener = listener
    }

    override fun destruct() {
        // The BaseChatHandler teardown runs first, then the voice component is removed while the
        // delegate reference is still readable, and only after that are the references cleared.
        super<BaseChatHandler>.destruct()
        destructTTS()

        stateStorage.clear()
        chatStarted = false

        wContext?.clear()
        wChatDelegate?.clear()
        elementsListener = null
    }

    override fun startChat(accountInfo: AccountInfo?) {
        passStateEvent("preparing")
    }

    override fun onResume() {
        // Re-sends the parser to the voice component on resume, but only if enableTTS has set the
        // callback.
        updateTTSCmp?.invoke("parser", ttsParser)
        super.onResume()
    }

    /**
     * With no format args, the lookup is by resource name and falls back to the name itself. With
     * args, it falls back to the name followed by the joined args, e.g. name "greet" with "x","y"
     * unresolved gives "greet: x y". With no context, the plain name is returned.
     */
    fun getString(name: String, vararg formatArgs: String): String {
        context?.let {
            return if (formatArgs.isEmpty()) (getStringResource(it, name) ?: name).toString()
            else getStringResource(it, name, *formatArgs)?:"$name: ${formatArgs.joinToString(" ")}"
        }?:return name
    }

    /**
     * Falls back to the resource id (and the format arguments) when the text can't be resolved.
     * Example: an unresolved id 42 with args "a", "b" gives "42: a b".
     */
    fun getString(resId: Int, vararg arg: String?): String {
        // Only the formatted branch has its own fallback; the no-arg branch returns whatever
        // getStringResource(resId) gives. With no context, the id text such as "42" is returned.
        return context?.let {
            if (arg.isEmpty()) it.getStringResource(resId)
            else it.getStringResource(resId, *arg) ?: "$resId: ${arg.joinToString(" ")}"
        } ?: resId.toString()
    }

    open fun trackEvent(eventParams: EventParams?) {
        // Null params are ignored, as is a missing eventTracker.
        eventParams?.let { eventTracker?.trackEvent(it) }
    }

    /**
     * Called on every enableChatInput(true), so the callback is rebuilt each time. It stores
     * "Active" values under "inputSource" in stateStorage and forwards every key/value pair to the
     * "VoiceConversation" component, then pushes the parser right away.
     */
    protected open fun enableTTS() {
        if (voiceSettings.enableVocToVoc) {
            updateTTSCmp = { key, value ->
                if (key == "Active")
                    stateStorage.add("inputSource", value)
                chatDelegate?.updateCmp("VoiceConversation", (key to value))
            }
            updateTTSCmp?.invoke("parser", ttsParser)
        }
    }

    protected fun configureVoiceSettings(desiredSupport: VoiceSupport): VoiceSettings {

        // Starts from the "VoiceSupport" feature default, or None when there is none. A cloned
        // VoiceSettings from the configuration provider replaces it when available.
        var voiceSettings = VoiceSettings(
            UiConfigurations.FeaturesDefaults.getDefault("VoiceSupport") as VoiceSupport?
                ?: VoiceSupport.None)

        (configurationProvider?.voiceSettings?.clone() as? VoiceSettings)?.let {
            voiceSettings = it
        }

        voiceSettings.run {
            // Narrows support to the desired mode only when the configured support contains it;
            // otherwise the configured value stays as it is.
            if (voiceSupport?.contains(desiredSupport) == true) {
                voiceSupport = desiredSupport
            }
        }

        // The result is both stored in the voiceSettings field and returned.
        return voiceSettings.apply { this@BaseChatUIHandler.voiceSettings = this }
    }

    /**
     * Runs on the main thread. Enabling turns on TTS before the input component is updated, and a
     * null cmpData is passed to the delegate unchanged.
     */
    protected open fun enableChatInput(enable: Boolean = true, cmpData: ChatInputData? = null) {
        runMain {
            if (enable) {
                enableTTS()
                chatDelegate?.updateCmp("chatInputCmp", cmpData)
            } else {
                chatDelegate?.removeCmp("chatInputCmp", true)
            }
        }
    }

    protected fun cleanPrevious() {
        // Removes every displayed element whose isRemovable is true.
        chatDelegate?.removeElements { chatElement ->
            chatElement.isRemovable
        }
    }

    protected fun injectSystemMessage(message: String) =
            injectElement(SystemChatElement(message, scope))

    override fun injectElement(element: ChatElement) {
        injectElement(element, false)
    }

    /**
     * With offline true, the element is only stored: the delegate is skipped but the listener
     * still receives it. Inline options are persisted on both paths, and paused drops the element
     * completely.
     */
    private fun injectElement(element: ChatElement, offline: Boolean) {
        if (paused) return
        runMain {
            (element as? OptionsChatElement)?.persistInlineOptions()
            if (!offline) {
                Log.d(TAG_BaseChatUIHandler, ":injectElement: handler:${this::class.java.simpleName} injecting ${log(element.content)}")
                chatDelegate?.injectElement(element)
            }
            elementsListener?.apply {
                (element as? StorableChatElement)?.let {
                    // The listener only sees StorableChatElements whose isStorageReady is true.
                    if (it.isStorageReady) {
                        Log.d(TAG_BaseChatUIHandler, ":injectElement: passing element to listener ${log(element.content)}")
                        onReceive(it)
                    }
                }
            }
        }
    }

    @Deprecated("timestamp -> id")
    protected fun updateStatus(content: String, timestamp: Long, status: Int) {
        // Wraps the content in a LocalChatElement and routes it through
        // updateStatus(ContentChatElement, Int), which updates by the element's id rather than by
        // the timestamp.
        updateStatus(LocalChatElement(statement = OutgoingStatement(content, timestamp, scope), status = status), status)
    }

    protected fun updateStatus(id: String, content: String, timestamp: Long, status: Int) {
        // Sets the statement's sId to the given id before updating the element keyed by that id.
        updateElement(id, LocalChatElement(statement = OutgoingStatement(content, timestamp, scope).apply {
            sId = id
        }, status = status))
    }

    override fun updateStatus(chatElement: ContentChatElement, status: Int) {
        // Mutates the passed element's status in place, then updates it by its own id.
        updateElement(chatElement.id, chatElement.apply { this.status = status })
    }

    @Deprecated("timestamp -> id")
    override fun updateElement(timestamp: Long, chatElement: ChatElement?) {
        if (paused) return
        runMain {
            Log.v(TAG_BaseChatUIHandler, "updateElement: $chatElement")
            // The delegate is keyed by the timestamp argument, while the listener below gets the
            // element's own timestamp.
            chatDelegate?.updateElement(timestamp, chatElement)

            elementsListener?.apply {
                (chatElement as? StorableChatElement)?.let {
                    if (it.isStorageReady) {
                        onUpdate(it.timestamp, it)
                    }
                }
            }
        }
    }

    override fun updateElement(id: String, chatElement: ChatElement?) {
        if (paused) return
        runMain {
            Log.v(TAG_BaseChatUIHandler, "updateElement: $chatElement")
            // The delegate uses the id argument, while the listener below gets the element's own
            // id.
            chatDelegate?.updateElement(id, chatElement)

            elementsListener?.apply {
                (chatElement as? StorableChatElement)?.let {
                    if (it.isStorageReady) {
                        onUpdate(it.id, it)
                    }
                }
            }
        }
    }

    @Deprecated("timestamp -> id")
    protected fun updateElement(timestamp: Long, statement: ChatStatement? = null) {
        // A null statement produces an update with a null element.
        updateElement(timestamp, statement?.let { ChatElementFactory.create(it) })
    }

    protected fun updateElement(id: String, statement: ChatStatement? = null) {
        updateElement(id, statement?.let { ChatElementFactory.create(it) })
    }

    @Deprecated("timestamp -> id")
    protected fun removeElement(timestamp: Long) {
        // The listener is told of the removal for any element, because only the key is known here.
        if (!paused) {
            runMain {
                chatDelegate?.removeElement(timestamp)
                elementsListener?.onRemove(timestamp)
            }
        }
    }

    protected fun removeElement(id: String) {
        if (!paused) {
            runMain {
                chatDelegate?.removeElement(id)
                elementsListener?.onRemove(id)
            }
        }
    }

    /**
     * Store-only injection: the element reaches the listener but is never shown through the
     * delegate.
     */
    override fun storeElement(element: ChatElement) = injectElement(element, true)

    companion object {
        const val TAG_BaseChatUIHandler = "BaseChatUIHandler"
    }
}
