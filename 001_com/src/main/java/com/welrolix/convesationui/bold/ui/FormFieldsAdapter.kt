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

class FormFieldsAdapter {

    var formConfiguration = FormConfiguration()
    var errorMessage: String? = null

    private var formFields: List<FormField>? = null
    private var formFieldsContainer: ViewGroup? = null



    private fun getTextInputView(context: Context, formField: FormField, formConfiguration: FormConfiguration): BaseFormComponent {
        return TextInputView(context, formField, formConfiguration)
    }

    private fun getSelectionView(context: Context, formField: FormField, formConfiguration: FormConfiguration): BaseFormComponent {
        return SelectionView(context, formField, formConfiguration)
    }

    private fun getRatingView(context: Context, formField: FormField, formConfiguration: FormConfiguration): BaseFormComponent {
        return RatingView(context, formField, formConfiguration)
    }

    /**
     * Adds one view per supported field to the end of the container, after any children it already
     * has. Field order sets the focus chain.
     */
    fun addFormFields(context: Context, formData: FormData, formFieldsContainer: ViewGroup, formConfiguration: FormConfiguration)
    {
        formFields = formData.fields
        this.formFieldsContainer = formFieldsContainer

        var lastView: View? = null

        formFields?.forEachIndexed { index, formField ->

            formData.strings[formField.labelBrandingKey]?.let {
                formField.label = it
            }

            formData.strings[formField.errorBrandingKey]?.let {
                formField.validationError =  it
            }

            // Types not listed here get no view, so child positions can fall behind field indexes.
            val textInputView = when (formField.type)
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

            textInputView?.let {
                // Only views built after errorMessage is set get the required text.
                errorMessage?.let { errorText ->
                    it.setRequiredText(errorText)
                }
                it.id = ViewCompat.generateViewId()
                // The tag holds the field's index in formFields, not its child position.
                // validate() relies on this to find the field.
                it.tag = index
                // Chains focus from the previous field to this one, both downward and forward.
                lastView?.let {lastViwe ->
                    lastViwe.nextFocusDownId = it.id
                    lastViwe.nextFocusForwardId = it.id
                }

                // the previous text field moves on to this one
                (lastView as? TextInputView)?.let { previous ->
                    previous.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                }

                lastView = it

                val layoutParams = it.layoutParams
                // Margin and padding are applied only with MarginLayoutParams. Otherwise neither
                // is set.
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

    /**
     * Targets the container's last child, whether or not it is a form field.
     */
    fun setNextFocusForward(id:Int){
        getLastView()?.let {
            it.nextFocusForwardId = id
            it.nextFocusDownId = id
        }
    }

    private fun getLastView(): View? {
        return formFieldsContainer?.children?.lastOrNull()
    }

    /**
     * Stops at the first invalid component and returns false. Fields checked before it keep their
     * written values. Returns true when there is no container.
     */
    fun validate(): Boolean {
        formFieldsContainer?.let {
            for(index in 0 until it.childCount)
            {
                it.getChildAt(index)?.let {fieldView ->
                    (fieldView as? FormComponent)?.let {component ->
                        if(component.validate())
                        {
                            // Children that are not FormComponent never reach this cast.
                            val fieldViewIndex = (fieldView.tag as Int)
                            val formField = formFields?.get(fieldViewIndex)
                            formField?.value = component.data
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
