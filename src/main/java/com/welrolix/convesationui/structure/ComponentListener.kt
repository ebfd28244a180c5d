/*
 * Gives listeners a default onError that wraps the NRError in an ErrorEvent and passes it to
 * handleEvent as "error".
 */
package com.welrolix.convesationui.structure

import com.integration.core.ErrorEvent
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError

interface ComponentListener : EventListener {

    fun onError(error: NRError) {
        this.handleEvent("error", ErrorEvent(error))
    }
}
