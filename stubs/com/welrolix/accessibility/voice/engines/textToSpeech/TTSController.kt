// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.accessibility.voice.engines.textToSpeech

import java.util.Locale

/** Controls a text-to-speech engine. It reads only while [isActive]. */
interface TTSController {
    var speechRate: Float
    var pitch: Float
    var language: Locale
    var volume: Float
    var isActive: Boolean
    /** Turns what read() is given into the text to speak. */
    var parser: AsyncParser?
    var serviceListener: TTSServiceListener?

    fun read(data: Any)
    fun stop()
    fun clear()
}
