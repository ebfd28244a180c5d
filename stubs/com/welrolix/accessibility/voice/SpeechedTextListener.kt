// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.accessibility.voice

import com.welrolix.sdkcore.utils.NRError

/**
 * The stages of one speech input: onPrepared, onReady and onStart as listening begins, onActive
 * while the user speaks and onIdle after, onPartialResults, then onResults and onStop; or onCancel,
 * or onError. Every member has an empty default.
 */
interface SpeechedTextListener {
    fun onPartialResults(text: String) {}
    fun onResults(text: String) {}
    fun onPrepared() {}
    fun onReady() {}
    fun onStart() {}
    fun onActive() {}
    fun onIdle() {}
    fun onStop() {}
    fun onCancel() {}
    fun onError(error: NRError) {}
}
