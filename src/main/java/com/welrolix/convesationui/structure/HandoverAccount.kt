package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.model.conversation.setProviderConfig
import com.welrolix.sdkcore.utils.NRError

class HandoverAccount(providerConfig: String? = "") : Account("") {
    init {
        // A null providerConfig is stored as an empty string.
        info().setProviderConfig(providerConfig ?: "")
    }

    /** The host's own live agent takes it: it has no api key to check. */
    override fun validate(): NRError? = null
}
