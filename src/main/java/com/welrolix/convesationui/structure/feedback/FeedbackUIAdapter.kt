/*
 * Contract for a feedback widget that takes options, a label, the chosen feedback, a listener and
 * styling. Every method defaults to doing nothing.
 */
package com.welrolix.convesationui.structure.feedback

import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.nanoengine.model.configuration.StyleConfig

interface FeedbackUIAdapter: ViewContainer {

    fun setOptions(feedbackOption: List<Pair<String,FeedbackOption>>) {}

    fun setLabel(label: String) {}

    fun setFeedback(feedback:String) {}

    fun setListener(listener: FeedbackListener) {}

    fun setStyleConfig(styleConfig: StyleConfig) {}
}
