package com.welrolix.convesationui.views.autocomplete

import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.conversation.statement.UserInput
import com.welrolix.sdkcore.utils.stringFields

/**
 * The data of the input, which should be provided to the chat input view for proper initialization.
 */
class ChatInputData {

    /**
     * The input text view hints according to the input current state
     */
    var inputHints = ChatInputHints()

    /**
     * Hints for each input state; each one stays null unless set.
     */
    class ChatInputHints {
        // The same value that the deprecated textInputHint reads and writes.
        var idleHint: String? = null
        var speechHint: String? = null
        var readoutHint: String? = null
    }

    /**
     * The input hint which may be represented in the input view
     * default value is null.
     * Was replaced with `ChatInputData.inputHints` object.
     */
    @Deprecated(message = "Was replaced with inputHints object", replaceWith = ReplaceWith("ChatInputData.inputHints", "com.welrolix.convesationui.views.autocomplete.ChatInputData"))
    var textInputHint: String? get() = inputHints.idleHint
        set(value) {
            // Writes through to inputHints.idleHint, so the deprecated property and idleHint
            // always hold the same value.
            inputHints.idleHint = value
        }

    /**
     * The settings which define the speech permittance and its UI.
     */
    var voiceSettings: VoiceSettings? = null

    /**
     * A boolean which indicates whether speech recognition is enabled or not
     * default value is false
     * Was replaced with [voiceSettings] object.
     */
    @Deprecated(message = "Was replaced with `ChatInputData.voiceSettings`.", level = DeprecationLevel.WARNING, replaceWith = ReplaceWith("ChatInputData.voiceSettings", "com.welrolix.convesationui.views.autocomplete.ChatInputData"))
    var voiceEnabled: Boolean get() = voiceSettings?.voiceSupport?.speechRecognition ?: false
        set(value) { (voiceSettings ?: VoiceSettings().also { voiceSettings = it }).voiceSupport =  if (value) VoiceSupport.SpeechRecognition else VoiceSupport.None }

    /**
     * A boolean which indicates whether upload is enabled or not
     * default value is false
     */
    var uploadEnabled = false

    /**
     * A boolean which indicates whether autocomplete is enabled or not
     * default value is false
     */
    var autocompleteEnabled: Boolean = false

    /**
     * A boolean which indicates whether typing monitoring is enabled or not
     * default value is false
     */
    var typingMonitoringEnabled = false

    /**
     * The autocomplete data provider
     */
    var autocompleteProvider: AutocompleteProvider? = null

    /**
     * Kept for older callers. It receives a UserInput, while onSend receives only the raw text.
     */
    @Deprecated("This method is deprecated", replaceWith = ReplaceWith("ChatInputViewProvider.onSend((text: CharSequence) -> Unit)"), level = DeprecationLevel.WARNING)
    var onSendInput: ((UserInput)-> Unit)? = null


    /**
     * Called with the input text as a CharSequence, not wrapped in a UserInput.
     */
    var onSend: ((CharSequence) -> Unit)? = null

    /**
     * A boolean which indicates whether the input text view has been enabled
     * default value is true
     */
    var inputEnabled: Boolean = true

    /**
     * Overrides toString method to get the values out of the object prop.
     */
    override fun toString(): String = stringFields()
}
