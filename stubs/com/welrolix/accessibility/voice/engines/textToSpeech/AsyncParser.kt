// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.accessibility.voice.engines.textToSpeech

/** Turns an item to read into the text to speak, and calls back with it (maybe later). */
interface AsyncParser {
    fun parse(data: Any, callback: (String) -> Unit)
}
