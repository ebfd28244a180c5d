/*
 * Contract for styling carousel items: their option buttons, info title and subtitle texts, item
 * backgrounds and card shape. Callers push style values through the setters, and uiContext
 * supplies the Context the implementation works with.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.LayoutRes

import com.welrolix.nanoengine.model.configuration.StyleConfig

/**
 * Every styling hook defaults to a no-op, so implementers override only what they support.
 * uiContext is the only required member.
 */
interface CarouselItemsUIAdapter {

    fun setOptionsHorizontalAlignment(gravity: Int) {}
    fun setOptionsVerticalAlignment(gravity: Int) {}
    fun setOptionsTextStyle(styleConfig: StyleConfig) {}
    fun setOptionsBackground(background: Drawable?) {}
    fun setOptionsLineCount(count: Int) {}
    fun overrideOptionsLayoutResource(@LayoutRes optionLayoutRes: Int?) {}
    fun setOptionsPadding(left:Int, top: Int, right: Int, bottom: Int) {}

    fun setInfoTextStyle(styleConfig: StyleConfig) {}
    fun setInfoTitleTextStyle(styleConfig: StyleConfig) {}
    fun setInfoTextAlignment(alignment: Int) {}
    fun setInfoTextBackground(background: Drawable?) {}

    fun setInfoTitleMinLines(lines:Int) {}
    fun setInfoSubTitleMinLines(lines:Int) {}
    fun setItemBackground(background: Drawable?) {}

    /**
     * Both values default to 0f, so a caller can pass only a radius and get a card with no
     * elevation.
     */
    fun setCardStyle(radius: Float = 0f, elevation: Float = 0f) {}

    val uiContext: Context
}
