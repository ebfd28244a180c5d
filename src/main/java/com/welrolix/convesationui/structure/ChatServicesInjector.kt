/*
 * Declares the two optional providers, one for views and one for history, that a chat setup gets
 * from an injector.
 */
package com.welrolix.convesationui.structure

import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.convesationui.structure.providers.ConversationViewsProvider

interface ChatServicesInjector {

    val uiProvider: ConversationViewsProvider?

    val historyProvider: ChatElementListener?
}
