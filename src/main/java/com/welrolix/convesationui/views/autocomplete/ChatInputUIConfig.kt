/*
 * Pairs an autocomplete UI config with a send-component UI config for the chat input.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context

import com.welrolix.convesationui.structure.providers.SendUIConfig

class ChatInputUIConfig: ChatAutocompleteUIConfig {

    var sendCmpUIConfig: SendUIConfig

    constructor(context: Context) : super(context) {
        sendCmpUIConfig = SendUIConfig(context)
    }

    /**
     * Copies the given autocomplete config through super and keeps the given send config as
     * passed.
     */
    constructor(uiConfig: ChatAutocompleteUIConfig, sendUIConfig: SendUIConfig) : super(uiConfig) {
        sendCmpUIConfig = sendUIConfig
    }

}
