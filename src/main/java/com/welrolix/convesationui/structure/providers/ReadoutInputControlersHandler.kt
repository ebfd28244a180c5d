package com.welrolix.convesationui.structure.providers

/**
 * Adds a speech-recognition timing setting to the plain input controller.
 */
interface ReadoutInputControlersHandler: InputControlersHandler {

    /**
      * Configure recognizer end of speech silence timeout.
      */
    var endSpeechSilenceTimeout: Int
}
