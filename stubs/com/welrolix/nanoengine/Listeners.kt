// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine

import com.welrolix.sdkcore.utils.NRError

/** Receives errors; the default ignores them. */
interface ErrorListener {
    fun onError(error: NRError) {}
}

/** Receives what a conversation asks its host to do. */
interface ConversationListener : ErrorListener {
    fun onPhoneNumberNavigation(phoneNumber: String)

    /** True when the host opened [url] itself. */
    fun onUrlNavigation(url: String): Boolean

    fun onInAppNavigation(navTo: String)

    fun onChatLoaded()
}
