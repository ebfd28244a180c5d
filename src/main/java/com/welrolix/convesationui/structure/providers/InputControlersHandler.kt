package com.welrolix.convesationui.structure.providers

import android.view.View
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.nanoengine.model.configuration.VoiceSupport

interface InputControlersHandler :
        ChatComponent<Unit> {

    /** Notified of input state changes. Replaced by [onStateChange]. */
    @Deprecated("This callback was replaced with `InputControlersHandler.onStateChange.` The new method announce of the need to change state and receive verification of the state to change to.",
            replaceWith = ReplaceWith("InputControlersHandler.onStateChange", "com.welrolix.convesationui.structure.providers.InputControlersHandler"))
    /**
     * The default getter always returns null and the setter ignores its value, so assigning this
     * has no effect unless an implementation overrides it.
     */
    var onStateChanged: ((InputCmpState) -> Unit)?
        get() = null
        set(value) {}

    /** Called before the state change occurs. Its returned value sets the actual state that is going to take place.
     *  Return a value not equal to the input's parameter to override the new state.
     *  */
    var onStateChange: ((InputCmpState) -> InputCmpState)?

    var isViewEnabled : Boolean

    val isSpeechEnabled : Boolean

    /**
     * Listeners set through onStateChange may replace the requested state with a different one.
     */
    fun applyState(icState: InputCmpState, forceState: Boolean = false)
    fun setUIConfig(config: SendUIConfig)

    fun setSendClickListener(clickListener: View.OnClickListener?)
    fun setSpeechedTextListener(speechedTextListener: SpeechedTextListener?)
    fun enableSpeech(enable: Boolean)
    var voiceSupport: VoiceSupport

    /** returns if the object supports the provided voice support option */
    fun canSupport(voiceSupport: VoiceSupport) : Boolean

    /**
     * Default is a no-op, so implementations override it only when they react to speech results.
     */
    fun onSpeechResultsExcepted() {}

    /**
     * Redeclared without a body, so every implementation must supply its own pause.
     */
    override fun pause()

    /**
     * Default is a no-op, so implementations override it only when they react to the end of a
     * readout.
     */
    fun onReadoutEnd() {}

}
