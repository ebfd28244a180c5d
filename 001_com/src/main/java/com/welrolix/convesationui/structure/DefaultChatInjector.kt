@file:Suppress("DEPRECATION_ERROR") // HistoryProvider is kept for these older injector classes

package com.welrolix.convesationui.structure

import com.welrolix.convesationui.structure.history.DummyHistoryProvider
import com.welrolix.convesationui.structure.history.HistoryProvider
import com.welrolix.convesationui.structure.providers.ConversationViewsProvider

class DefaultChatInjector : ChatServicesInjector {

    /**
     * Custom getters build a new provider on every read. Cache the value if one shared instance is
     * needed.
     */
    override val uiProvider: ConversationViewsProvider? get() = ConversationViewsProvider()

    override val historyProvider: HistoryProvider? get() = DummyHistoryProvider()
}
