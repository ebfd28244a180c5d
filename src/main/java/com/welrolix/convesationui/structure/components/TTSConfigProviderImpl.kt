/*
 * Exposes the text-to-speech settings stored in the factory's config, reading and writing straight
 * through to it, so providers built on one factory share values.
 */
package com.welrolix.convesationui.structure.components

import com.welrolix.accessibility.voice.engines.textToSpeech.TTSConfigProvider
import java.util.Locale

class TTSConfigProviderImpl internal constructor(private val factory: TTSConfigProviderFactory): TTSConfigProvider {

    /**
     * Setting null leaves the stored rate unchanged; pitch and volume behave the same way.
     */
    override var speechRate: Float?
        get() = factory.config.speechRate
        set(value) { value?.run { factory.config.speechRate = value} }

    /**
     * Unlike the other settings, setting null resets the language to the default locale.
     */
    override var language: Locale?
        get() = factory.config.language
        set(value) { factory.config.language = value ?: Locale.getDefault()}

    override var pitch: Float?
        get() = factory.config.pitch
        set(value) { value?.run { factory.config.pitch = value} }

    override var volume: Float?
        get() = factory.config.volume
        set(value) { value?.run { factory.config.volume = value} }
}
