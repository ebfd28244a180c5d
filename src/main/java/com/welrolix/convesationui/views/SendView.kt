/*
 * A horizontal input-bar control that switches between a microphone view (the speecher) and a send
 * button according to an InputCmpState. applyState maps each state to a handler that sets
 * visibility, selection and clickability and forwards the state to the StatefulSpeecherView.
 * changeState first lets onStateChange replace the requested state, then reports the applied state
 * to onStateChanged. Setting voiceSupport drives enableSpeech, which creates or removes the
 * speecher and moves the bar between None and Idle. The send button altSend is built from XML
 * attributes during construction, and the speecher is appended after it.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.welrolix.accessibility.components.SpeecherView
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.InputCmpState
import com.welrolix.convesationui.structure.providers.InputControlersHandler
import com.welrolix.convesationui.structure.providers.SendUIConfig
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.sdkcore.utils.DispatchContinuation
import kotlin.properties.Delegates
import unnamed.SpeecherImageView

/**
 * A null config changes nothing. A null micImage keeps the current image, but the content
 * description is always replaced, even with null.
 */
internal fun SpeecherImageView.setUIConfig(uiConfig: SendUIConfig.SpeecherUIConfig?) {

    uiConfig?.let {

        it.micImage?.let {
                setImageDrawable(it)
        }

        contentDescription = it.speechContentDescription
    }
}

open class SendView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), InputControlersHandler {

    /**
     * Null while speech is off. initSpeecherView creates it, and enableSpeech(false) or clear sets
     * it back to null.
     */
    open var speecherView: StatefulSpeecherView? = null

    /**
     * The config reaches the speecher here only when the new value differs by equals from the old
     * one. initSpeecherView also applies it when the speecher is created.
     */
    private  var speecherUIConfig: SendUIConfig.SpeecherUIConfig by Delegates.observable(SendUIConfig.SpeecherUIConfig(context)){
        _, oldVal, newVal ->
        if (oldVal != newVal) {
            speecherView?.setUIConfig(newVal)
        }
    }

    /**
     * The lambda's result is canSupport(newVal), which decides whether the value is stored. When
     * newVal is a different instance, enableSpeech also runs with its speechRecognition flag.
     */
    override var voiceSupport: VoiceSupport by Delegates.vetoable(VoiceSupport.None){
        _, oldVal, newVal ->
        canSupport(newVal).apply {
            if (oldVal !== newVal)
                enableSpeech(newVal.speechRecognition)
        }
    }

    /**
     * Starts as None; init forces the None handler so the view starts hidden.
     */
    protected var state: InputCmpState = InputCmpState.None

    /**
     * Whatever this returns is the state actually applied; returning the argument keeps the
     * request unchanged.
     */
    override var onStateChange: ((InputCmpState) -> InputCmpState)? = null
    @Deprecated("replaced by onStateChange")
    override var onStateChanged: ((InputCmpState) -> Unit)? = null
    override var noticeDispatcher: DispatchContinuation? = null

    /**
     * Created on first access, which happens during init in applySendAttributes.
     */
    val altSend: TextView by lazy { TextView(context) }
    /**
     * Read and written only through isViewEnabled; init seeds it from isEnabled.
     */
    private var viewEnabled: Boolean = false
    private var speechedTextListener: SpeechedTextListener? = null

