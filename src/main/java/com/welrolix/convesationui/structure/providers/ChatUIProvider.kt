/*
 * Gathers the UI providers for each part of the chat screen in one place. The element and input
 * providers are built when this object is constructed. Typing, queue, uploads, chat bar and
 * end-chat dialog providers are built on first access, and the bot provider is built on demand
 * with a reference back to this object. It also holds the chat background and an override factory
 * whose defaults give the auto-scroll button layout.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.EndChatDialogCmpUIProvider

/**
 * Provider of the chat UI components.
 */
class ChatUIProvider(context: Context) : UIProvider<ChatUIProvider.ChatUIFactory, Unit, Unit>() {
    /**
     * Backing field for botUiProvider; stays null until that property is first read.
     */
    private var botUiProviderInternal: BotUiProvider? = null

    /**
     * Returns:
     * * The [BotUiProvider] The [BotMessage]'s UI components.
     */
    internal val botUiProvider: BotUiProvider
        get() {
            if (botUiProviderInternal == null) {
                // Built on first read and then reused, so every later read returns the same
                // instance.
                botUiProviderInternal = BotUiProvider(this@ChatUIProvider)
            }
            return botUiProviderInternal!!
        }

    /**
     * Created eagerly, unlike the lazily built providers below.
     */
    val chatElementsUIProvider: ChatElementsUIProvider = ChatElementsUIProvider(context)

    val chatInputUIProvider: ChatInputUIProvider = ChatInputUIProvider(context)

    val typingUIProvider: TypingUIProvider by lazy { TypingUIProvider(context) }

    val queueCmpUIProvider: QueueCmpUIProvider by lazy { QueueCmpUIProvider(context) }

    val uploadsCmpUIProvider: UploadsbarCmpUIProvider by lazy { UploadsbarCmpUIProvider(context) }

    val chatBarCmpUiProvider: ChatBarCmpUIProvider by lazy { ChatBarCmpUIProvider(context) }

    val endChatDialogCmpUIProvider: EndChatDialogCmpUIProvider by lazy { EndChatDialogCmpUIProvider(context) }

    /**
     * Nullable because getDrawable may return null; the var lets callers replace the background.
     */
    var chatBackground: Drawable? = ContextCompat.getDrawable(context, R.drawable.bg)

    override var overrideFactory: ChatUIFactory = ChatUIFactory.Defaults()

    interface ChatUIFactory {

        /**
         * @return Requested UI [ViewInfo].
         */
        fun autoScrollerInfo(): ViewInfo = ViewInfo(R.layout.scroll_button)

        // Overrides nothing, so autoScrollerInfo falls back to the interface default layout.
        class Defaults : ChatUIFactory
    }
}
