/*
 * Contract for a chat text view: text, movement method, background and text/timestamp styling,
 * combined with timestamp and status holding. The timestamp style setters from TimestampHolder are
 * given empty bodies here. Implementers must still supply setDefaultStyle and setStyle.
 */
package com.welrolix.convesationui.structure

import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface ChatTextViewProvider : TimestampHolder, ElementStatusHolder {

    var text: CharSequence?
    fun setMovementMethod(movement: MovementMethod)

    var textBackground: Drawable?

    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle?) {}

    override fun setTimestampStyle(defaultTimestampStyle: TimestampStyle?) {}

    fun setDefaultStyle(defaultTimestampStyle: TimestampStyle?, defaultTextStyle: StyleConfig?)

    /**
     * timestampStyle defaults to null, so callers may style the text alone.
     */
    fun setStyle(textStyle: StyleConfig?, timestampStyle: TimestampStyle? = null)

    /**
     * Required because both parent interfaces supply a clear() body; this override makes it a
     * no-op.
     */
    override fun clear() {}
}
