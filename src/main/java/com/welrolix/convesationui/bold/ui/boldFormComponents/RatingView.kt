/*
 * Star-rating form field. The constructor inflates the rating layout, and each child it adds
 * triggers onViewAdded, which attaches the focus listener and applies the label and style.
 * validate reports a missing required rating through onError, and getData turns the bar's rating
 * into a whole-number string or null.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import com.integration.bold.boldchat.visitor.api.FormField
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.sdkcore.utils.hideKeyboard

class RatingView(
    context: Context, formField: FormField, formConfiguration: FormConfiguration?)
    : BaseFormComponent(context, formField, formConfiguration) {

    /**
     * Gaining focus, which the touch listener below requests, calls hideKeyboard for this view.
     */
    private val myFocusChangeListener =  View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) hideKeyboard(context, this@RatingView)
    }


    init {
        if (layoutParams == null) {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        LayoutInflater.from(context).inflate(R.layout.form_rating_cmp, this)
        id = R.id.rating_field
        orientation = LinearLayout.HORIZONTAL
        isFocusable = true
        isFocusableInTouchMode = true
        gravity = Gravity.CENTER_VERTICAL
        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs.
        setOnTouchListener { _, _ ->
            requestFocus()
            false
        }
    }

    override fun validate(): Boolean =
        when {
            // Only a required field can fail: a rating of exactly 0 calls onError and returns
            // false, and if the bar is not found the field counts as valid.
            formField.isRequired -> findViewById<RatingBar>(R.id.bc_form_rating)?.let { rating ->
                if (rating.rating == 0f) {
                    onError("requiredField")
                    false
                } else {
                    true
                }
            } ?: run { true }
            else -> true
        }

    /**
     * errorType is ignored; every error shows requiredText on the title view.
     */
    override fun onError(errorType: String) {
        findViewById<AppCompatTextView>(R.id.bc_form_rating_title)?.apply {
            error = requiredText
        }
    }

    override fun getData(): String? {
        // Stars are truncated, so 3.5 gives "3"; a rating below 1 gives null on an optional field
        // but "0" on a required one.
        return findViewById<RatingBar>(R.id.bc_form_rating)?.rating
            ?.toInt()
            ?.let{if (formField.isRequired || it > 0) it else null}
            ?.toString()
    }

    /**
     * Runs for each child the inflation adds, so applyConfiguration may repeat. The label is set
     * only while the title is empty, so repeated calls don't overwrite it.
     */
    override fun onViewAdded(child: View?) {
        super.setOnFocusChangeListener(myFocusChangeListener)
        applyConfiguration()
    }

    private fun applyConfiguration(){
        findViewById<AppCompatTextView>(R.id.bc_form_rating_title)?.apply {
            if (this.text.isNullOrEmpty()) {
                formField.label?.takeIf { it.isNotEmpty() }?.also { label ->
                    text = label
                }
                layoutParams.apply {

                }
                gravity=Gravity.CENTER_VERTICAL
            }
        }
        findViewById<RatingBar>(R.id.bc_form_rating)?.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT).apply{
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
        }
        // Styling from FormConfiguration replaces the background and overrides only the title
        // size, colour and font values that are set.
        formConfiguration?.apply {
            background = this.ratingFieldBackground

            this.fieldMainTextStyle.size?.also {
                findViewById<AppCompatTextView>(R.id.bc_form_rating_title).textSize = it.toFloat()
            }
            this.fieldMainTextStyle.color?.also {
                findViewById<AppCompatTextView>(R.id.bc_form_rating_title).setTextColor(it)
            }
            this.fieldMainTextStyle.font?.also {
                findViewById<AppCompatTextView>(R.id.bc_form_rating_title).typeface = it
            }
        }
    }
}
