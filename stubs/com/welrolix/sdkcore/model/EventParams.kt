// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

/** Parameters of a tracking event; subclasses add their own. */
open class EventParams {
    @set:JvmName("chatProviderValue")
    var chatProvider: String? = null

    fun setChatProvider(provider: String?) {
        chatProvider = provider
    }
}
