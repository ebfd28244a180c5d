package com.welrolix.convesationui.bold.ui

import android.content.Context
import android.support.v4.view.ViewCompat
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
 * into formData.fields.
 */
class FormFieldsAdapter(formData: FormData, context: Context?) {
    var formData: FormData = formData

    private var fieldsContainer: ViewGroup? = null
    var frmConfiguration: FormConfiguration by lazyM { FormConfiguration(context) }
    val errorMessage: String? by lazy { this.formData.getString("api#prechat#required") }
    private var innerSelectionListener: SelectionListener? = null
    /**
     * Selection views keep this fixed forwarder, so the outside listener can be set or replaced
     * after the fields are created.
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

    fun createFields(context: Context, container: ViewGroup, nextFocusId: Int) {
        fieldsContainer = container
        var lastView: View? = null
        formData.fields?.forEachIndexed { index, formField ->
            val labelValue = formData.strings[formField.labelBrandingKey]
            if (labelValue != null) {
                formField.label = labelValue
            }

            val errorValue = formData.strings[formField.errorBrandingKey]
            if (errorValue != null) {
                formField.validationError = errorValue
            }

            val view: BaseFormComponent? = when (formField.type) {
                FormFieldType.Email, FormFieldType.Phone -> {
                    getTextInputView(context, formField, frmConfiguration)
                }
                FormFieldType.Text -> {
                    getTextInputView(context, formField, frmConfiguration)
                }
                FormFieldType.Radio -> {
                    getSelectionView(context, formField, frmConfiguration)
                }
                FormFieldType.Select -> {
                    getSelectionView(context, formField, frmConfiguration)
                }
                FormFieldType.Rating -> {
                    getRatingView(context, formField, frmConfiguration)
                }
                else -> {
                    // Other field types get no view, so they are never shown and their value is
                    // never saved.
                    null
                }
            }

            view?.let {

                // Every field gets the same required text, and only when the
                // "api#prechat#required" string exists.
                errorMessage?.run { it.requiredText = this }

                it.id = ViewCompat.generateViewId()
                // the tag keeps the field's index, used when saving the filled values
                it.tag = index
                // Each new view becomes the focus target of the previous one. The last view is
                // pointed at nextFocusId after the loop.
                lastView?.nextFocusDownId = it.id
                lastView?.nextFocusForwardId = it.id
                (lastView as? TextInputView)?.imeOptions = EditorInfo.IME_ACTION_NEXT

                lastView  = view
                // The gap and padding are applied only when the view's layout params support
                // margins.
                fieldsContainer?.addView(it, it.layoutParams.apply {
                    (this as? ViewGroup.MarginLayoutParams)?.let { params ->
                        (this as ViewGroup.MarginLayoutParams).topMargin = frmConfiguration.fieldsGap
                        it.setPadding(frmConfiguration.fieldPadding, frmConfiguration.fieldPadding, frmConfiguration.fieldPadding, frmConfiguration.fieldPadding)

                    }
                })
            }
        }

        setNextFocusForward(nextFocusId)
        fieldsContainer?.invalidate()
    }

    fun setNextFocusForward(id: Int) {
        getLastView()?.let {
            it.nextFocusForwardId = id
            it.nextFocusDownId = id
        }
    }

    private fun getLastView(): View? {
        return fieldsContainer?.children()?.lastOrNull()
    }

    fun validate(): Boolean {
        return saveFilledValues { it.validate() }
    }

    /**
     * Returns false as soon as a component fails the precondition. Fields before it have already
     * been written by then. Returns true when there is no container or no precondition.
     */
    fun saveFilledValues(precondition: ((FormComponent) -> Boolean)? = null): Boolean {
        fieldsContainer?.run {
            if (this is ViewGroup) {
                (0 until childCount).forEach { childIndex ->
                    val view: View = getChildAt(childIndex)
                    val formView = view as? FormComponent
                    formView?.let {
                        if (precondition?.invoke(formView)?.not() == true) return false

                        // The tag is the field's position in formData.fields, so skipped field
                        // types do not shift the mapping.
                        val index = view.tag as Int
                        formData.fields?.let {
                            it[index]?.value = formView.data
                        }
                    }
                }
            }
        }

        return true
    }
}
