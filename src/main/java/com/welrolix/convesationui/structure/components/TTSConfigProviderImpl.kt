package com.welrolix.convesationui.structure.components

import com.welrolix.accessibility.voice.engines.textToSpeech.TTSConfigProvider
import java.util.Locale

class TTSConfigProviderImpl internal constructor(private val outer: TTSConfigLambda): TTSConfigProvider {

    override var speechRate: Float?
        get() = outer.config.speechRate
        set(value) { value?.run { outer.config.speechRate = value} }

    override var language: Locale?
        get() = outer.config.language
        set(value) { outer.config.language = value ?: Locale.getDefault()}

    override var pitch: Float?
        get() = outer.config.pitch
        set(value) { value?.run { outer.config.pitch = value} }

    override var volume: Float?
        get() = outer.config.volume
        set(value) { value?.run { outer.config.volume = value} }
}
