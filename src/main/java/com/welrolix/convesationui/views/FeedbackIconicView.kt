/*
 * Shows the two answers as icons on selector backgrounds and keeps the label hidden. setOptions
 * first resets the row through clear. For each pair whose type maps to an answer view, it sets the
 * background. It adds the icon, the tag and the click handler only when the option has a drawable.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.sdkcore.utils.toPx
import kotlin.Pair

class FeedbackIconicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FeedbackBaseView(context, attrs, defStyleAttr ) {

    init {

        // INVISIBLE rather than GONE, so the label still takes up its space in the row.
        this.fb_label.visibility = View.INVISIBLE

        (this.fb_yes.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 10.toPx(), 0)
    }

    override fun setLabel(label: String) {
    }

    override fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {

        // clear also sets fb_yes's right margin to optionsSpace, replacing the 10 dp margin set in
        // init.
        clear()

        feedbackOption.forEach {

            getOptionView(it.first)?.let { view ->
                view.setBackgroundResource(if (it.first == "positive") R.drawable.fb_pos_icon_back_selector else R.drawable.fb_neg_icon_back_selector )

                // An option without a drawable gets a background but no tag or click handler, so
                // tapping it does nothing.
                it.second.drawable?.let { drawable ->
                    view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    view.tag = it.second
                    view.setOnClickListener(clickListener)
                }
            }
        }
    }
}
