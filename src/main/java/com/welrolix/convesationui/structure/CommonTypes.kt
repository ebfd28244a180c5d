/*
 * Groups feedback constants: integer dialog-type codes in FeedbackType and string action codes in
 * NegativeFeedbackAction.
 */
package com.welrolix.convesationui.structure

class CommonTypes {
    object FeedbackType{
        /**
         * Minus one marks an unknown type and is left out of the values FeedbackDialogType allows.
         */
        internal const val DIALOG_TYPE_UNKNOWN = -1
        internal const val DIALOG_TYPE_TEXT_AND_MULTIPLE = 0
        internal const val DIALOG_TYPE_MULTIPLE_CHOICE = 1
        internal const val DIALOG_TYPE_OPEN_TEXT = 2
    }

    object NegativeFeedbackAction{
        const val POSITIVE_FEEDBACK_ACTION = "1"
        const val NEGATIVE_FEEDBACK_ACTION_INCORRECT_ANSWER = "2"
        const val NEGATIVE_FEEDBACK_ACTION_INCORRECT_INFORMATION = "4"
        const val NEGATIVE_FEEDBACK_ACTION_IRRELEVENT_ANSWER = "8"
        /**
         * This aliases the incorrect-answer code, so the default evaluates to "2".
         */
        const val DEFAULT_NEGATIVE_FEEDBACK_ACTION = NEGATIVE_FEEDBACK_ACTION_INCORRECT_ANSWER
    }
}
