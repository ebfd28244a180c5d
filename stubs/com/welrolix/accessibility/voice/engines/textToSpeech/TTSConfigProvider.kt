// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.accessibility.voice.engines.textToSpeech

import java.util.Locale

/** The speech settings a host gives; null leaves the engine's value. */
interface TTSConfigProvider {
    var speechRate: Float?
    var language: Locale?
    var pitch: Float?
    var volume: Float?
}
