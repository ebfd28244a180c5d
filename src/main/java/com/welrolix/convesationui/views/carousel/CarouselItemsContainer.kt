/*
 * Declares an options container of MultiAnswerItem entries with hooks for alignment, text, card
 * and background styling. Every member has an empty default body, so an implementer overrides only
 * the hooks it supports.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.drawable.Drawable
import android.support.annotation.LayoutRes

import com.welrolix.convesationui.views.OptionsContainer
import com.welrolix.nanoengine.model.MultiAnswerItem

interface CarouselItemsContainer : OptionsContainer<MultiAnswerItem> {

    fun setOptionsHorizontalAlignment(gravity:Int) {}
    fun setOptionsVerticalAlignment(gravity:Int) {}
    fun setOptionsTextSize(textSize: Float) {}
    /**
     * Both parameters have defaults, so a caller can pass only the colour, only the font name, or
     * neither.
     */
    fun setOptionsTextStyle(color : Int = -1, fontName : String? = null) {}

    fun setOptionsBackground(background: Drawable?) {}
    fun overrideOptionsLayoutResource(@LayoutRes optionLayoutRes:Int?){}

    fun setInfoTextStyle(color : Int = -1, fontName : String? = null) {}
    fun setInfoTextAlignment(alignment : Int) {}

    fun setInfoTextBackground(background: Drawable?) {}
    fun setInfoTitleMinLines(lines: Int) {}
    fun setInfoSubTitleMinLines(lines: Int) {}
    fun setInfoTextSize(textSize: Float) {}

    fun setItemBackground(background: Drawable?) {}
    /**
     * With no arguments, both radius and elevation are 0f.
     */
    fun setCardStyle(radius: Float = 0f, elevation: Float = 0f) {}

    /**
     * A null list is allowed by the type, and articleId defaults to 0 when it is omitted.
     */
    fun setData(dataItems: List<MultiAnswerItem>?, articleId: Long = 0) {}
}
