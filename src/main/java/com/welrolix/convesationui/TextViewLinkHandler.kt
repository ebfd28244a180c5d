/*
 * Works out which link a finger lifted on and passes its url to the subclass instead of letting
 * the span open it.
 */
package com.welrolix.convesationui

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Movement method that hands a tapped link's url to [onLinkClick] instead of opening it.
 */
abstract class TextViewLinkHandler : LinkMovementMethod() {

    abstract fun onLinkClick(url: String)

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event)
        }
        // Touch coordinates are relative to the view, so removing padding and adding scroll gives
        // layout coordinates; for example, x 120 with 16 left padding and no scroll becomes 104.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return false
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        // With no URLSpan at that offset, false is returned and the touch is not consumed.
        val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull() ?: return false
        onLinkClick(link.url)
        return true
    }
}
