/*
 * Hosts one TextView inside a FrameLayout to serve as an ElementContentAdapter. Text and alignment
 * go to the inner TextView, while padding and background apply to the outer frame, and time is
 * ignored.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView

import com.welrolix.convesationui.structure.ElementContentAdapter

import kotlin.jvm.JvmOverloads

class ContentTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        FrameLayout(context,attrs,defStyleAttr), ElementContentAdapter{

    /**
     * The inner TextView gets the same attrs, so XML styling reaches it too.
     */
    private val textView:TextView = TextView(context,attrs)

    init {

        if (textView.layoutParams == null){
            val params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // The text is centred horizontally in the frame and sized to its content.
            params.gravity = Gravity.CENTER_HORIZONTAL
            textView.layoutParams = params
        }
        addView(textView)
    }

    /**
     * Reads always return 0 and writes are discarded.
     */
    override var time: Long
        get() = 0
        set(value) {}

    override var text: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super<FrameLayout>.setPadding(left, top, right, bottom)
    }

    override var textBackground: Drawable?
        get() = background
        set(value) {
            setBackground(value)
        }

    override fun setTextAlignment(alignment: Int) {
        // The value is applied as Gravity flags on the inner TextView, not as View text alignment.
        textView.gravity = alignment
    }
}
