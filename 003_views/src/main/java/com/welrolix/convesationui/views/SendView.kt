package com.welrolix.convesationui.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.View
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

@Suppress("ViewConstructor")
open class SendView: LinearLayout, InputControlersHandler{

    val altSend : TextView by lazy { createAltSend(context)}

    open var speecherView: SpeecherImageView? = null
    val attrs:AttributeSet?



    private var speecherUIConfig : SendUIConfig.SpeecherUIConfig by Delegates.observable(
        SendUIConfig.SpeecherUIConfig(context)) { _, _, newConfig ->
        // keep an existing speecher view in line with the new configuration
        speecherView?.let { setUIConfig(it, newConfig) }
    }

    // only voice support values this view can handle are accepted
    override var voiceSupport: VoiceSupport by Delegates.vetoable(VoiceSupport.None) { _, _, newSupport ->
        canSupport(newSupport)
    }

    override var onStateChanged: ((InputCmpState) -> Unit)? = null

    protected var state : InputCmpState = InputCmpState.None

    override var noticeDispatcher:DispatchContinuation? = null

    private var viewEnabled: Boolean = false

    override val view: View?
        get() = this

    @Suppress("unused")
    constructor(context: Context): this(context,null)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int = 0): super(context, attrs, defStyleAttr) {

        // Defaults apply only when no layout params came with the view.
        if (layoutParams == null){
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }

        orientation = HORIZONTAL

        this.attrs = attrs

        applyAttributes(attrs)

        // Hides the view from the start; onStateChanged is still null here, so no listener hears
        // this.
        this.changeState(InputCmpState.None)

        this.viewEnabled = isEnabled
    }

    override fun canSupport(voiceSupport: VoiceSupport): Boolean {
        return VoiceSupport.SpeechRecognition.contains(voiceSupport)
    }

    private fun applyAttributes(attrs: AttributeSet? = null) {

        val styleableAttrs = attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.SendView, 0, 0)
        }

        // The typed array is recycled even when applying it throws.
        try {
            applySendAttributes(styleableAttrs)
        } catch (e: Exception) {
            Log.d("", "")
        } finally {
            styleableAttrs?.recycle()
        }
    }


    protected open fun onNone() {

        visibility = View.GONE
        altSend.visibility = View.GONE
        isSelected = false

        speecherView?.apply {
            visibility = View.GONE
            cancelSpeech()
        }

        isClickable = false

        requestLayout()
    }

    protected open fun onIdle() {

        // Idle needs a speecher view; without one the view falls back to None and is hidden.
        if (speecherView == null){ applyState(InputCmpState.None); return }

        isSelected = false
        visibility = View.VISIBLE
        altSend.visibility = View.GONE

        speecherView?.apply {
            visibility = View.VISIBLE

            isEnabled = true
        }
        isClickable = true

        requestLayout()
    }

    protected open fun onSend() {
        visibility = View.VISIBLE
        altSend.visibility = View.VISIBLE
        isSelected = false

        // Speech is cancelled and the speecher hidden, so altSend is the only visible control.
        speecherView?.apply {
            cancelSpeech()
            visibility = View.GONE
        }

        isClickable = true
        requestLayout()
    }

    protected open fun onSpeech() {
    }

    protected open fun onReadout() {
    }

    override fun applyState(icState: InputCmpState, forceState: Boolean) {

        // Re-entering the current state is a no-op unless forced, so the on* handlers run only on
        // an actual change or a forced refresh.
        if (!forceState && this.state == icState) return

        this.state = icState

        when(this.state){
            InputCmpState.Idle -> onIdle()
            InputCmpState.Readout -> onReadout()
            InputCmpState.Speech -> onSpeech()
            InputCmpState.Send -> onSend()
            else -> onNone()
        }
    }

    override fun onReadoutEnd() {
        changeState(InputCmpState.Idle)
    }

    override fun setUIConfig(config: SendUIConfig) {

        speecherUIConfig = config.speecherUIConfig
        altSend.apply {

            config.sendImage?.let {
                setCompoundDrawablesWithIntrinsicBounds(null, null,
                    it, null)

                // An image replaces the text and the hint, so only the icon shows.
                text = ""
                hint = ""
            }
        }
    }

    protected open fun initSpeecherView(styleableAttrs:AttributeSet? = null){

        val view = SpeecherImageView(context,styleableAttrs).apply {

            // Zero width with weight 1 lets the speecher take the space left beside altSend.
            layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                weight = 1.0f
            }

            styleableAttrs?.let {
                context.obtainStyledAttributes(
                    it,
                    R.styleable.SendView,
                    0, 0
                )?.also { styledAttrs ->

                    styledAttrs.getResourceId(R.styleable.SendView_speechDrawable, R.drawable.recording_white)
                        .also { resId ->
                            if (resId > -1) {
                                ContextCompat.getDrawable(context,resId)?.also {
                                    setImageDrawable(it)
                                }
                            }
                        }

                    contentDescription = styledAttrs.getString(R.styleable.SendView_speechContentDescription)

                    styledAttrs.recycle()
                }
            }
        }

        // The current config is applied before the view is added and exposed through speecherView.
        setUIConfig(view, speecherUIConfig)

        Log.d("autocomplete", "adding speecher view into parent")
        // addView calls onViewAdded, which wraps the click listener for a SpeecherView before
        // speecherView is assigned.
        addView(view)

        speecherView = view

    }

    override fun onViewAdded(child: View?) {
        if (child is SpeecherView) {
            Log.i("autocomplete", "onViewAdded: child is speecher view")
            prepareListeners(child)
        }
    }

    open inner class SpeechClickListener(val innerListener: OnClickListener?) : OnClickListener {
        override fun onClick(clickedView: View?) {
            // Setting selection on this layout also sets it on its children, so the speecher's
            // selection follows this toggle.
            var selected = isSelected
            isSelected = !selected
            Log.v("inputEvents", "onClick: selected = $selected, this@SendView.isSelected = ${this@SendView.isSelected}," +
                    "speecherView?.isSelected = ${speecherView?.isSelected}")

            // The wrapped listener runs only when the toggle left the speecher selected; toggling
            // off cancels speech instead.
            if (speecherView?.isSelected == true){
                innerListener?.onClick(clickedView)
            } else this@SendView.speecherView?.cancelSpeech()
        }
    }

    protected open fun prepareListeners(speecher: SpeecherView){

        Log.v("autocomplete", "preparing send view listeners, speecher listener = ${speecher.onClickListener}")

        // Wrap rather than replace, so the speecher's existing click listener still runs on a
        // selecting click.
        speecher.setOnClickListener(
            SpeechClickListener(speecher.onClickListener)
        )
        speecher.isEnabled = true
    }
    
    private fun applySendAttributes(styledAttrs: TypedArray?){

        if (styledAttrs != null) {
            // The text branch runs only when the resolved id is -1; otherwise the icon is used and
            // android:hint becomes its content description.
            styledAttrs.getResourceId(R.styleable.SendView_sendDrawable,R.drawable.send)
                .takeIf {
                    it != -1
                }?.also { resId ->
                    applyIcon(ContextCompat.getDrawable(context,resId))
                    altSend.contentDescription = styledAttrs.getString(R.styleable.SendView_android_hint)
                } ?: altSend.apply {

                // Text source order: sendText, then android:text, then the default send string.
                val sendText = styledAttrs.getResourceId(R.styleable.SendView_sendText,
                    styledAttrs.getResourceId(R.styleable.SendView_android_text, R.string.send))

                text = resources.getString(sendText)

                hint = styledAttrs.getString(R.styleable.SendView_android_hint)

                // -1 means no color was given, and the TextView keeps its current color.
                val textColor = styledAttrs.getColor(R.styleable.SendView_android_textColor,-1)
                if (textColor != -1){
                    setTextColor(textColor)
                }

                val styleDimen = styledAttrs.getDimensionPixelSize(R.styleable.SendView_android_textSize, resources.getDimensionPixelSize(R.dimen.notification_subtext_size))
                textSize = styleDimen.toFloat()
            }
        }
        altSend.apply {
            background = null
            setPadding(0,0,0,0)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT)
            visibility = View.GONE
        }

        // altSend is added once, during construction; later states only toggle its visibility.
        addView(altSend)
    }

    override fun setSendClickListener(clickListener: OnClickListener?) {
        altSend.setOnClickListener(clickListener)
    }

    /**
     * Click listeners set on this view go to altSend, never to the container itself.
     */
    override fun setOnClickListener(clickListener: OnClickListener?) {
        setSendClickListener(clickListener)
    }

    override fun setSpeechedTextListener(speechedTextListener: SpeechedTextListener?) {

        speecherView?.registerListener(speechedTextListener)
    }

    override fun clear() {

        speecherView?.release()
        speecherView = null
        setSendClickListener(null)
        noticeDispatcher = null
    }

    override fun pause() {

        Log.v("sendView","pause:")
        speecherView?.cancelSpeech()

        // Pausing cancels speech and moves to the passive counterpart of the current state.
        changeState(InputCmpState.getPassiveState(state))
    }

    override fun isSpeechEnabled(): Boolean {

        return voiceSupport.speechRecognition
    }

    override fun enableSpeech(enable:Boolean){

        if (speecherView == null && enable){
            initSpeecherView(attrs)
        } else if (speecherView != null && !enable) {

            (speecherView)?.release()
            Log.d("autocomplete", "removing speecher view from parent")
            removeView(speecherView)
            speecherView = null
        }
        // Enabling moves only from None to Idle; any other state is kept.
        if (enable && state == InputCmpState.None) {
            changeState(InputCmpState.Idle)
        } else if (!enable && state != InputCmpState.None){
            changeState(InputCmpState.None)
        }
    }

    /**
     * Listeners are notified even when applyState skipped the change because the state was
     * unchanged.
     */
    protected fun changeState(icState: InputCmpState){
        applyState(icState)
        onStateChanged?.invoke(icState)
    }

    override fun isViewEnabled(): Boolean {
        return viewEnabled
    }

    override fun setViewEnabled(value: Boolean) {
        viewEnabled = value
        // Selection is the inverse of the enabled flag, so a disabled view shows as selected.
        isSelected = !viewEnabled
    }

    private fun applyIcon(ico: Drawable?) {
        // A null drawable leaves altSend as it is.
        altSend.takeIf { ico != null }?.apply {
            setCompoundDrawablesWithIntrinsicBounds(null, null,
                ico, null)

            compoundDrawablePadding = 0
            includeFontPadding = false
        }
    }

}
