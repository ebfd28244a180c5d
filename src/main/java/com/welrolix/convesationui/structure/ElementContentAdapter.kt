/*
 * Contract for a view that shows an element's text and extends the status bar adapter. Only text
 * and textBackground must be implemented. Every styling, layout and link method has an empty
 * default body, so implementers override only what they support.
 */
package com.welrolix.convesationui.structure

import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface ElementContentAdapter : StatusbarAdapter {
    var text : CharSequence?

    var textBackground: Drawable?

    fun setMovementMethod(movement: MovementMethod?) {}

    /**
     * setDefaultStyle and setStyle take the same pair of styles; which of the two takes effect is
     * left to each implementer.
     */
    fun setDefaultStyle(defaultTextStyle: StyleConfig = StyleConfig.empty(),
                 defaultTimestampStyle: TimestampStyle = TimestampStyle.empty()) {}

    fun setStyle(textStyle: StyleConfig = StyleConfig.empty(),
                 timestampStyle: TimestampStyle = TimestampStyle.empty()) {}

    fun setTextAlignment(alignment: Int) {}

    fun setMargins(left : Int, top: Int, right : Int, bottom : Int) {}

    fun setPadding(left : Int, top: Int, right : Int, bottom : Int) {}

    fun setLinkTextColor(color : Int){}

}
