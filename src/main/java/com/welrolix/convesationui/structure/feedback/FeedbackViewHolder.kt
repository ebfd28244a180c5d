/*
 * Binds a feedback chat element to a FeedbackUIAdapter inside a chat list view holder. bind builds
 * positive and negative options from the element and the controller's feedback configuration, then
 * sets the label. After that it shows an answer that was already chosen, clears rows lying before
 * the last unremovable position, or wires up a FeedbackListenerHolder. The holder records the
 * choice on the element, locks the adapter to it and reports a user_action event to the
 * controller.
 */
package com.welrolix.convesationui.structure.feedback

import android.support.v4.content.ContextCompat
import android.util.Log
import com.integration.core.UserEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bot.InstantFeedbackController
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.defaultsTo

class FeedbackViewHolder(var feedbackUIAdapter:FeedbackUIAdapter?, controller: UIElementController):
    ChatElementViewHolder(feedbackUIAdapter?.getView(), controller)
{

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {

        (element as? FeedbackElement)?.let { feedbackElement ->

            feedbackUIAdapter?.let {
                it.setOptions(getFeedbackOptions(feedbackElement))
                it.setLabel(controller.feedbackConfiguration.customiseText
                        .defaultsTo(itemView.context,"R.string.instant_feedback_label"))

                // A stored selectedType means the answer was already given, so the view is only
                // locked to that answer and no listener is set.
                feedbackElement.selectedType?.let { type ->
                    Log.d("feedback", "bind: feedback was already posted on this element ${feedbackElement.statementResponse.articleId} of type $type")
                    it.setFeedback(type)
                }
                        ?: if (lastUnremovablePosition > 0 && position < lastUnremovablePosition) clear()
                        else {
                            // Reached only when nothing is selected and the row is not before a
                            // positive lastUnremovablePosition. With lastUnremovablePosition 5,
                            // position 3 is cleared while position 5 gets a listener, and 0 never
                            // clears. The controller must also be an EventListener, or the cast
                            // throws.
                            if (feedbackListener == null)
                                feedbackListener = FeedbackListenerHolder(feedbackElement, it, controller as EventListener)
                            it.setListener(feedbackListener!!)
                        }
            }
        }
    }

    private fun getFeedbackOptions(feedbackElement: FeedbackElement): List<Pair<String,FeedbackOption>> {
        val configuration = controller.feedbackConfiguration

        // The pair key and the option value are both positiveValue, so the adapter sees the same
        // string as the type here and again in setFeedback after a click.
        val positiveOpt = with(feedbackElement.positiveValue){
            // The icon is loaded only when the item view's context is non-null; otherwise the
            // option has no drawable.
            this to FeedbackOption(this,
                configuration.positiveButtonText.defaultsTo(itemView.context,"R.string.instant_feedback_yes")
                    ,itemView.context?.let { ContextCompat.getDrawable(it, R.drawable.fb_pos_icon_selector) })
        }

        val negativeOpt = with(feedbackElement.negativeValue) {
            this to FeedbackOption(this,
                    configuration.negativeButtonText.defaultsTo(itemView.context,"R.string.instant_feedback_no")
                    ,itemView.context?.let { ContextCompat.getDrawable(it, R.drawable.fb_neg_icon_selector) })
        }

        // Positive comes first, and the adapter receives the options in this order.
        return listOf(positiveOpt, negativeOpt)
    }

    override fun clear() {
        feedbackUIAdapter?.clear()
        // With the holder dropped, the next bind that needs a listener builds a fresh one for its
        // element.
        feedbackListener = null
    }

    var feedbackListener: FeedbackListener? = null

    /**
     * Open, with protected members, so subclasses can reach the element, adapter and controller.
     */
    open class FeedbackListenerHolder(feedbackElement: FeedbackElement, protected val feedbackUIAdapter: FeedbackUIAdapter?,
                                 protected val controller: EventListener?): FeedbackListener {

        protected var feedbackElement: FeedbackElement = feedbackElement

        /**
         * A null option only logs an error. Otherwise selectedType is set first, so a later bind
         * shows this answer instead of re-arming the buttons. The adapter is then locked, and the
         * controller receives a "feedback" UserEvent built from the option, the statement response
         * and the element's scope.
         */
        override fun onFeedback(feedback: FeedbackOption?) {
            feedback?.let {

                feedbackElement.let {
                    it.selectedType = feedback.value
                    Log.d("feedback", "onFeedback: passing feedback of type ${feedback.value} for ${it.statementResponse.articleId}}")
                    feedbackUIAdapter?.setFeedback(feedback.value)
                    controller?.handleEvent("user_action", UserEvent("feedback",
                            InstantFeedbackController.feedbackSelectionEventOption(feedback, it.statementResponse), it.scope))
                }

            } ?: Log.e("feedback", "onFeedback: feedbackOption is null")
        }
    }
}
