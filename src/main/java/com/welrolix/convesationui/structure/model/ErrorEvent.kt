/*
 * Wraps an NRError as the data of an Event named "error".
 */
package com.welrolix.convesationui.structure.model

import com.welrolix.sdkcore.types.Event
import com.welrolix.sdkcore.types.NRError

class ErrorEvent @JvmOverloads constructor(error: NRError, postEvent: (() -> Unit)? = null)
    : Event("error", error, postEvent)
