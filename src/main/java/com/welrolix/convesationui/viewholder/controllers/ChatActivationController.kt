package com.welrolix.convesationui.viewholder.controllers

import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

/**
 * Callbacks for when a call to action is triggered inside a [com.welrolix.nanoengine.chatelement.ChatElement]
 */
interface ChatActivationController {

    /**
     * An event that occurs when a quick option is selected
     *
     * @param quickOption   The [QuickOption] source that called for load.
     * @param optionKind    The kind of the selected option
     */
    fun onQuickOptionSelected(quickOption: QuickOption, chatElement: ContentChatElement, optionKind: String)

    /**
     * Post a user query to start a conversation
     *
     * @param query a query to ask
     */
    fun postMessage(query: String)

    /**
     * A callback for when the topic/article source is navigated / should be loaded.
     *
     * @param chatElement   The [ContentChatElement] calling load.
     * @param isArticle     Defaults to `true`.
     */
    fun onArticleNavigation(chatElement: ContentChatElement, isArticle: Boolean = true)
}
