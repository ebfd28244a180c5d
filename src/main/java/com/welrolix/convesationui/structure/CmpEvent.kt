/*
 * Event named Component that reports a component's type and state; idle and activated are the
 * states defined here.
 */
package com.welrolix.convesationui.structure

import com.welrolix.sdkcore.utils.Event

class CmpEvent(val cmpType: String, val state: String) : Event(EventName) {
    companion object {
        const val EventName = "Component"
        const val Idle = "idle"
        const val Activated = "activated"
    }
}
