/*
 * Chooses a feedback widget from a numeric display type.
 */
package com.welrolix.convesationui.views.providers

import android.content.Context
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.views.FeedbackIconicView
import com.welrolix.convesationui.views.FeedbackTextualView

open class FeedbackUIProvider {

    /**
     * Only 0 maps to FeedbackIconicView; every other value, including unexpected ones, gets
     * FeedbackTextualView.
     */
    open fun getFeedbackUIAdapter(context: Context, feedbackDisplayType: Int) : FeedbackUIAdapter =
            when (feedbackDisplayType) {
                // iconic feedback display type
                0 -> FeedbackIconicView(context)
                else -> FeedbackTextualView(context)
            }
}
