/*
 * Adapts conversation settings and a views provider to the chat element controller contract.
 * Activation callbacks go to a ChatActivationController, and non-article URLs go to a
 * ChatEventListener. Both targets are reached through weakRef wrappers with safe calls, so a
 * forwarded call is skipped whenever get() yields null. Settings are read on every access, so
 * replacing them through updateConversationSettings changes later results for styles, timestamps,
 * date formats and texts.
 */
package com.welrolix.convesationui.viewholder.controllers

import android.net.Uri
import android.util.Log

import com.welrolix.convesationui.structure.ChatEventListener
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.providers.ConversationViewsProvider
import com.welrolix.nanoengine.CustomTextsConfig
import com.welrolix.nanoengine.LinkedArticleHandler
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.nanoengine.model.configuration.ConversationSettings
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.weakRef

@Deprecated("Don't use this!", level = DeprecationLevel.WARNING)
open class ConversationChatElementController(
        private var conversationSettings: ConversationSettings,
        private val conversationViewsProvider: ConversationViewsProvider,
        chatActivationController: ChatActivationController,
        chatEventListener: ChatEventListener?)

    : MutableChatElementController {

    private val activationController = weakRef(chatActivationController)
    /**
     * A null listener gets no wrapper at all, and chatEventListener then returns null.
     */
    private val eventListener = if (chatEventListener != null) weakRef(chatEventListener) else null

    /**
     * Empty body: queries are not forwarded to the activation controller.
     */
    override fun postMessage(query: String) {}

    /**
     * Returns the configured threshold only when the source length reaches it, and 0 otherwise;
     * with a threshold of 300, length 450 gives 300 and length 120 gives 0.
     */
    fun getReadmoreThreshold(sourceLength: Int): Int {
        val threshold = conversationSettings.readmoreThreshold
        return if (sourceLength >= threshold) threshold else 0
    }

    private val chatActivationController: ChatActivationController? get() = activationController.get()

    override val chatEventListener: ChatEventListener? get() = eventListener?.get()

    /**
     * A new map is built on each read; it has only the keys 3, 5, 1 and 4, each mapped to true.
     */
    override val channelRules: Map<Int, Boolean>
        get() = mapOf(3 to true,
                      5 to true,
                      1 to true,
                      4 to true)

    override fun textStyle(): StyleConfig? = conversationSettings.textStyleConfig

    /**
     * The feature default is passed for "TimestampDisplay".
     */
    override val isTimestampEnabled: Boolean
        get() = conversationSettings.isEnabled("TimestampDisplay", UiConfigurations.FeaturesDefaults.isEnabled("TimestampDisplay"))

    override fun timeStampStyle(): TimestampStyle? = conversationSettings.timestampStyle()

    override val viewsProvider: ConversationViewsProvider get() = conversationViewsProvider

    override fun updateConversationSettings(conversationSettings: ConversationSettings) {
        this.conversationSettings = conversationSettings
    }

    /**
     * A link with the linked-article scheme and a non-null authority triggers navigation on the
     * activation controller with isArticle false. Any other scheme goes to the event listener, and
     * its boolean result is ignored. A linked-article URI with no authority is only logged.
     */
    override fun onLinkActivation(chatElement: ContentChatElement, url: String) {

        try {
            val uri = Uri.parse(url) ?: return

            if (uri.scheme == LinkedArticleHandler.LinkedArticle) {
                uri.authority ?: run {
                    Log.d("Welrolix", "Linked article id is null")
                    return
                }
                chatActivationController?.onArticleNavigation(chatElement, false)
            } else chatEventListener?.onUrlNavigation(url)

        } catch (ex: NullPointerException) {
            // Any NullPointerException in the block above ends handling with a log entry and no
            // navigation.
            Log.d("Welrolix", "Uri null")
        }
    }
    override fun onArticleNavigation(chatElement: ContentChatElement, isArticle: Boolean) {
        chatActivationController?.onArticleNavigation(chatElement, isArticle)
    }

    override fun onQuickOptionSelected(quickOption: QuickOption, chatElement: ContentChatElement, optionKind: String) {
        chatActivationController?.onQuickOptionSelected(quickOption, chatElement, optionKind)
    }

    override val datestampFormatFactory: DatestampFormatFactory get() = conversationSettings.datestampFormatFactory

    override val customTextConfig: CustomTextsConfig get() = conversationSettings.customTextsConfig

}
