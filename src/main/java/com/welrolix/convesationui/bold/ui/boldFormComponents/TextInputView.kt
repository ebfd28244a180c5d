/*
 * Wraps one labelled text field of a chat form in a vertical container. The init block inflates
 * the field layout, and onViewAdded then wires it up: it forwards container focus to the inner
 * edit text, prefills the value, sets the hint and input type, and applies styling. validate reads
 * the trimmed text into data and checks it against required, email and phone rules. On failure it
 * calls onError, which focuses the field and shows a message. getData only returns what the last
 * validate call stored, so validate must run first.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout

import com.integration.bold.boldchat.visitor.api.FormField
import com.integration.bold.boldchat.visitor.api.FormFieldType
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.sdkcore.utils.getStringResource

@SuppressLint("ViewConstructor")
internal class TextInputView(context: Context, formField: FormField, formConfiguration: FormConfiguration?) :
    BaseFormComponent(context, formField, formConfiguration) {

    /**
     * When the container itself gains focus, focus is passed on to the inner edit text so the
     * keyboard lands on the field.
     */
    private val myFocusChangeListener = object : OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus)
                findViewById<TextInputEditText>(R.id.bc_form_text_field).requestFocus()
        }
    }

    /**
     * Holds the trimmed text captured by the last validate call and stays null until validate has
     * run.
     */
    private var data: String? = null

    /**
     * An errorType of "requiredField" shows the required message, and any other value shows the
     * text from getFieldValidationError.
     */
    override fun onError(errorType: String) {
        findViewById<TextInputEditText>(R.id.bc_form_text_field)?.requestFocus()

        if (errorType == "requiredField"){
            findViewById<TextInputEditText>(R.id.bc_form_text_field)?.error = requiredText
        }else{
            findViewById<TextInputEditText>(R.id.bc_form_text_field)?.error = getFieldValidationError()

        }

    }

    /**
     * Prefers the field's own validationError and only falls back to a resource, chosen by whether
     * the type is Phone, when that is null.
     */
    private fun getFieldValidationError(): String {
        return formField.validationError
                ?: context.getStringResource(if (formField.type == FormFieldType.Phone) "R.string.api_phone_error" else "R.string.api_validation_error").toString()
    }

    override fun getData(): String? {
        return data
    }

    override fun validate(): Boolean {
        data = findViewById<TextInputEditText>(R.id.bc_form_text_field)?.text.toString().trim()
        if (data.isNullOrBlank()) {
            if (formField.isRequired) {
                onError("requiredField")
                return false
            } else
                return true
        } else {
            findViewById<TextInputEditText>(R.id.bc_form_text_field)
                    ?.let {
                        // Only the Email and Phone types are checked against a pattern, and any
                        // other type accepts whatever non-blank text it holds.
                        isValid =
                                when (formField.type) {
                                    FormFieldType.Email -> {
                                        Patterns.EMAIL_ADDRESS.matcher(data).matches()
                                    }
                                    FormFieldType.Phone -> {
                                        Patterns.PHONE.matcher(data).matches()

                                    }
                                    else -> true
                                }
                    }
                    ?: run {
                        // If the edit text is not found in the layout, the field counts as invalid
                        // and gets the general error.
                        isValid = false
                    }
            if (!isValid)
                onError("generalError")
        }
        return isValid
    }

    /**
     * Called from onViewAdded only for single-line fields, so multi-line fields keep the input
     * type set in the layout.
     */
    private fun setKeyboardInputType() {

        val input = findViewById<TextInputEditText>(R.id.bc_form_text_field) ?: return
        val inputType = when (formField.type) {
            FormFieldType.Email -> {
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            FormFieldType.Phone -> {
                InputType.TYPE_CLASS_PHONE
            }
            else -> {
                InputType.TYPE_CLASS_TEXT
            }
        }
        input.inputType = inputType
    }

    fun setImeOptions(options: Int) {
        findViewById<TextInputEditText>(R.id.bc_form_text_field).imeOptions = options
    }

    /**
     * Runs at the end of onViewAdded, so the configured background, hint style and text size,
     * color and font override the defaults set just before it. Any configuration value that is
     * null is skipped.
     */
    private fun applyConfiguration(){

        if (layoutParams == null)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        formConfiguration?.apply{
            fieldBackground?.also { setBackground(it) }
            fieldHintStyleRes?.also { findViewById<TextInputLayout>(R.id.bc_form_text_layout).setHintTextAppearance(it) }
                fieldMainTextStyle.apply {
                    size?.also {
                        findViewById<TextInputEditText>(R.id.bc_form_text_field).textSize = it.toFloat()
                    }
                    color?.also {
                        findViewById<TextInputEditText>(R.id.bc_form_text_field).setTextColor(it)
                    }
                    font?.also {
                        findViewById<TextInputEditText>(R.id.bc_form_text_field).typeface = it
                    }
                }
            }

    }

    /**
     * Focus ids are set on both the container and the inner edit text, and the getters read them
     * back from the edit text, so moving to the next field works from the field itself.
     */
    override fun setNextFocusDownId(nextFocusDownId: Int) {
        super.setNextFocusDownId(nextFocusDownId)
        findViewById<TextInputEditText>(R.id.bc_form_text_field).nextFocusDownId = nextFocusDownId
    }

    override fun setNextFocusForwardId(nextFocusForwardId: Int) {
        super.setNextFocusForwardId(nextFocusForwardId)
        findViewById<TextInputEditText>(R.id.bc_form_text_field).nextFocusForwardId = nextFocusForwardId
    }

    override fun getNextFocusDownId(): Int {
        return findViewById<TextInputEditText>(R.id.bc_form_text_field).nextFocusDownId
    }

    override fun getNextFocusForwardId(): Int {
        return findViewById<TextInputEditText>(R.id.bc_form_text_field).nextFocusForwardId
    }

    /**
     * Runs on every child addition, including the one made by inflation in init. The null-safe
     * lookups skip any step whose view is not yet present.
     */
    override fun onViewAdded(child: View?) {
        super.setOnFocusChangeListener(myFocusChangeListener)
        // prefill only a non empty value, once the edit text is available
        formField.value?.takeIf {
            it.isNotEmpty() && findViewById<TextInputLayout>(R.id.bc_form_text_layout)?.editText != null
        }?.run {
            findViewById<TextInputLayout>(R.id.bc_form_text_layout).editText!!.setText(this)
        }
        findViewById<TextInputLayout>(R.id.bc_form_text_layout)?.hint = getFieldLabel()
        findViewById<TextInputEditText>(R.id.bc_form_text_field)?.let {
            if (!formField.isMultiLine) {
                it.setSingleLine(true)
                setKeyboardInputType()
            }
            // Replaces the edit text's default background with a transparent one, so the
            // container's background is what shows.
            it.background = ColorDrawable(Color.TRANSPARENT)
        }
            applyConfiguration()
    }

    /**
     * Inflates the field layout into this vertical container and makes the container focusable, so
     * the focus listener has focus to forward.
     */
    init{
        if (layoutParams == null)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.form_text_cmp, this)
        id = R.id.text_input_field
        orientation = LinearLayout.VERTICAL
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
