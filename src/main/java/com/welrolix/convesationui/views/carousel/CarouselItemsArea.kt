/*
 * Extension that applies to a TextView only the text properties given as non-null, leaving the
 * current setting in place for each null argument.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.Typeface
import android.widget.TextView

fun TextView.setTextProperties(hGravity:Int?, vGravity:Int?, textSize:Float?, textColor:Int?, font: Typeface?) {
    hGravity?.let { gravity -> this.gravity = gravity }
    vGravity?.let { gravity -> this.gravity = gravity }
    textSize?.let { textSize -> this.textSize = textSize }
    textColor?.let { textColor -> this.setTextColor(textColor) }
    font?.let { font -> this.typeface = font }
}
