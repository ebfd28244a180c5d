/*
 * Declares a contract for floating text components in which the styling hooks default to doing
 * nothing, so an implementer overrides only what it supports. Defaults is an open class that
 * supplies those no-op overrides.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.getDp

interface FloatingTextCmpAdapter<DATA> : PortableCmpAdapter<DATA> {

    /**
     * Applies the drawable configuration. Does nothing by default.
     */
    fun setDrawable(drawableConfig: DrawableConfig) = Unit

    /**
     * Wraps the drawable and padding in a DrawableConfig and forwards to the config overload, so
     * implementers only need to override that one.
     */
    fun setDrawable(drawable: Drawable?, compoundDrawablePadding: Int = getDp(5)) =
        setDrawable(DrawableConfig(drawable).apply { compoundDrawablesPadding = compoundDrawablePadding })

    fun setTextStyle(styleConfig: StyleConfig) {}

    fun locateOnTop() {}

    open class Defaults<DATA>: FloatingTextCmpAdapter<DATA> {

        override fun setTextStyle(styleConfig: StyleConfig) = Unit

        override fun locateOnTop() = Unit
    }
}
