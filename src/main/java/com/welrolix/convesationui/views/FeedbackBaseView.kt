/*
 * A horizontal row with a label and two answer views, fb_yes for "positive" and fb_no for
 * "negative", driven through FeedbackUIAdapter. Subclasses fill the answers in setOptions and
 * attach the shared clickListener, which passes the FeedbackOption stored in the clicked view's
 * tag to the weakly held listener. setFeedback locks in one answer: it marks it selected, disables
 * the row so clicks are ignored, and hides the other answer. clear undoes all of that and also
 * drops the listener, so setListener has to be called again afterwards.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.feedback.FeedbackListener
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference
import kotlin.Pair

// The views of instant_feedback_layout, looked up by id.
internal val View.fb_yes: TextView get() = findViewById(R.id.fb_yes)
internal val View.fb_no: TextView get() = findViewById(R.id.fb_no)
internal val View.fb_label: TextView get() = findViewById(R.id.fb_label)

open class FeedbackBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), FeedbackUIAdapter{

    // Right margin in pixels that clear gives fb_yes, spacing it from fb_no.
    var optionsSpace: Int = 5.toPx()
    // Held weakly so this view does not keep the listener alive; once it is collected, get()
    // returns null and clicks do nothing.
    var listener: WeakReference<FeedbackListener>? = null

    init {
        inflate(context, R.layout.instant_feedback_layout, this)

        // Supplies default params when none exist yet, so the cast to LinearLayout.LayoutParams
        // just below has an object to set gravity on.
        if (layoutParams == null)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        orientation = LinearLayout.HORIZONTAL
        (layoutParams as LayoutParams).gravity = Gravity.END
        weightSum = 1F

        // The row takes no focus but stays clickable; the clicks that matter go to the answer
        // views.
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = true
    }

    override fun setLabel(label: String) {
    }

    override fun setStyleConfig(styleConfig: StyleConfig) {

    }

    // Runs on every attach; only margin-capable params get the 5 dp top and 20 dp right margin.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) {
                it.setMargins(0, 5.toPx(), 20.toPx(), 0)
            }
        }
    }

    // Selection drives the selector backgrounds; an unknown type clears both answers.
    open fun onSelected(type: String){

        this.fb_yes.isSelected = (type=="positive")
        this.fb_no.isSelected = (type=="negative")
    }

    // For "positive", fb_yes is selected and fb_no hidden, and fb_yes loses its right margin so it
    // sits flush. Any other string still clears selection and disables the row, but changes no
    // visibility.
    override fun setFeedback(feedback: String) {

        onSelected(feedback)
        isEnabled = false

        when(feedback) {
            "positive" -> {
                this.fb_yes.visibility = View.VISIBLE
                (this.fb_yes.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
                this.fb_no.visibility = View.GONE
            }
            "negative" -> {
                this.fb_no.visibility = View.VISIBLE
                this.fb_yes.visibility = View.GONE
            }
        }

    }

    override fun setListener(listener: FeedbackListener) {
        this.listener = listener.weakRef()
    }

    // Clearing the weak reference detaches the listener until setListener is called again.
    override fun clear() {

        isEnabled = true

        listener?.clear()

        with(fb_yes){
            visibility = View.VISIBLE
            (this.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, optionsSpace, 0)
        }
        fb_no.visibility = View.VISIBLE
        fb_yes.isSelected = false
        fb_no.isSelected = false
    }

    // Unknown types yield null, so callers skip them.
    protected fun getOptionView(type: String): TextView? {

        var tagView: TextView? = null

        when (type) {
            "positive" -> tagView = this.fb_yes
            "negative" -> tagView = this.fb_no
        }

        return tagView
    }

    val clickListener = object : OnClickListener{

        override fun onClick(view: View?) {
            // Set to false by setFeedback, so an answered row ignores further taps until clear.
            if (!isEnabled) return

            view?.let {
                (it.tag as? FeedbackOption)?.let {
                    listener?.get()?.onFeedback(it)
                }
            }
        }
    }

}
