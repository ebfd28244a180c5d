/*
 * Inflates a horizontal row holding a label and two buttons, one for positive and one for negative
 * feedback, and drives it through the FeedbackUIAdapter contract. setOptions fills in the buttons,
 * shows them and attaches one shared click handler. A click hands the button's tagged option to a
 * weakly held listener. setFeedback disables the view and leaves only the chosen button visible.
 * clear undoes that and drops the listener.
 */
package com.welrolix.convesationui.structure.feedback

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

class FeedbackViewDummy @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr), FeedbackUIAdapter {

    override fun setOptions(feedbackOption: List<Pair<String,FeedbackOption>>) {

        // Turns clicks back on after setFeedback turned them off.
        isEnabled = true

        // Only the types "positive" and "negative" map to a button, and any other type is skipped.
        feedbackOption.forEach { (type, opt) ->

            (when(type) {
                "positive" -> findViewById<AppCompatTextView>(R.id.fb_yes)
                "negative" -> findViewById<AppCompatTextView>(R.id.fb_no)
                else -> null
            })?.let {
                it.text = opt.text
                // The tag carries the option so the shared click handler can hand it back
                // unchanged.
                it.tag = opt
                it.visibility = View.VISIBLE
                it.setOnClickListener(clickListener)
            }
        }
    }

    override fun setLabel(label: String) {
        (findViewById<AppCompatTextView>(R.id.fb_label))?.text = label
    }

    override fun setFeedback(feedback: String) {
        // While disabled the click handler ignores taps, so feedback is taken once until
        // setOptions or clear enables the view again.
        isEnabled = false

        // Any other value leaves both buttons as they are, but the view still stays disabled.
        when (feedback) {
            "positive" -> {
                (findViewById<AppCompatTextView>(R.id.fb_no))?.visibility = View.GONE
                (findViewById<AppCompatTextView>(R.id.fb_yes))?.visibility = View.VISIBLE
            }
            "negative" -> {
                (findViewById<AppCompatTextView>(R.id.fb_yes))?.visibility = View.GONE
                (findViewById<AppCompatTextView>(R.id.fb_no))?.visibility = View.VISIBLE
            }
        }
    }

    private val clickListener = object: OnClickListener {

        override fun onClick(view: View?) {
            if (!isEnabled) return

            ((view?.tag as? FeedbackOption))?.let {
                // The listener is held only weakly, so a click does nothing once the listener has
                // been collected or cleared.
                listener?.get()?.onFeedback(it)
            }
        }
    }

    var listener: WeakReference<FeedbackListener>? = null
    override fun setListener(listener: FeedbackListener) {
        this.listener = weakRef(listener)
    }

    override fun setStyleConfig(styleConfig: StyleConfig) {
    }

    override fun clear() {
        isEnabled = true
        (findViewById<AppCompatTextView>(R.id.fb_no))?.visibility = View.VISIBLE
        (findViewById<AppCompatTextView>(R.id.fb_yes))?.visibility = View.VISIBLE
        // Empties the weak reference itself, so setListener must be called again before clicks
        // reach anyone.
        listener?.clear()
    }


    init {

        // Inflates the label and buttons into this view before any findViewById lookup runs.
        View.inflate(context, R.layout.dummy_feedback_layout, this)

        // Layout params a caller already set are kept; otherwise the row fills the width and wraps
        // its content height.
        if (layoutParams == null)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        orientation = HORIZONTAL

        val params = layoutParams as LayoutParams

        // Adds a top margin of 10.toPx() and places the row at the end edge of its parent.
        params.setMargins(0, 10.toPx(), 0, 0)
        params.gravity = Gravity.END
        weightSum = 1.0f

        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = true
    }
}
