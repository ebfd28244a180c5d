/*
 * A send bar whose speech button switches between a mic role and a speaker role as the
 * conversation state changes, and which sends recognized speech by itself after a quiet period.
 * State callbacks inherited from SendView go to a handler object chosen by voiceSupport. That
 * handler applies a VoiceState, meaning a click listener and a drawable, to speecherView.
 * Recognition callbacks pass through InnerSpeecherListener, which forwards results only in the
 * Speech or Send state and starts a coroutine that clicks altSend once holdTime has passed.
 * prepareListeners and setUIConfig fill the VoiceState map, so applying a state before either has
 * run finds no entry and changes nothing.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.welrolix.accessibility.components.SpeecherView
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.InputCmpState
import com.welrolix.convesationui.structure.providers.ReadoutInputControlersHandler
import com.welrolix.convesationui.structure.providers.SendUIConfig
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.Notification
import com.welrolix.sdkcore.utils.getMillisec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("MemberVisibilityCanPrivate")
class ReadoutSendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : SendView(context, attrs, defStyle), ReadoutInputControlersHandler {

    private val innerSpeecherListener = InnerSpeecherListener()

    /**
     * The setter swaps the handler. HandsFree gets a handler that restarts listening when readout
     * ends, and any other value gets one that only returns to Idle.
     */
    override var voiceSupport : VoiceSupport = VoiceSupport.HandsFree
    set(value) {
        field = value
        internalStateHandler = when (value) {
            VoiceSupport.HandsFree -> HandsFreeStates()
            else -> VoiceToVoiceStates()
        }
    }

    /**
     * The getter treats holdTime as milliseconds and divides by 1000 with truncation, so a
     * holdTime of 3500 reads back as 3.
     */
    override var endSpeechSilenceTimeout: Int
        get() = (innerSpeecherListener.holdTime / 1000).toInt()
        set(value) {
            innerSpeecherListener.holdTime = getMillisec(value)
        }

    // The setter does not run for the initial value, so the handler starts as the HandsFree one.
    private var internalStateHandler: VoiceStateHandler? = HandsFreeStates()

    private lateinit var speecherStates: MutableMap<String, VoiceState>

    internal var keyboardView: ImageView? = null

    /**
     * Every voice support mode except SpeechRecognition is accepted.
     */
    override fun canSupport(voiceSupport: VoiceSupport) = voiceSupport != VoiceSupport.SpeechRecognition

    init {
        speecherStates = mutableMapOf()
        // The keyboard view takes weight 1 of this sum of 2.
        weightSum = 2f
    }

    private fun hideKeyboard() {
        keyboardView?.visibility = View.GONE
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        if (!selected)
            hideKeyboard()
    }

    override fun initSpeecherView(styleableAttrs: AttributeSet?) {

        initKeyboardView(styleableAttrs)
        super.initSpeecherView(styleableAttrs)

    }

    override fun prepareListeners(speecher: SpeecherView) {
        Log.v("autocomplete", "preparing send view listeners, speecher listener = ${speecher.onClickListener}")

        // getVoiceState creates entries on demand, so this method and setUIConfig can run in
        // either order, each filling its own fields of the same VoiceState.
        getVoiceState(speakerState).onClick = SpeakerListener()
        // Wraps the speecher's existing click listener, so a mic click still does its original
        // action and then also requests that readout stop.
        getVoiceState(micState).onClick = ReadoutSpeechListener(speecher.onClickListener)
        // Routes recognition callbacks through the filtering and auto-send timer below.
        speecher.registerListener(innerSpeecherListener)
    }

    private fun getVoiceState(key: String): VoiceState {
        return speecherStates.getOrPut(key) { VoiceState(key) }
    }

    private fun initKeyboardView(attrs: AttributeSet?) {
        val keyboardView = ImageView(context, attrs)

        attrs?.run {
            val styleable = keyboardView.context.obtainStyledAttributes(this, R.styleable.SendView, 0,0)

            styleable?.run{
                // getResourceId returns the fallback when the attribute is absent, so the built-in
                // keyboard drawable passes the check below.
                val drawableRes = this.getResourceId(R.styleable.SendView_keyboardDrawable, R.drawable.keyboard)
                if (drawableRes > -1)
                    keyboardView.setImageDrawable(ContextCompat.getDrawable(keyboardView.context, drawableRes))
            }
        }

        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        layoutParams.weight = 1f
        keyboardView.layoutParams = layoutParams
        keyboardView.visibility = View.GONE
        // Index 0 puts the keyboard first in the row, before any children the superclass adds.
        addView(keyboardView, 0)

        this.keyboardView = keyboardView
    }

    override fun setUIConfig(config: SendUIConfig) {
        super.setUIConfig(config)
        // A config image replaces whatever drawable the styled attributes set.
        keyboardView?.setImageDrawable(config.keyboardImage)

        getVoiceState(speakerState).drawable = config.speecherUIConfig.speakerImage
        getVoiceState(micState).drawable = config.speecherUIConfig.micImage
    }

    override fun setSpeechedTextListener(speechedTextListener: SpeechedTextListener?) {

        innerSpeecherListener.speechListener = speechedTextListener

    }

    override fun setSendClickListener(clickListener: OnClickListener?) {
        // A manual send cancels the pending auto-send, so the timer cannot fire a second send for
        // the same speech.
        super.setSendClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                innerSpeecherListener.cancelAutoSendTimeout()
                clickListener?.onClick(v)
            }
        })
    }

    override fun onNone() {
        hideKeyboard()
        super.onNone()
    }

    override fun onIdle() {
        internalStateHandler?.onIdle()
        super.onIdle()
    }

    override fun onSpeech() {
        internalStateHandler?.onSpeech()
        super.onSpeech()
    }

    override fun onReadout() {
        internalStateHandler?.onReadout()
        super.onReadout()
    }

    /**
     * Unlike the other state callbacks, this one does not call super, so only the handler reacts.
     */
    override fun onReadoutEnd() {
        internalStateHandler?.onReadoutEnd()
    }

    override fun onSend() {
        hideKeyboard()
        super.onSend()
    }

    private inner class HandsFreeStates : VoiceToVoiceStates() {

        override fun onReadoutEnd() {
            Log.v("readout","onReadoutEnd: state = $state")
            // If the state has already left Readout, for example because the user stopped it,
            // listening is not restarted.
            if (state == InputCmpState.Readout) {
                // Applies the mic state first, so the click below reaches the mic listener and
                // starts listening again.
                onIdle()
                speecherView?.callOnClick()
            }
        }
    }

    private open inner class VoiceToVoiceStates : VoiceStateHandler {

        override fun onReadoutEnd() {
            changeState(InputCmpState.Idle)
        }

        override fun onIdle() {
            speecherStates[micState]?.let{ applyVoiceState(it) }
        }

        override fun onReadout() {
            speecherStates[speakerState]?.let{ applyVoiceState(it) }
        }
    }

    private interface VoiceStateHandler {

        fun onIdle(){}
        fun onSpeech(){}
        fun onReadout(){}
        fun onReadoutEnd(){}
    }

    private fun applyVoiceState(state: VoiceState) {

        speecherView?.run {
            if (this@ReadoutSendView.tag != state.name) {
                Log.v("autocomplete", "applyVoiceState: applying speecher state to ${state.name}")
                this.setOnClickListener(state.onClick)
                // When a state has no drawable, the current image is kept.
                state.drawable?.let { this.setImageDrawable(it) }
                tag = state.name
            }
        }
    }

    inner class InnerSpeecherListener : SpeechedTextListener {

        var speechListener: SpeechedTextListener? = null

        var holdTime: Long = getMillisec(3)
        private var timeoutJob:  Job? = null

        /**
         * Runs on the main thread from the timer: it calls this view's onSpeech and then clicks
         * altSend.
         */
        private val onTime = {
            onSpeech()
            altSend.callOnClick()
        }

        // sends automatically once holdTime passes with no newer results
        private fun setAutoSendTimeout(){

            // Each new result restarts the countdown. With holdTime 3000, results at 0 s and 2 s
            // lead to a send at 5 s, not at 3 s.
            cancelAutoSendTimeout()

            // The wait happens on Default, and the click is moved to Main because it touches
            // views. The job is not tied to the view's lifetime, so pause and clear cancel it.
            timeoutJob = GlobalScope.launch(Dispatchers.Default) {
                delay(holdTime)
                withContext(Dispatchers.Main){
                    onTime()
                }
            }
        }

        fun cancelAutoSendTimeout(){
            timeoutJob?.run {
                if (isActive)
                    cancel()
            }
        }

        override fun onPartialResults(text: String) {
            Log.v("readout","onPartialResults: $text, state = $state")

            // Results that arrive in any other state, such as speech heard during readout, are
            // dropped and start no timer.
            if (state == InputCmpState.Speech || state == InputCmpState.Send) {
                speechListener?.onPartialResults(text)
            }
        }

        override fun onResults(text: String) {
            Log.v("readout","onResults: $text, state = $state")

            if (state == InputCmpState.Speech || state == InputCmpState.Send) {

                setAutoSendTimeout()
                speechListener?.onResults(text)
            }
        }

        override fun onPrepared() {
            speechListener?.onPrepared()
        }

        override fun onActive() {
            speechListener?.onActive()
        }

        override fun onReady() {
            speechListener?.onReady()
        }

        override fun onStart() {
            speechListener?.onStart()
        }

        /**
         * When the recognizer goes idle, the keyboard is hidden and any pending auto-send is
         * dropped.
         */
        override fun onIdle() {
            hideKeyboard()
            cancelAutoSendTimeout()
            speechListener?.onIdle()
        }

        override fun onStop() {
            speechListener?.onStop()
        }

        override fun onError(error: NRError) {
            cancelAutoSendTimeout()
            speechListener?.onError(error)
        }

        override fun onCancel() {
            speechListener?.onCancel()
        }

        /**
         * Cancels before dropping the job reference, because once the reference is gone the job
         * can no longer be cancelled.
         */
        fun clear() {
            cancelAutoSendTimeout()
            speechListener = null
            timeoutJob = null
        }
    }

    /**
     * name is both the map key and the label passed to applyVoiceState.
     */
    private class VoiceState(val name: String, var onClick: OnClickListener? = null, var drawable: Drawable? = null)

    companion object {
        const val speakerState = "speaker"
        const val micState = "mic"
    }

    private fun notify(notification: String){
        noticeDispatcher?.notify(Notification(notification))
    }

    inner class ReadoutSpeechListener(innerListener: OnClickListener?) : SpeechClickListener(innerListener) {

        override fun onClick(view: View?) {
            // Runs the speech click behaviour first, then asks for readout to stop.
            super.onClick(view)
            notify("readout_stop_request")
        }
    }

    inner class SpeakerListener : OnClickListener {
        override fun onClick(view: View?) {
            notify("voice_stop_request")
            // Going to Idle lets the handler switch the button back to the mic state.
            changeState(InputCmpState.Idle)
        }
    }

    override fun pause() {
        Log.v("readout", "pause:")

        innerSpeecherListener.cancelAutoSendTimeout()

        // A stop request is sent only when a readout is actually in progress.
        if (state == InputCmpState.Readout) {
            notify("readout_stop_request")
        }

        super.pause()
    }

    override fun clear() {
        // Qualified so that SendView's implementation is the one called.
        super<SendView>.clear()
        innerSpeecherListener.clear()
        keyboardView = null
        // Once cleared, the states must be rebuilt through prepareListeners and setUIConfig before
        // idle or readout can change the button again.
        speecherStates.clear()
    }
}
