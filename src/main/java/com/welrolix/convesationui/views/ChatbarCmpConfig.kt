/*
 * Holds chatbar component styling: text style, gravity and a drawable config, plus two deprecated
 * properties that forward into drawableConfig.
 */
package com.welrolix.convesationui.views

import com.welrolix.nanoengine.model.configuration.StyleConfig

class ChatbarCmpConfig {
    /**
     * Always non-null, so the deprecated forwarders below can read and write through it without
     * null checks.
     */
    var drawableConfig: DrawableConfig = DrawableConfig()

    var textStyle: StyleConfig? = null

    var gravity: Int? = null

    @Deprecated(
        message = "We replaced this property with ChatbarCmpConfig.drawableConfig. This Property will not be supported on the next version.",
        replaceWith = ReplaceWith(
            expression = "ChatbarCmpConfig.drawableConfig",
            "com.welrolix.convesationui.views.ChatbarCmpConfig.drawableConfig"
        )
    )
    /**
     * Stores nothing itself: get and set go to drawableConfig.compoundDrawablesPadding, so both
     * paths see one value.
     */
    var compoundDrawablesPadding: Int?
        get() = drawableConfig.compoundDrawablesPadding
        set(value) { drawableConfig.compoundDrawablesPadding = value }

    @Deprecated(
        message = "We replaced this property with ChatbarCmpConfig.drawableConfig. This Property will not be supported on the next version.",
        replaceWith = ReplaceWith(
            expression = "ChatbarCmpConfig.drawableConfig",
            "com.welrolix.convesationui.views.ChatbarCmpConfig.drawableConfig"
        )
    )
    /**
     * Forwards to drawableConfig.drawableLocation in the same way.
     */
    var drawableLocation: Int?
        get() = drawableConfig.drawableLocation
        set(value) { drawableConfig.drawableLocation = value }

}
