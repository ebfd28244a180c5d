/*
 * Relays bot chat callbacks to a BotAutocompleteFragment. A new conversation id is stored as the
 * account's last conversation, then onConversationReady is invoked through runMain; an error is
 * logged and handed to the fragment's botViewModel.
 */
package com.welrolix.convesationui.views.autocomplete

import android.util.Log

import com.welrolix.nanoengine.bot.BotChatListener
import com.welrolix.nanoengine.model.conversation.Conversation
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.runMain

private const val TAG = "BotAutocompleteFragment"

internal class BotAutocompleteInternalListener(private val fragment: BotAutocompleteFragment): BotChatListener {

    override fun conversationIdUpdated(conversationId: String) {

        fragment.apply {

            // Stored first, so onConversationReady, given the same account, finds this
            // conversation already set.
            botChat.account.setLastConversation(Conversation(conversationId))

            Log.d(TAG, "conversationIdUpdated: new conversation was created $conversationId")

            this@BotAutocompleteInternalListener.runMain {
                onConversationReady(botChat.account)
            }
        }
    }

    override fun onError(error: NRError) {
        Log.e(TAG, "createConversation: Failed to create conversation, $error")

        fragment.botViewModel.dispatchError(error)
    }

}
