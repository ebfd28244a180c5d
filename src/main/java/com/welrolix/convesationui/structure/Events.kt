/*
 * Holds event-name string constants as compile-time constants in a companion object, so Kotlin and
 * Java both read them as Events.Event_Input and so on.
 */
package com.welrolix.convesationui.structure

class Events {

    companion object {
        const val Event_Input = "input"
        const val Event_UserAction = "user_action"
        const val Event_Results = "results"
        const val Event_SpeechStart = "speech_start"
        const val Event_SpeechEnd = "speech_end"
        const val Event_SpeechRequest = "speech_request"
        const val Event_Upload = "upload"
    }

}
