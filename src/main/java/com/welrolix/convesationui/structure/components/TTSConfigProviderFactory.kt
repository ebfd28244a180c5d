/*
 * Passes itself to each provider it builds, so every provider reaches the same config through
 * config.
 */
package com.welrolix.convesationui.structure.components

/**
 * Each call returns a new provider that reads and writes this same config.
 */
internal class TTSConfigProviderFactory(val config: TTSConfig): () -> TTSConfigProviderImpl {

    override fun invoke(): TTSConfigProviderImpl = TTSConfigProviderImpl(this)
}
