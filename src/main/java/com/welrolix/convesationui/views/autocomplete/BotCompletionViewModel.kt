/*
 * Keeps the state that the bot autocomplete views share: the bot chat, the opening query, a saved
 * Bundle and the UI config. It passes errors, selections and conversation id changes to observers
 * through SingleLiveData fields, and each dispatch method only sets the value of its field.
 */
package com.welrolix.convesationui.views.autocomplete

import android.arch.lifecycle.ViewModel
import android.os.Bundle
import com.welrolix.convesationui.structure.SingleLiveData
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotChat
import com.welrolix.sdkcore.utils.NRError

class BotCompletionViewModel: ViewModel() {

    var botChat: BotChat = BotChat(BotAccount(""))

    val onError: SingleLiveData<NRError> = SingleLiveData()
    val onSelection: SingleLiveData<Selection> = SingleLiveData()

    val onConversationIdUpdate: SingleLiveData<String> = SingleLiveData()

    var openingQuery: CharSequence = ""

    internal var savedState: Bundle? = null

    internal val autocompleteUIConfig: SingleLiveData<AutocompleteViewUIConfig> = SingleLiveData()

    /**
     * Reads from and writes to autocompleteUIConfig, so setting it also updates observers of that
     * live data, and reading it gives null until a config has been set.
     */
    var uiConfig: AutocompleteViewUIConfig?
        get() = autocompleteUIConfig.value
        set(value) {
            autocompleteUIConfig.value = value
        }

    internal fun dispatchError(error: NRError) {
        this.onError.value = error
    }

    internal fun dispatchSelection(selection: Selection) {
        this.onSelection.value = selection
    }

    internal fun dispatchConversationId(conversationId: String) {
        this.onConversationIdUpdate.value = conversationId
    }
}
