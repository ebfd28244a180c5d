/*
 * Defines what a carousel info area must offer so a holder can push text, time, icon and styles
 * into it without knowing the concrete view. The content, icon, gap, alignment and background
 * setters have empty default bodies, so an implementer may ignore them, while the style and margin
 * setters must be implemented.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.drawable.Drawable
import android.text.Spanned
import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

interface CarouselInfoContainer : ViewContainer {

    fun setText(text: Spanned){}
    fun setTime(time: Long){}
    fun enableTimestamp(state: Boolean){}
    fun setIcon(icon: Drawable?){}

    @IconAlignment
    fun setIconAlignment(alignment: Int){}

    fun setIconTextGap(pixelsGap: Int){}

    fun setTextStyle(styleConfig: StyleConfig)
    fun setTimestampStyle(timestampStyle: TimestampStyle)
    fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle)
    fun setTextBackground(background: Drawable?){}

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)

    /**
     * Source retention drops this annotation at compile time, so it checks nothing at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class IconAlignment
}
