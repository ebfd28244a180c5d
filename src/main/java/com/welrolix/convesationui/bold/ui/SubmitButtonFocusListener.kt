/*
 * Hides the soft keyboard whenever the watched view gains focus, using the given button's context.
 */
package com.welrolix.convesationui.bold.ui

import android.support.v7.widget.AppCompatButton
import android.view.View

import com.welrolix.sdkcore.utils.hideKeyboard

internal class SubmitButtonFocusListener(private val button: AppCompatButton): View.OnFocusChangeListener{

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Does nothing if the button has no context; the focused view is what gets passed to
            // hideKeyboard.
            button.context?.apply { hideKeyboard(view) }
        }
    }
}
