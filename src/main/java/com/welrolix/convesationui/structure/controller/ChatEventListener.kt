/*
 * Host callbacks that ChatController calls for clicked links and phone numbers, upload requests,
 * each state event and errors; every body defaults to nothing, so a host overrides only what it
 * needs.
 */
package com.welrolix.convesationui.structure.controller

import com.integration.core.StateEvent
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.ErrorListener

interface ChatEventListener : ErrorListener {

    fun onPhoneNumberSelected(phoneNumber: String) {}

    fun onUrlLinkSelected(url: String) {}

    @Deprecated("This method is not in use. in order to listen to account updates use AccountProvider")
    fun onAccountUpdate(accountInfo: AccountInfo) {}

    fun onUploadFileRequest() {}

    fun onChatStateChanged(stateEvent: StateEvent) {}
}
