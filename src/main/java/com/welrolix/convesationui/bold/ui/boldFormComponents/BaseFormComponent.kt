/*
 * Base LinearLayout for form field views, holding the FormField, optional styling, the
 * required-error text and a validity flag.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.widget.LinearLayout
import com.integration.bold.boldchat.visitor.api.FormField
import com.welrolix.convesationui.bold.ui.FormComponent
import com.welrolix.convesationui.bold.ui.FormConfiguration

abstract class BaseFormComponent(context: Context, val formField: FormField, val formConfiguration: FormConfiguration?) : LinearLayout(context), FormComponent {

    var requiredText = "Field is mandatory"
    var isValid: Boolean = true

    /**
     * A label of "Name" on a required field yields "* Name"; a null label yields "" even when the
     * field is required.
     */
    protected fun getFieldLabel():String {
        return formField.label?.let {
            val req = if (formField.isRequired) "* " else ""
            "$req${it}"
        } ?: ""
    }
}
