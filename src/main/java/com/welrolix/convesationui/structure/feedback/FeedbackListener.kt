/*
 * Callback that receives the feedback option a user picked, possibly null.
 */
package com.welrolix.convesationui.structure.feedback

interface FeedbackListener {
    fun onFeedback(feedback: FeedbackOption?)
}
