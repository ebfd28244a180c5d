/*
 * Reports the user's typing state as a UserEvent by pairing an InputMethod with a numeric status.
 * The deprecated constructor that takes a source string first maps that string onto an
 * InputMethod.
 */
package com.welrolix.convesationui.structure

import com.integration.core.UserEvent
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * The second UserEvent argument is true only for InputInProgress and SourceChanged, so
 * InputStopped or any other status gives false.
 */
open class UserInputEvent(val input: InputMethod = InputMethod.None, val status: Int): UserEvent("userTyping",
        status == InputInProgress || status == SourceChanged) {

    val source: String
        get() = input.toInputSource

    @Deprecated("We are passing InputMethod on UserInputEvent now. Please use `UserInputEvent(val input: InputMethod = InputMethod.None, @InputStatus val status: Int)` instead")
    constructor(source: String, status: Int): this(toInputMethod(source), status)

    companion object {

        const val InputInProgress = 0
        const val InputStopped = 1
        const val SourceChanged = 2

        // Unrecognised source names fall back to InputMethod.None.
        private fun toInputMethod(source: String):InputMethod = when(source) {
            "" -> InputMethod.ManuallyTyped
            "BotAutoComplete" -> InputMethod.Autocomplete
            "ConversationVoice" -> InputMethod.Voice
            else -> InputMethod.None
        }

        @Retention(AnnotationRetention.SOURCE)
        annotation class InputStatus
    }
}
