/*
 * Turns a form's fields into input views inside a container and later copies what the user entered
 * back into those same field objects. addFormFields keeps the field list and the container, builds
 * a view for each supported field type, tags each view with its field's index and links focus from
 * each view to the next one. saveFilledValues and validate then walk the container's children and
 * use each tag to find the field to write. Saving only works after addFormFields has run, because
 * both the list and the container are set there.
 */
package com.welrolix.convesationui.bold.ui

import android.content.Context
import android.support.v4.view.ViewCompat
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.integration.bold.boldchat.core.FormData
import com.integration.bold.boldchat.visitor.api.FormField
import com.integration.bold.boldchat.visitor.api.FormFieldType
import com.welrolix.convesationui.bold.ui.boldFormComponents.BaseFormComponent
import com.welrolix.convesationui.bold.ui.boldFormComponents.RatingView
import com.welrolix.convesationui.bold.ui.boldFormComponents.SelectionView
import com.welrolix.convesationui.bold.ui.boldFormComponents.TextInputView
import com.welrolix.sdkcore.utils.children
import com.welrolix.sdkcore.utils.lazyM

/**
 * Builds one view per supported form field into a container and writes the entered values back
 * into the form's fields.
 */
class FormFieldsAdapter(context: Context? = null) {

    /**
     * Stores the form so that createFields can later be called without passing it again.
     */
    constructor(formData: FormData, context: Context?) : this(context) {
        this.formData = formData
    }

    var formData: FormData? = null
    var formConfiguration: FormConfiguration by lazyM { FormConfiguration(context) }
    /**
     * Default required-field text comes from the form's branding strings; when it is null, the
     * components keep their own requiredText.
     */
    var errorMessage: String? by lazyM { formData?.getString("api#prechat#required") }

    private var formFields: List<FormField>? = null
    private var formFieldsContainer: ViewGroup? = null
    private var innerSelectionListener: SelectionListener? = null
    /**
     * One fixed listener is given to every SelectionView, so the outer listener can be swapped or
     * cleared through setOptionSelectionListener without touching views that are already built.
     */
    private val selectionListener = object : SelectionListener {
        override fun onSelectedOption(selectionSpec: SelectionSpec) {
            innerSelectionListener?.onSelectedOption(selectionSpec)
        }
    }

    fun setOptionSelectionListener(selectionListener: SelectionListener?) {
        innerSelectionListener = selectionListener
    }

    private fun getTextInputView(context: Context, formField: FormField, formConfiguration: FormConfiguration): BaseFormComponent {
        return TextInputView(context, formField, formConfiguration)
    }

    private fun getSelectionView(context: Context, formField: FormField, formConfiguration: FormConfiguration): BaseFormComponent {
        return SelectionView(context, formField, formConfiguration).also {
            it.setSelectionChangeListener(selectionListener)
        }
    }

    private fun getRatingView(context: Context, formField: FormField, formConfiguration: FormConfiguration): BaseFormComponent {
        return RatingView(context, formField, formConfiguration)
    }

    /**
     * Builds the fields of [formData] (set at construction) with [formConfiguration], the last one
     * passing focus on to [nextFocusId].
     */
    fun createFields(context: Context, container: ViewGroup, nextFocusId: Int) {
        // Throws if no FormData was given to the constructor and formData was not set afterwards.
        addFormFields(context, formData!!, container, formConfiguration)
        // Must run after the views are added, because it targets the container's last child.
        setNextFocusForward(nextFocusId)
    }

    fun addFormFields(formData: FormData, formFieldsContainer: ViewGroup, formConfiguration: FormConfiguration) =
        addFormFields(formFieldsContainer.context, formData, formFieldsContainer, formConfiguration)

    fun addFormFields(context: Context, formData: FormData, formFieldsContainer: ViewGroup, formConfiguration: FormConfiguration)
    {
        // A later call replaces both the list and the container, so saving then refers only to the
        // most recent form.
        formFields = formData.fields
        this.formFieldsContainer = formFieldsContainer

        var lastView: View? = null

        // Unsupported field types get no view, but they still use up an index. Fields typed Text,
        // something else and Rating give two views tagged 0 and 2, which match positions in
        // formData.fields rather than in the container.
        formFields?.forEachIndexed { index, formField ->

            formData.strings[formField.labelBrandingKey]?.let {
                formField.label = it
            }

            formData.strings[formField.errorBrandingKey]?.let {
                formField.validationError =  it
            }

            val fieldView = when (formField.type)
            {
                FormFieldType.Text, FormFieldType.Email, FormFieldType.Phone ->  {
                    getTextInputView(context, formField, formConfiguration)
                }
                FormFieldType.Select, FormFieldType.Radio ->  {
                    getSelectionView(context, formField, formConfiguration)
                }
                FormFieldType.Rating ->  {
                    getRatingView(context, formField, formConfiguration)
                }
                else -> null
            }

            fieldView?.let {
                errorMessage?.let { errorText ->
                    it.requiredText = errorText
                }
                // A fresh id lets the previous view point its focus links at this one.
                it.id = ViewCompat.generateViewId()
                it.tag = index
                // lastView only ever holds views that were built, so focus passes over fields that
                // have no view.
                lastView?.let {previousView ->
                    previousView.nextFocusDownId = it.id
                    previousView.nextFocusForwardId = it.id
                }

                // the previous text field moves on to this one
                (lastView as? TextInputView)?.let { previous ->
                    previous.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                }

                lastView = it

                // Margin and padding are applied only when the component already carries
                // MarginLayoutParams; otherwise its params are passed to addView unchanged.
                val layoutParams = it.layoutParams
                if(layoutParams is ViewGroup.MarginLayoutParams)
                {
                    layoutParams.topMargin = formConfiguration.fieldsGap
                    it.setPadding(formConfiguration.fieldPadding,formConfiguration.fieldPadding,formConfiguration.fieldPadding,formConfiguration.fieldPadding)
                }

                formFieldsContainer.addView(it, layoutParams)
            }

        }

        formFieldsContainer.invalidate()
    }

    fun setNextFocusForward(id:Int){
        // The container's last child is the last field view only if nothing else was added to the
        // container after the fields.
        getLastView()?.let {
            it.nextFocusForwardId = id
            it.nextFocusDownId = id
        }
    }

    private fun getLastView(): View? {
        return formFieldsContainer?.children()?.lastOrNull()
    }

    fun validate(): Boolean {
        // Each component's own check runs just before its value is saved, so validation also
        // writes values.
        return saveFilledValues { it.validate() }
    }

    /**
     * Stops at the first component that fails the precondition and returns false. Fields checked
     * before it keep their written values. Returns true when there is no container.
     */
    fun saveFilledValues(precondition: ((FormComponent) -> Boolean)? = null): Boolean {
        formFieldsContainer?.let {
            for(index in 0 until it.childCount)
            {
                // Children that are not FormComponent are skipped without affecting the result.
                it.getChildAt(index)?.let {fieldView ->
                    (fieldView as? FormComponent)?.let {component ->
                        if(precondition?.invoke(component) != false)
                        {
                            // The tag set in addFormFields indexes formFields, not the child
                            // position, because unsupported fields leave gaps.
                            val fieldViewIndex = (fieldView.tag as Int)
                            val formField = formFields?.get(fieldViewIndex)
                            formField?.value = component.getData()
                            Log.d("formData","formField $fieldViewIndex ,Name ${formField?.label} Data: ${formField?.value}")
                        }
                        else return false
                    }
                }
            }
        }
        return true
    }
}