    init {
        // Layout params supplied by inflation are kept; wrap_content is used only when there are
        // none.
        if (layoutParams == null) {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        orientation = HORIZONTAL

        // This adds altSend as a child, so it sits before any speecher appended later by
        // initSpeecherView.
        applyAttributes(attrs)

        // Forced, since None is already the starting state and would otherwise be skipped.
        applyState(InputCmpState.None, true)

        viewEnabled = isEnabled
    }

    override fun canSupport(voiceSupport: VoiceSupport): Boolean {

        // What counts as supported is decided by VoiceSupport.SpeechRecognition.contains.
        return VoiceSupport.SpeechRecognition.contains(voiceSupport)
    }


    /**
     * A typed array is obtained only when attrs are given. With null, applySendAttributes still
     * runs and sets up altSend. The array is recycled in every case.
     */
    private fun applyAttributes(attrs: AttributeSet? = null) {

        var styleableAttrs: TypedArray? = null

        if (attrs != null) {
            styleableAttrs = context.obtainStyledAttributes(attrs, R.styleable.SendView, 0, 0)
        }

        try{
            applySendAttributes(styleableAttrs)
        } catch (e: Exception) {
            Log.d("", "")
        } finally {
            styleableAttrs?.recycle()
        }
    }

    /**
     * Without forceState, asking for the current state does nothing. For example, applyState(Send,
     * false) while in Send returns at once. The state is stored before its handler runs. Speech
     * and Readout run the empty handlers here, and any other value runs onNone.
     */
    override fun applyState(icState: InputCmpState, forceState: Boolean) {
        if (!forceState && state == icState)
            return
        state = icState
        when (state) {
            InputCmpState.Idle -> onIdle()
            InputCmpState.Speech -> onSpeech()
            InputCmpState.Send -> onSend()
            InputCmpState.Readout -> onReadout()
            else -> onNone()
        }
    }

    protected fun changeState(icState: InputCmpState) {
        // For example, if onStateChange maps a request for Idle to Send, then Send is applied.
        applyState(onStateChange?.invoke(icState) ?: icState)
        // The older listener hears the state that took place, even when it was already set.
        onStateChanged?.invoke(state)
    }

    override fun onReadoutEnd() {
        changeState(InputCmpState.Idle)
    }

    protected open fun onNone() {

        // The whole bar is hidden and made unclickable; the speecher is told None and hides
        // itself.
        visibility = GONE
        altSend.visibility = GONE
        isSelected = false

        speecherView?.applyState(InputCmpState.None)

        isClickable = false

        requestLayout()
    }

    protected open fun onIdle() {

        if (speecherView == null) {
            // The state is already Idle here, so this non-forced call to None is not skipped.
            // Without a speecher, an Idle bar falls back to None.
            applyState(InputCmpState.None)
            return
        }

        isSelected = false
        visibility = VISIBLE
        altSend.visibility = GONE

        speecherView?.applyState(InputCmpState.Idle)

        isClickable = true

        requestLayout()
    }

    protected open fun onSend() {

        // Both the bar and altSend are shown. The speecher, told Send, hides itself, so only the
        // send button is visible.
        this.visibility = VISIBLE
        altSend.visibility = VISIBLE
        isSelected = false

        speecherView?.applyState(InputCmpState.Send)

        isClickable = true

        requestLayout()
    }

    /**
     * Speech and Readout only record the state in this class; subclasses may override them.
     */
    protected open fun onSpeech() {

    }


    protected open fun onReadout() {

    }

    override fun setUIConfig(config: SendUIConfig) {

        // This goes through the observable delegate, so the speecher is updated only when the
        // config changes.
        speecherUIConfig = config.speecherUIConfig

        altSend.apply {
            config.sendImage?.let {
                // A sendImage replaces altSend's end drawable and empties its text and hint, so
                // only the icon shows.
                setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
                text = ""
                hint = ""
            }
        }
    }

    protected open fun initSpeecherView(styleableAttrs: AttributeSet? = null) {

        speecherView = StatefulSpeecherView(context, styleableAttrs).apply {

            // Width 0 with weight 1 lets the speecher take the width that altSend leaves free.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }

            styleableAttrs?.let {

                context.obtainStyledAttributes(it, R.styleable.SendView, 0, 0)?.let {

                    val speechDrawableRes: Int = it.getResourceId(
                        R.styleable.SendView_speechDrawable, R.drawable.recording_white)

                    if (speechDrawableRes > -1) {
                        ContextCompat.getDrawable(context, speechDrawableRes)?.let {

                            setImageDrawable(it)
                        }
                    }

                    contentDescription =
                        it.getString(R.styleable.SendView_speechContentDescription)
                }
            }

            // This runs after the XML values, so the config's description always wins and a
            // non-null micImage replaces the XML image.
            this.setUIConfig(speecherUIConfig)
            registerListener(speechedTextListener)
        }

        Log.v("autocomplete", "adding speecher view into parent")
        // addView triggers onViewAdded, which wires the listeners and forces the current state
        // onto the speecher.
        addView(speecherView)
    }

    public override fun onViewAdded(child: View?) {

        // Only a speecher child is handled. It gets the current state forced, so a speecher added
        // while the bar is in Send is hidden at once.
        if (child is StatefulSpeecherView) {

            Log.v("autocomplete", "onViewAdded: child is speecher view")

            prepareListeners(child)

            child.applyState(state, true)
        }
    }

    protected open fun prepareListeners(speecher: SpeecherView) {

        Log.v("autocomplete", "preparing send view listeners, speecher listener = ${speecher.getOnClickListener()}")

        speecher.run {

            // The speecher's existing click listener is wrapped, so it runs only when the speecher
            // ends up selected.
            setOnClickListener(SpeechClickListener(getOnClickListener()))

            isEnabled = true
        }
    }

    private fun applySendAttributes(styledAttrs: TypedArray?) {

        if (styledAttrs != null) {

            // The drawable branch is taken unless the resolved id is -1. In that branch the hint
            // becomes altSend's content description.
            val sendDrawableRes: Int = styledAttrs.getResourceId(R.styleable.SendView_sendDrawable, R.drawable.send)

            if (sendDrawableRes != -1) {
                ContextCompat.getDrawable(context, sendDrawableRes)?.let {
                    applyIcon(it)
                }

                altSend.contentDescription = styledAttrs.getString(R.styleable.SendView_android_hint)

            } else {
                altSend.apply {

                    // The text comes from sendText if present, then android:text, then
                    // R.string.send.
                    text = resources.getString(styledAttrs.getResourceId(R.styleable.SendView_sendText,
                        styledAttrs.getResourceId(R.styleable.SendView_android_text, R.string.send)))

                hint = styledAttrs.getString(R.styleable.SendView_android_hint)

                val widgetTextColor = styledAttrs.getColor(R.styleable.SendView_android_textColor, -0x1)
                if (widgetTextColor != -0x1)
                    setTextColor(widgetTextColor)

                // The size comes from the dimension attribute and falls back to
                // notification_subtext_size. Both values are already in pixels.
                val widgetTextSize = styledAttrs.getDimensionPixelSize(R.styleable.SendView_android_textSize,
                        resources.getDimensionPixelSize(R.dimen.notification_subtext_size))

                // the size is already in pixels
                setTextSize(TypedValue.COMPLEX_UNIT_PX, widgetTextSize.toFloat())
            }
        }

        }

        // These steps run even when no attributes were given, so altSend is always added, flat,
        // hidden and full height.
        altSend.background = null
        altSend.setPadding(0, 0, 0, 0)
        altSend.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)

        altSend.visibility = View.GONE

        addView(altSend)

    }

