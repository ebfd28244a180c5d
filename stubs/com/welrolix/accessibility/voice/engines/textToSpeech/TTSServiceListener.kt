// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.accessibility.voice.engines.textToSpeech

import com.welrolix.sdkcore.utils.NRError

/** Hears from the text-to-speech engine: ready, and the start, end or failure of each reading. */
interface TTSServiceListener {
    fun onReady() {}
    fun onStart()
    fun onEnd(hasFinished: Boolean)
    fun onError(error: NRError)
}
