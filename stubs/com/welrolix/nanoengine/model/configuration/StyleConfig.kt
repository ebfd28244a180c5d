// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.configuration

import android.graphics.Typeface

/**
 * A text style: size (sp), color and font. Null, size -1 and color -666 mean "not set". The
 * first parameter is called textSize or fontSize by callers, hence the second constructor.
 */
open class StyleConfig(textSize: Int? = null, color: Int? = null, font: Typeface? = null) {

    constructor(fontSize: Int?, color: Int?) : this(fontSize, color, null)

    val size: Int? = textSize
    val color: Int? = color
    @Transient
    val font: Typeface? = font

    open fun isEmpty(): Boolean = (size == null || size == -1) && (color == null || color == -666) && font == null

    companion object {
        @JvmStatic
        fun empty(): StyleConfig = StyleConfig()
    }
}

/** The style of a message's time, with its [timePattern] (e.g. "HH:mm"). */
class TimestampStyle @JvmOverloads constructor(
    val timePattern: String? = null,
    size: Int? = null,
    color: Int? = null,
    font: Typeface? = null
) : StyleConfig(size, color, font) {

    override fun isEmpty(): Boolean = timePattern == null && super.isEmpty()

    companion object {
        @JvmStatic
        fun empty(): TimestampStyle = TimestampStyle()
    }
}