    override fun setSendClickListener(clickListener: View.OnClickListener?) {

        altSend.setOnClickListener(clickListener)
    }

    override fun setOnClickListener(clickListener: View.OnClickListener?) {

        // A click listener set on the whole bar goes to altSend instead, so the container itself
        // gets none.
        setSendClickListener(clickListener)
    }

    /**
     * Kept, so a speecher created later by enableSpeech gets it too.
     */
    override fun setSpeechedTextListener(speechedTextListener: SpeechedTextListener?) {
        this.speechedTextListener = speechedTextListener
        speecherView?.registerListener(speechedTextListener)
    }

    /**
     * The speecher is released and dropped, the send listener is detached and the dispatcher is
     * cleared. voiceSupport and state are left as they are.
     */
    override fun clear() {
        speecherView?.release()
        speecherView = null
        this.setSendClickListener(null)
        noticeDispatcher = null
    }

    override fun pause() {
        Log.v("sendView", "pause:")
        speecherView?.cancelSpeech()
        // Speech is cancelled first, then the bar moves to the passive state that
        // InputCmpState.getPassiveState returns for the current one. This goes through
        // changeState, so onStateChange can still replace it.
        changeState(InputCmpState.getPassiveState(state))
    }

    override val isSpeechEnabled: Boolean
        get() = voiceSupport.speechRecognition

    /**
     * Creates the speecher only when enabling without one, and removes it only when disabling with
     * one. Enabling then moves only from None to Idle, disabling moves to None.
     */
    override fun enableSpeech(enable: Boolean) {
        if (this.speecherView == null && enable) {
            // onViewAdded forces the current state, None, onto the new speecher before the change
            // to Idle below shows it.
            initSpeecherView(attrs)
        } else if (this.speecherView != null && !enable) {

                speecherView?.release()
                Log.d("autocomplete", "removing speecher view from parent")
                removeView(speecherView)
                speecherView = null

        }
        if (enable && state == InputCmpState.None) {
            changeState(InputCmpState.Idle)
        } else if (!enable && state != InputCmpState.None) {
            changeState(InputCmpState.None)
        }
    }

    override var isViewEnabled: Boolean
        get() = viewEnabled
        set(value) {
            viewEnabled = value
            // Kept apart from isEnabled: false marks the bar selected and true clears the
            // selection.
            isSelected = !viewEnabled
        }

    private fun applyIcon(ico: Drawable?) {

        ico?.let {

            altSend.apply {
                setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
                compoundDrawablePadding = 0
                includeFontPadding = false
            }
        }
    }

    override fun getView(): View? {
        return this
    }

    open inner class SpeechClickListener(val innerListener: View.OnClickListener?) : View.OnClickListener {
        /**
         * Each click toggles the bar's selection. The wrapped listener runs only when the speecher
         * reports itself selected; otherwise speech is cancelled.
         */
        override fun onClick(view: View?) {
            val selected = isSelected
            isSelected = !selected
            Log.v("inputEvents", "onClick: selected = $selected, this@SendView.isSelected = $isSelected,speecherView?.isSelected = ${speecherView?.isSelected}")
            if (speecherView?.isSelected == true) {
                innerListener?.onClick(view)
            } else {
                speecherView?.cancelSpeech()
            }
        }
    }

    /** The older input bar's states: Speech shows the speecher (Idle), Send the send button. */
    enum class State(val inputState: InputCmpState) { Speech(InputCmpState.Idle), Send(InputCmpState.Send) }

    /**
     * This goes through changeState, so onStateChange can replace the mapped state.
     */
    fun setState(state: State) = changeState(state.inputState)

    fun isEnableSpeech(): Boolean = isSpeechEnabled

    fun registerSpeechListener(listener: SpeechedTextListener?) = setSpeechedTextListener(listener)

    /** The text input's send action clicks the send button. */
    fun bindTextInput(textInput: TextView) {
        // The listener returns true, consuming the action, only for IME_ACTION_SEND, after
        // clicking altSend. Other actions are left to the default handling.
        textInput.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) altSend.callOnClick() }
        }
    }

    fun release() = clear()
}
