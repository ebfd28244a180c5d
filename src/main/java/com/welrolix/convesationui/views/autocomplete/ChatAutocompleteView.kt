/*
 * Drives a chat text-input bar whose state (None, Idle, Send, Speech, Readout) follows typing,
 * speech-recognition callbacks and engine notifications. Every state change goes through
 * applyState, which always forwards the state to the pluggable send controller and only
 * reconfigures the text field when the state actually changes. update() is the entry point: it
 * resets speech, rebuilds per-state hints, creates or reuses a send controller from the factory,
 * and wires the send and typing callbacks. Input start and end are reported to inputListener in
 * pairs, guarded by the inputStarted flag.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.AppCompatImageView
import android.text.Editable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.InputCmpState
import com.welrolix.convesationui.structure.providers.InputControlersHandler
import com.welrolix.convesationui.structure.providers.ReadoutInputControlersHandler
import com.welrolix.convesationui.structure.providers.SendCmpUIProvider
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.nanoengine.model.conversation.statement.UserInput
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.visibility

import kotlin.properties.Delegates

class ChatAutocompleteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AutocompleteView(context, attrs, defStyleAttr), ChatInputViewProvider {

    override val vContext: Context? = context

    /**
     * The getter builds a new empty Rect on every read, and the setter discards whatever is
     * assigned.
     */
    override var visibleRect: Rect
        get() = Rect()
        set(_) {}

    override var noticeDispatcher: DispatchContinuation? = null

    /**
     * By default every permission request is answered as granted at once, so speechEnableChange
     * goes straight to enabling speech.
     */
    override var requestPermissions: ((permission: String, onRespond: (permitted: Boolean) -> Unit) -> Unit)? = {
        _, onRespond -> onRespond(true)
    }

    /**
     * It is non-null only while typing monitoring is on. It is reposted on each non-blank edit, so
     * it fires TypingTimeout ms after the last keystroke.
     */
    var typingStoppedRunnable: Runnable? = null

    companion object {
        const val TypingTimeout = 3000L
    }

    override var onSendInput: ((input: UserInput) -> Unit)? = null

    override var onSend: ((text: CharSequence)->Unit)? = null

    override var inputListener: InputViewListener? = null
        set(value) {
            field = value
            b_autocomplete.errorListener = listener
        }

    override val isSpeechNotificationsEnabled: Boolean
        get() = chatUIConfig?.showSpeechSnackNotifications == true

    override var listener: AutocompleteListener? = null
        set(value) {
            field = value
            b_autocomplete.errorListener = listener
        }

    override var uiConfig: AutocompleteViewUIConfig = ChatInputUIConfig(context)
        set(value) {
            field = value
            updateUI()
        }

    override var sendCmpFactory: SendCmpUIProvider.SendCmpUIProviderFactory? = null

    /**
     * The change check means assigning the same value never triggers another permission request.
     */
    override var isSpeechEnabled: Boolean by Delegates.observable(false){ _, old, new ->
        if (old != new) {
            speechEnableChange(new)
        }
    }

    /**
     * When the config hides upload, the flag changes but the icon and its click handler are left
     * untouched. A listener is attached only once, while enabled.
     */
    override var isUploadEnabled: Boolean by Delegates.observable(false){ _, old, new ->
        if (old != new) {
            val config = chatUIConfig
            if (config == null || config.showUpload) {
                input_upload_view.visibility(new)
                if (new && !input_upload_view.hasOnClickListeners()) {
                    input_upload_view.setOnClickListener { inputListener?.uploadTriggered() }
                } else if (!new) {
                    input_upload_view.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * It is handed out through getNotifier() and unregistered in clear(). "readout_start" locks
     * the input into Readout; the interruption and end notices pause it.
     */
    private val notifiable = object : Notifiable {

        override fun notifications() = arrayListOf("readout_end", "readout_start", "chat_interruption", "voice_stop_request", "on_chat_end")

        override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {
            Log.d("autocomplete", "Got notification for ${notification.notification}")
            runMain {
                when (notification.notification) {
                    "readout_start" -> applyState(InputCmpState.Readout)
                    "chat_interruption",
                    "on_chat_end",
                    "voice_stop_request" -> pause()
                    "readout_end" -> onReadoutEnd()
                }
            }
        }
    }

    private val speechedTextListener  = object : SpeechedTextListener{
        override fun onStop() {
            if (isSpeechEnabled && speechStarted) {
                Log.v("inputEvents","onStop")
                speechStarted = false // call just if speech Enable and speech was started
                inputListener?.speechEnded()
            }
            endInputOnEmpty()
        }

        // The passive state is forced, so the text field is reconfigured even if the stored state
        // already matches.
        override fun onError(error: NRError) {
            speechStarted = false
            inputListener?.onError(error)
            endInputOnEmpty()
            applyState(InputCmpState.getPassiveState(state), true)
        }

        override fun onPrepared() {
            inputListener?.speechStarted()
            onInputStart(InputMethod.voice)
        }

        // Setting speechStarted fires its observer, which moves the view into Speech. The send
        // control is disabled until recognition ends.
        override fun onStart() {
            speechStarted = true
            sendView?.isViewEnabled = false
            inputListener?.speechPreparing()
        }

        override fun onCancel() {
            Log.v("inputEvents","onCancel")
            onStop()
        }

        override fun onPartialResults(text: String) {
            Log.v("inputEvents","onPartialResults: $text, speechStarted = $speechStarted")
            if (!speechStarted) return
            this@ChatAutocompleteView.text = text
        }

        // The text is set before speechStarted is cleared, so the text watcher still reports the
        // input source as voice. Clearing the flag afterwards moves the state to Send, or to Idle
        // for empty results.
        override fun onResults(text: String) {
            Log.v("inputEvents","onResults: $text, speechStarted = $speechStarted")
            if (!speechStarted) return
            this@ChatAutocompleteView.text = text
            inputListener?.speechEnded(text.isNotEmpty())
            speechStarted = false
            endInputOnEmpty()
        }

        // It closes the input session only when recognition left nothing in the field. Otherwise
        // the session stays open so the user can send the recognised text.
        private fun endInputOnEmpty() {
            if (inputContent().isBlank()) {
                onInputEnd()
            }
        }

    }

    internal val chatUIConfig get() = uiConfig as? ChatInputUIConfig

    internal fun onReadoutEnd() {
        sendView?.onReadoutEnd()
    }

    private var state: InputCmpState = InputCmpState.None
    private var inputStarted = false

    /**
     * When speech stops, the new state depends on the current text: "hello" gives Send and ""
     * gives Idle. Only real transitions apply a state. The setter is private, so only the speech
     * listener changes it.
     */
    internal var speechStarted by Delegates.observable(false){ _, old, new ->
        if (old != new) {
            val state = if (new) InputCmpState.Speech else {
                if (text.isNotBlank()) InputCmpState.Send else InputCmpState.Idle
            }
            applyState(state)
        }
    }
        private set

    /**
     * The veto returns false when the same controller is assigned again, so it is not removed and
     * re-added. The old controller is cleared and detached before the new one is attached to
     * send_view_container.
     */
    private var sendView: InputControlersHandler? by Delegates.vetoable(null){
        _, old, new -> if (old != new) {
        old?.apply {
            clear()
            send_view_container.removeView(getView())
        }
        new?.apply {
            send_view_container.addView(getView())
        }
        true
    } else false
    }

    /**
     * The setter only writes when the field has no hint yet, so the first hint assigned wins until
     * applyState sets the field's hint directly.
     */
    private var hint: CharSequence
        get() = b_autocomplete.hint
        set(value) {
            if (b_autocomplete.hint == null) b_autocomplete.hint = value
        }

    /**
     * These children are looked up with findViewById on every access rather than cached.
     */
    private val b_autocomplete: CustomedAutocompleteTextView
        get() = findViewById(R.id.b_autocomplete)

    private val input_views: LinearLayout
        get() = findViewById(R.id.input_views)

    private val input_upload_view: AppCompatImageView
        get() = findViewById(R.id.input_upload_view)

    private val send_view_container: FrameLayout
        get() = findViewById(R.id.send_view_container)

    init {
        isClickable = false

        // The layout is attached into input_views, which must already be resolvable when this
        // runs.
        LayoutInflater.from(context)
                .inflate(R.layout.chat_autocomplete_views, input_views, true)

        setInputViewListeners()
        // This goes through the overridden setter, so it must come after the inflate that creates
        // b_autocomplete.
        isSaveEnabled = true
    }

    private fun setInputViewListeners() {

        b_autocomplete.addTextChangedListener(object: DefaultTextWatcher() {

            override fun afterTextChanged(s: Editable?) {

                val textContent = s.toString()

                // Blank includes whitespace-only text, so "  " disables sending just like "".
                if (textContent.isBlank()) handleBlankInput(textContent) else handleStateOnInput()
            }

            private fun handleStateOnInput() {
                enableSend(true)
                // set source
                onInputStart(if (speechStarted) InputMethod.voice else InputMethod.manuallyTyped)
                // Removing the previous callback before reposting makes this a debounce. Edits at
                // 0s, 1s and 2s fire onInputEnd once, at 5s.
                typingStoppedRunnable?.let {

                    Log.v("autocomplete","setting typing timeout")

                    b_autocomplete.handler?.apply {
                        removeCallbacks(typingStoppedRunnable)
                        postDelayed(typingStoppedRunnable, TypingTimeout)
                    }
                }
            }

            private fun handleBlankInput(textContent: String) {

                enableSend(false)

                onInputEnd()
                // A blank value ending in the line separator, such as a lone Enter press giving
                // "\n", is wiped from the field.
                if (textContent.endsWithNewLine()) {
                    clearText()
                }
            }
        })

        // Tapping or focusing the field pauses the send controller, stopping any voice activity it
        // is running.
        b_autocomplete.setOnClickListener { view ->
            Log.v("autocomplete", "got click event on input field focus = ${view.isFocused}")
            if (view.isFocused) sendView?.pause()
        }

        b_autocomplete.setOnFocusChangeListener { _, hasFocus ->
            Log.v("autocomplete", "got focus change on input field focus = $hasFocus")
            if (hasFocus) sendView?.pause()
        }

    }

    override fun update(data: ChatInputData) {
        Log.v("autocomplete", "update: with ChatInputData = $data")
        // Setting isSpeechEnabled back to false first means the later assignment in initSendView
        // is a real change. That change re-runs the permission request and listener wiring.
        reset()
        setAutocomplete(data.autocompleteProvider)
        updateInputStates(data)
        data.voiceSettings?.let{
            initSendView(it)
        }

        isUploadEnabled = data.uploadEnabled
        isEnabled = data.inputEnabled
        autocompleteEnabled = data.autocompleteEnabled

        // apply returns its non-null receiver, so onSendInput is assigned only when data.onSend is
        // null.
        data.onSend?.apply { onSend = this }
                ?: run { onSendInput = data.onSendInput }


        // An existing runnable is kept rather than replaced, so a callback that is already posted
        // can still be removed by onInputEnd.
        if (data.typingMonitoringEnabled) {
            if (typingStoppedRunnable == null) {
                typingStoppedRunnable = Runnable { onInputEnd() }
            }
        } else typingStoppedRunnable = null
    }

    private fun updateInputStates(data: ChatInputData) {
        // A blank idle hint falls back to the default string. The value read back from the field
        // is stored into data, so data reflects the hint actually shown.
        hint = data.inputHints.idleHint?.takeIf { it.isNotBlank() } ?: resources.getString(R.string.type_message_here)
        data.inputHints.idleHint = hint.toString()
        InputCmpState.Idle.update(hint.toString(), data.autocompleteEnabled)
        InputCmpState.None.update(InputCmpState.Idle.inputHint, data.autocompleteEnabled)
        InputCmpState.Send.autocompleteEnabled = data.autocompleteEnabled
        InputCmpState.Speech.inputHint = data.inputHints.speechHint ?: resources.getString(R.string.speech_hint)
        InputCmpState.Readout.update(data.inputHints.readoutHint
                ?: resources.getString(R.string.readout_hint), data.autocompleteEnabled)
    }

    override fun updateUI() {
        chatUIConfig?.apply {
            input_upload_view.setImageDrawable(this.uploadImage)

            sendView?.setUIConfig(sendCmpUIConfig)
        }
        super.updateUI()
    }

    override fun isSaveEnabled(): Boolean {
        return b_autocomplete.isSaveEnabled
    }

    override fun setSaveEnabled(enabled: Boolean) {
        b_autocomplete.isSaveEnabled = enabled
    }

    /**
     * The send controller gets every state, including repeats, before the early return. Only the
     * text field's own settings are skipped when nothing changed.
     */
    private fun applyState(state: InputCmpState, forceState: Boolean = false) {

        sendView?.apply {
            applyState(state, forceState)
        }

        if (this.state == state && !forceState) return

        this.state = state
        autocompleteEnabled = state.autocompleteEnabled
        // Inside apply, isEnabled and hint refer to the text field itself, not this view. This
        // bypasses the null-only hint setter.
        b_autocomplete.apply {
            isEnabled = InputCmpState.isPassiveState(state)
            imeOptions = state.imeOptions
            hint = state.inputHint
        }
    }

    private fun initSendView(voiceSettings: VoiceSettings) {

        val vcSupport = voiceSettings.voiceSupport ?: VoiceSupport.None

        // An existing controller is reused unless it reports that it cannot handle the new voice
        // support. If the factory is null, sendView becomes null.
        if (sendView == null || sendView?.canSupport(vcSupport) == false) {

            sendView = sendCmpFactory?.create(context, vcSupport)?.also { sendControllerView ->

                chatUIConfig?.apply {
                    sendControllerView.setUIConfig(sendCmpUIConfig)
                }

                // If the controller reports Idle while the field holds text, Send is applied
                // instead and returned. The result is what the controller gets back as its
                // effective state.
                sendControllerView.onStateChange = {
                    val cmpState = if (InputCmpState.Idle == it && inputContent().isNotBlank())
                        InputCmpState.Send else it

                    applyState(cmpState)

                    if (InputCmpState.isPassiveState(cmpState) && this.speechStarted) {
                        this.inputListener?.speechEnded()
                    }

                    cmpState
                }

                // Clearing the text after ending input triggers the blank-input path of the
                // watcher. That path disables sending, and its onInputEnd call does nothing
                // because the session is already closed.
                sendControllerView.setSendClickListener {
                    Log.d("ChatAutocompleteView","send view was clicked")
                    inputListener?.sendTriggered(inputContent())

                    onInputEnd()
                    clearText()
                }

                (sendControllerView as? ReadoutInputControlersHandler)?.apply {
                    voiceSettings.endSpeechSilenceTimeout?.let { endSpeechSilenceTimeout = it }
                }

                // The dispatcher is copied when the controller is created, so it must be set
                // before update() for the controller to receive it.
                sendControllerView.noticeDispatcher = noticeDispatcher
            }
        }

        // This runs for both new and reused controllers, so voice support and the speech flag
        // always track the latest settings.
        sendView?.let {
            it.voiceSupport = vcSupport
            isSpeechEnabled = vcSupport.speechRecognition
        }
    }

    private fun inputContent(): String{
        return b_autocomplete.text.toString()
    }

    internal fun speechEnableChange(enabled: Boolean) {

        if (enabled) {
            Log.v("autocomplete", "requesting audio permissions")
            // A denial sets isSpeechEnabled to false. That re-enters this method through the
            // observer and takes the disabling branch.
            requestPermissions?.invoke("SpeechRecognition") { permitted ->
                if (permitted != enabled) isSpeechEnabled = permitted

                sendView?.apply {

                    enableSpeech(permitted)
                    applyPassiveState(this@ChatAutocompleteView.isEnabled)

                    if (permitted)
                        setSpeechedTextListener(speechedTextListener)
                }
            }
        } else {
            sendView?.enableSpeech(false)
            applyPassiveState(isEnabled)
        }
    }

    override fun getView(): View? = this

    /**
     * The emptiness check avoids a text change, and so a watcher callback, when the field is
     * already empty.
     */
    internal fun clearText() {
        if (text.isNotEmpty())
            text = ""
    }

    /**
     * This only toggles visibility; the enabled state is handled by setEnabled.
     */
    override fun enable(enable: Boolean) {
        this.visibility(enable)
    }

    private fun reset() {
        isSpeechEnabled = false
    }

    override fun pause() {
        sendView?.pause()
        onInputEnd()
    }

    /**
     * It unregisters the notifiable before dropping the dispatcher reference; in the reverse order
     * the unregister call would be skipped.
     */
    override fun clear() {
        sendView?.clear()
        onInputEnd()
        inputListener = null
        listener = null
        super<AutocompleteView>.clear()

        noticeDispatcher?.unregister(notifiable)
        noticeDispatcher = null
    }

    override fun getNotifier(): Notifiable? = notifiable

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        b_autocomplete.isEnabled = enabled
        applyPassiveState(enabled)
    }

    /**
     * A disabled view always gets None. An enabled one gets Send with text, Idle with speech on,
     * and otherwise None.
     */
    private fun applyPassiveState(enabled: Boolean) {
        val state =
                if (enabled) {
                    if (text.isNotEmpty()) InputCmpState.Send else {
                        if (enabled && isSpeechEnabled) InputCmpState.Idle else InputCmpState.None
                    }
                } else if (enabled && isSpeechEnabled) InputCmpState.Idle else InputCmpState.None

        applyState(state)
    }

    /**
     * This is ignored while the view is disabled, so typing cannot move a disabled bar into Send.
     */
    internal fun enableSend(enable: Boolean) {
        if (!isEnabled) return
        applyState(if (enable) InputCmpState.Send else if (isSpeechEnabled) InputCmpState.Idle else InputCmpState.None)
    }

    /**
     * The pending typing timeout is cancelled on every call. Listeners hear inputEnded and
     * typingEnded only once per session.
     */
    internal fun onInputEnd() {
        handler?.removeCallbacks(typingStoppedRunnable)
        if (inputStarted) {
            Log.d("userTyping", "onInputEnd: passing inputEnd event")
            inputListener?.inputEnded()
            inputListener?.typingEnded()
            inputStarted = false
        }
    }

    /**
     * A second start within one session is reported as a change of input source, for example typed
     * text arriving while voice input is running.
     */
    private fun onInputStart(method: InputMethod) {
        if (!inputStarted) {
            Log.d("userTyping", "onInputStart: passing inputStart event, method = $method")
            inputListener?.inputStarted(method)
            inputListener?.typingStarted()
            inputStarted = true
        } else {
            inputListener?.inputSourceChanged(method)
        }
    }

}

/**
 * The system line separator is used, with fallbacks if the property is missing.
 */
internal fun String.endsWithNewLine() =
    this.endsWith(System.getProperty("line.separator") ?: System.lineSeparator() ?: "")
