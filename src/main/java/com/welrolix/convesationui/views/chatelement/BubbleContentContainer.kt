/*
 * Declares the setters that bubble content views take for text, timestamp, icon, status and
 * background styling. Five members have no body and must be implemented: setMargins, setTextStyle,
 * setTimestampStyle, setStatus and setDefaultStyle. All the other members default to doing
 * nothing.
 */
package com.welrolix.convesationui.views.chatelement

import android.graphics.drawable.Drawable
import android.support.annotation.StyleRes
import android.text.Spanned

import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.convesationui.views.StatusIcon
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

interface BubbleContentContainer : ViewContainer {

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)

    /**
     * onLinkPress takes a String and is null by default, in which case no link callback is
     * supplied.
     */
    fun setText(text: Spanned, onLinkPress: ((String) -> Unit)? = null){}

    fun setTime(time : Long){}

    fun enableTimestamp(state : Boolean){}

    fun setIcon(icon: Drawable?){}

    fun setContentAlignment(@ContentAlignment alignment:Int){}

    /**
     * Any side that is left out defaults to 0.
     */
    fun setIconMargins(left : Int = 0, top : Int = 0, right : Int = 0, bottom : Int = 0){}

    fun setTextStyle(styleConfig : StyleConfig)

    fun setTimestampStyle(timestampStyle : TimestampStyle)

    fun setTimestampAlignment(@TimestempAlignment alignment:Int){}

    fun setStatusStyle(styleConfig : StyleConfig){}

    /**
     * A call with no arguments resolves to this overload, because the Int overload has no default.
     */
    fun setStatusIcon(statusIcon : StatusIcon? = null){}

    fun setStatusIcon(@StyleRes styleIdRes : Int){}

    fun setStatus(status: Int)

    /**
     * Either style may be null.
     */
    fun setDefaultStyle(timestampStyle: TimestampStyle?, styleConfig: StyleConfig?)

    fun setBubbleBackground(bubbleBackground: Drawable?){}

    /**
     * These annotations are kept only in source and carry no list of values, so they only mark the
     * alignment parameters.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ContentAlignment

    @Retention(AnnotationRetention.SOURCE)
    annotation class TimestempAlignment
}
