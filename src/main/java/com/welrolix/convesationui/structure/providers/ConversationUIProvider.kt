/*
 * Builds a ChatUIProvider from a Context and starts botUiProvider as that provider's own
 * botUiProvider.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context

@Deprecated("not in use anymore")
class ConversationUIProvider(context: Context) {

    var chatUIProvider: ChatUIProvider = ChatUIProvider(context)

    var botUiProvider: BotUiProvider = chatUIProvider.botUiProvider

}
