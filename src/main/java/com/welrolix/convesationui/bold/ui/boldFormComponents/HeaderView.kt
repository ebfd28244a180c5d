/*
 * Form header view. The constructor inflates the layout, and the inflated child sets the header
 * reference. Text, error and style then go to that inner TextView. Set isRequired before setText,
 * and formConfiguration before the view is attached, because each is read only at that moment.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration

class HeaderView(context: Context) : LinearLayout(context) {

    private var header: TextView? = null
    var formConfiguration: FormConfiguration? = null
    var isRequired: Boolean = false

    init {
        if (layoutParams == null) {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Inflating into this view triggers onViewAdded, which fills header; until then setText
        // and setError do nothing.
        LayoutInflater.from(context).inflate(R.layout.form_header_cmp, this)
    }


    fun setText(titleText: Editable) {
        setText(titleText.toString())
    }

    fun  setText(titleText: String) {
        header?.apply {
            // The "* " prefix is applied only when setText is called, so changing isRequired later
            // does not update text already shown.
            text = if (isRequired) "* $titleText" else titleText
        }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        header = findViewById(R.id.bc_form_additional_heading)
    }

    override fun getBackground(): Drawable? {
       return header?.background
    }

    fun setError(errorText: String) {
        header?.error = errorText
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        header?.apply {
            formConfiguration?.fieldMainTextStyle?.also { textConfig->
                textConfig.color?.apply { setTextColor(this) }
                textConfig.font?.apply { typeface = this }
                textConfig.size?.apply { textSize = this.toFloat() }
            }

            invalidate()
        }

    }
}
