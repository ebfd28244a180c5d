/*
 * Holds the four read-out values, which default to 1 and to the device locale. Every assignment is
 * pushed, as a key and the new value, to at most one listener. toTTSConfig copies the values into
 * a detached instance that has no listener.
 */
package com.welrolix.convesationui.structure.components

import com.welrolix.convesationui.structure.TTSOptions
import java.util.Locale

/**
 * The voice read-out settings. A change of any of them is reported to the [onPropChanged] listener
 * under its [TTSOptions] key, which is the key TTSCmp.update takes.
 */
class TTSConfig {

    private var propChanged: ((String, Any?) -> Unit)? = null

    /**
     * The field is written before the call, so a listener that reads the config sees the new
     * value. Setting an equal value still notifies.
     */
    var speechRate: Float = 1f
        set(value) { field = value; propChanged?.invoke(TTSOptions.TTSConfigRate, value) }

    var pitch: Float = 1f
        set(value) { field = value; propChanged?.invoke(TTSOptions.TTSConfigPitch, value) }

    var volume: Float = 1f
        set(value) { field = value; propChanged?.invoke(TTSOptions.TTSConfigVolume, value) }

    var language: Locale = Locale.getDefault()
        set(value) { field = value; propChanged?.invoke(TTSOptions.TTSConfigLanguage, value) }

    /**
     * A copy of the current values, with no listener.
     */
    val toTTSConfig: TTSConfig
        get() = TTSConfig().also {
            // The copy has no listener yet, so these assignments notify nobody.
            it.speechRate = speechRate
            it.pitch = pitch
            it.volume = volume
            it.language = language
        }

    /**
     * Sets the one listener of later changes; null removes it.
     */
    fun onPropChanged(listener: ((String, Any?) -> Unit)?) {
        propChanged = listener
    }
}
