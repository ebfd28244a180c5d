package com.welrolix.convesationui.viewholder.controllers

import com.welrolix.convesationui.structure.providers.ConversationViewsProvider
import com.welrolix.nanoengine.CustomTextsConfig
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.SimpleDatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

@Deprecated(message = "should no t be used",
            replaceWith = ReplaceWith("UIElementController",
                                      "com.welrolix.convesationui.viewholder.controllers"))
/**
 * The default getters for datestampFormatFactory and customTextConfig build a new object on every
 * read unless overridden.
 */
interface ChatElementController : ChatActivationController {

    // provides views for different chat element types
    val viewsProvider: ConversationViewsProvider

    /**
     * Both style getters may return null, so callers need a fallback style.
     */
    fun textStyle(): StyleConfig?

    fun timeStampStyle(): TimestampStyle?

    // DatestampFormatFactory provides different date formats according to +- days.
    val datestampFormatFactory: DatestampFormatFactory
        get() = SimpleDatestampFormatFactory()

    // Gets the CustomTextsConfig associated with this chatElement controller
    val customTextConfig: CustomTextsConfig
        get() = CustomTextsConfig()

    /**
     * No default is given, so every implementation must decide whether timestamps are shown.
     */
    val isTimestampEnabled: Boolean

    /**
     * Keys are Int channel types and values are per-channel flags. Channels absent from the map
     * are left to the caller.
     */
    val channelRules: Map<Int, Boolean>

    /**
     * Handle original urls - not reachable for ex.
     * @param url
     */
    fun onLinkActivation(chatElement: ContentChatElement, url: String) { /* Not required for common implementation. */ }
}
