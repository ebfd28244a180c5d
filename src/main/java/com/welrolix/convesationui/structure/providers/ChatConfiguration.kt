package com.welrolix.convesationui.structure.providers

import com.welrolix.convesationui.structure.components.TTSConfig

/**
 * The chat's own settings that a configuration provider adds to the engine's.
 */
interface ChatConfiguration {

    /**
     * The voice read-out settings. The default is a new config with the engine's defaults.
     */
    fun getTtsConfig(): TTSConfig = TTSConfig()
}
