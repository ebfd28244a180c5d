// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

/** Receives the tracking events of a chat. */
interface EventTrackerHandler {
    fun trackEvent(params: EventParams)
}
