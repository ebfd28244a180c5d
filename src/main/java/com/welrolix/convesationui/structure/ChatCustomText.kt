/*
 * Key for a custom no-answer text, plus a marker annotation kept only in source.
 */
package com.welrolix.convesationui.structure

object ChatCustomText {
    const val CustomNoAnswerText = "custom_no_answer_text"

    @Retention(AnnotationRetention.SOURCE)
    annotation class CustomText
}
