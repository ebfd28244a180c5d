/*
 * Defines the contract for a chat input view component that is set up from ChatInputData and
 * exposes upload, speech, send and permission hooks to its host.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.Rect

import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.convesationui.structure.providers.SendCmpUIProvider
import com.welrolix.nanoengine.model.conversation.statement.UserInput

interface ChatInputViewProvider : ChatComponent<ChatInputData> {

    /**
     * Defaults to null, so implementations need not supply a context.
     */
    val vContext: Context? get() = null

    var isUploadEnabled: Boolean
    var isSpeechEnabled: Boolean
    val isSpeechNotificationsEnabled: Boolean

    var inputListener: InputViewListener?

    var uiConfig: AutocompleteViewUIConfig

    var listener: AutocompleteListener?

    @Deprecated("This method is deprecated.", replaceWith = ReplaceWith("ChatInputViewProvider.onSend: ((text: CharSequence) -> Unit)?"), level = DeprecationLevel.WARNING)
    var onSendInput : ((UserInput)-> Unit)?

    var onSend : ((CharSequence)-> Unit)?

    var sendCmpFactory: SendCmpUIProvider.SendCmpUIProviderFactory?

    var visibleRect: Rect

    /**
     * Takes a string and a callback that receives a Boolean result; null means no handler is set.
     */
    var requestPermissions: ((String, (Boolean) -> Unit) -> Unit)?
}
