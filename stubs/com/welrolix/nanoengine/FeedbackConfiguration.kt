// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine

/**
 * The texts and choices of the instant feedback on an answer. [type] 0 shows icons, other values
 * text buttons; [badFeedbackType] -1 offers no negative choices.
 */
class FeedbackConfiguration {
    val type: Int = 0
    val badFeedbackType: Int = 1
    val customiseText: String? = "Was this answer helpful?"
    val positiveButtonText: String? = "Yes"
    val negativeButtonText: String? = "No"
    val disclaimerText: String = ""
    val feedbackBoxTextHint: String? = "Tell us more"
    val feedbackSubmissionText: String = "What was wrong with the answer?"
    val submitNegativeButtonText: String? = "Send"
    val clarifyBadAnswerPrompt: String = "Please tell us what you were looking for."
    val thanksForFeedbackText: String = "Thank you for your feedback!"
    val negativeOptions: Array<NegativeOptionAction> = arrayOf(
        NegativeOptionAction("The answer is wrong", "wrong_answer"),
        NegativeOptionAction("The answer is unclear", "unclear_answer")
    )

    /**
     * One reason to give for a negative rating. With an [actionPrompt], the chat asks it and offers
     * [actionOption] to go on.
     */
    class NegativeOptionAction(
        val text: String = "",
        val reason: String? = null,
        val actionPrompt: String? = null,
        val actionOption: String? = null
    )
}
