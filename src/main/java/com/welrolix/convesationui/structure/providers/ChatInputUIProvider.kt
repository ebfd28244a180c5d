/*
 * Supplies the chat input view. The factory's default create builds the view, and the overriding
 * factory then attaches a config that combines this provider's autocomplete settings with the send
 * component's settings. Assigning another overrideFactory skips that config step unless the new
 * factory sets it itself.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.views.autocomplete.ChatAutocompleteUIConfig
import com.welrolix.convesationui.views.autocomplete.ChatAutocompleteView
import com.welrolix.convesationui.views.autocomplete.ChatInputUIConfig
import com.welrolix.convesationui.views.autocomplete.ChatInputViewProvider

class ChatInputUIProvider(context: Context): UIProvider<ChatInputUIProvider.ChatInputUIProviderFactory, Unit, Unit>() {

    /**
     * Reassigning this affects only views created afterwards, because each created view keeps the
     * ChatInputUIConfig it was given.
     */
    var uiConfig: ChatAutocompleteUIConfig = ChatAutocompleteUIConfig(context)

    val sendCmpUIProvider: SendCmpUIProvider = SendCmpUIProvider(context)

    override var overrideFactory: ChatInputUIProviderFactory = object : ChatInputUIProviderFactory {
        override fun create(context: Context): ChatInputViewProvider {
            // The default create builds a ChatAutocompleteView.
            val providerView: ChatInputViewProvider = super.create(context)
            // uiConfig is read each time create runs, so a reassignment made earlier is picked up.
            providerView.uiConfig = ChatInputUIConfig(uiConfig, sendCmpUIProvider.uiConfig)
            return providerView
        }
    }

    interface ChatInputUIProviderFactory {
        fun create(context: Context): ChatInputViewProvider = ChatAutocompleteView(context)
    }
}
