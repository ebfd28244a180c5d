/*
 * Declares how a system message element takes a text style, an optional background and
 * wrap-content sizing.
 */
package com.welrolix.convesationui.structure.providers

import android.graphics.drawable.Drawable

import com.welrolix.nanoengine.model.configuration.StyleConfig

interface SystemElementAdapter {

    fun setTextStyle(styleConfig: StyleConfig)

    fun setBackground(background: Drawable?)

    fun setWrapContent(wrap:Boolean)
}
