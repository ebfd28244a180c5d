package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.model.conversation.setProviderConfig

class HandoverAccount(providerConfig: String? = "") : Account("") {
    init {
        // A null providerConfig is stored as an empty string.
        info().setProviderConfig(providerConfig ?: "")
    }
}
