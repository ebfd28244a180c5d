/*
 * Injector whose getters build a new ConversationViewsProvider and a new
 * ChatElementListener.Defaults on every read, so no two reads share an instance.
 */
package com.welrolix.convesationui.structure

import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.convesationui.structure.providers.ConversationViewsProvider

class DefaultChatInjector : ChatServicesInjector {

    override val uiProvider: ConversationViewsProvider? get() = ConversationViewsProvider()

    override val historyProvider: ChatElementListener? get() = ChatElementListener.Defaults()
}
