/*
 * Declares a deprecated interface, marked in Kotlin terms for replacement by ChatServicesInjector,
 * through which a host gives the conversation UI a conversation listener, a chat history handler
 * and a views provider. Each of the three may be null.
 */
package com.welrolix.convesationui.adapter;

import android.support.annotation.Nullable;

import com.welrolix.convesationui.structure.history.ChatHistoryHandler;
import com.welrolix.convesationui.structure.providers.ConversationViewsProvider;
import com.welrolix.nanoengine.ConversationListener;

import kotlin.ReplaceWith;

@Deprecated
@kotlin.Deprecated(message = "will be removed on version 1.5.5",
        replaceWith = @ReplaceWith(expression = "ChatServicesInjector", imports = {"com.welrolix.convesationui.structure.ChatServicesInjector"}))
public interface ConversationInjector {

    @Nullable ConversationListener getListener();

    @Nullable ChatHistoryHandler getHistoryHandler();

    @Nullable ConversationViewsProvider getUiProvider();

}
