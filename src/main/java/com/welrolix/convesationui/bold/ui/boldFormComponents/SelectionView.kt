/*
 * Shows a FormField as a labelled spinner inside a vertical layout, using SelectAdapter, whose
 * position 0 is a title row. Construction only inflates the layout; the spinner, its adapter, the
 * default pick and the selection listener are wired in onAttachedToWindow. onItemSelected records
 * the chosen position, writes the option value into the field and asks the external
 * SelectionListener to accept the change, returning to the earlier position on refusal. validate
 * later turns the stored position into the field's data and shows or hides the required-field
 * error.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.integration.bold.boldchat.visitor.api.FormField
import com.integration.bold.boldchat.visitor.api.FormFieldOption
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.convesationui.bold.ui.SelectionListener
import com.welrolix.convesationui.bold.ui.SelectionSpec
import com.welrolix.sdkcore.utils.hideKeyboard

internal class SelectionView(context: Context, formField: FormField, formConfiguration: FormConfiguration?) : BaseFormComponent(context, formField, formConfiguration) {

    /**
     * Holds the spinner position, so 0 means the title row, i.e. nothing picked yet.
     */
    private var selectedPosition: Int = 0
    var options: List<FormFieldOption>? = null
    /**
     * Filled only by validate, so getData returns null until validate has run.
     */
    private var data: String? = null
    private var selectionListener: SelectionListener? = null

    /**
     * The listener hears of each picked option and may refuse it, which brings back the earlier
     * pick.
     */
    fun setSelectionChangeListener(listener: SelectionListener?) {
        selectionListener = listener
    }

    init {

        // Default layout params are only used when the caller has set none; they add end and
        // bottom margins of the form_selection_cmp_padding dimension.
        if (layoutParams == null) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val screenFitPadding = context.resources.getDimensionPixelSize(R.dimen.form_selection_cmp_padding)
            params.setMargins(0, 0, screenFitPadding, screenFitPadding)
            layoutParams = params
        }

        LayoutInflater.from(context).inflate(R.layout.form_select_cmp, this)
        id = R.id.selection_field
        orientation = LinearLayout.VERTICAL

        // Focusability lets the focus listener open the dropdown when focus arrives, e.g. by
        // keyboard navigation.
        isFocusable = true
        isFocusableInTouchMode = true
    }
    /**
     * errorType is not used; the message is always requiredText.
     */
    override fun onError(errorType: String) {
        findViewById<TextView>(R.id.selectionErrorTextView)?.apply {
            text = requiredText
            visibility = View.VISIBLE
        }

    }

    override fun getData(): String? = data

    override fun validate(): Boolean {

        // Maps the position back to an option; position 2 reads options[1].value, and position 0
        // gives null.
        data = if (selectedPosition > 0) options?.get(selectedPosition - OptionsDeltaPosition)?.value else null
        // A required field fails on a null or empty value; an optional field always passes.
        isValid = if (formField.isRequired) {
            !data.isNullOrEmpty()
        } else {
            true
        }

        if (isValid) {
            findViewById<TextView>(R.id.selectionErrorTextView)?.visibility = View.GONE
        } else {
            onError("requiredField")
        }

        return isValid
    }

    /**
     * Passing the id to the spinner keeps focus order working when the spinner itself holds focus.
     */
    override fun setNextFocusDownId(nextFocusDownId: Int) {
        super.setNextFocusDownId(nextFocusDownId)
        findViewById<Spinner>(R.id.bc_form_select_spinner).nextFocusDownId = nextFocusDownId


    }

    override fun setNextFocusForwardId(nextFocusForwardId: Int) {
        super.setNextFocusForwardId(nextFocusForwardId)
        findViewById<Spinner>(R.id.bc_form_select_spinner).nextFocusForwardId = nextFocusForwardId

    }

    /**
     * Each time the window gains focus, the keyboard is hidden and this view drops focus.
     * Otherwise a lingering focus could trigger the dropdown through the focus listener.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            hideKeyboard(context, this)
            clearFocus()
        }
    }

    /**
     * initSpinner runs on every attach, so the adapter, default selection and listener are set
     * again each time the view is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        super.setOnFocusChangeListener(myFocusChangeListener)
        initSpinner()
    }

    private val myFocusChangeListener = object : View.OnFocusChangeListener{
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            // Gaining focus opens the dropdown as if the spinner were tapped.
            if(hasFocus){
                findViewById<Spinner>(R.id.bc_form_select_spinner).performClick()
            }
        }

    }

    private fun initSpinner() {

        val label = getFieldLabel()
        initSelectionLabelView(label)
        val spinner = findViewById<Spinner>(R.id.bc_form_select_spinner)
        spinner.onFocusChangeListener = myFocusChangeListener

        options = formField.options
        // With no options, the spinner gets no adapter or listener, and validate keeps yielding
        // null data.
        if (options == null)
            return

        formConfiguration?.selectionDropdownBackground?.let { background ->
            spinner.setPopupBackgroundDrawable(background)
        }

        spinner.adapter = SelectAdapter(formField, label, formConfiguration, spinner.context)

        // indexOf returns -1 for a default not in the list, which is skipped; a default at index 0
        // selects position 1.
        formField.defaultOption?.let { defaultValue ->
            formField.options.indexOf(defaultValue).run {
                if (this > -1) {
                    spinner.setSelection(this + OptionsDeltaPosition)
                }
            }
        }

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // The previous position is kept so a refused change can be undone and the old
                // option passed to the listener.
                val prevPosition = selectedPosition
                selectedPosition = pos
                if(pos>0) {
                    val option = formField.options[pos - OptionsDeltaPosition]
                    formField.value = option.value
                    // The listener is told only of real changes. With no earlier pick the previous
                    // option is getOrNull(-1), i.e. null. A false result calls
                    // setSelection(prevPosition), which fires onItemSelected again with the old
                    // position.
                    if (pos != prevPosition) selectionListener?.onSelectedOption(SelectionSpec(formField.key, option,
                        formField.options.getOrNull(prevPosition - OptionsDeltaPosition)) { success, _ ->
                        if (!success) spinner.setSelection(prevPosition)
                    })
                    findViewById<TextView>(R.id.bc_form_selection_label)?.visibility = View.VISIBLE
                }else{
                    // Choosing the title row hides the label, since the spinner then displays the
                    // label itself; formField.value is left unchanged.
                    findViewById<TextView>(R.id.bc_form_selection_label)?.visibility = View.GONE
                }

                findViewById<TextView>(R.id.selectionErrorTextView)?.apply {
                    visibility = View.GONE
                }

                // Dropping focus after a pick stops the focus listener from reopening the
                // dropdown.
                clearFocus()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

    }

    private fun initSelectionLabelView(label: String) {

        val  selectionLabel = findViewById<TextView>(R.id.bc_form_selection_label)

        // An empty label leaves the label view untouched; otherwise it gets the main text style
        // where configured.
        if(label.isNotEmpty()) {
            selectionLabel?.run {
                text = label
                formConfiguration?.run {
                    this.fieldMainTextStyle.run{
                        size?.let {
                            textSize = it.toFloat()
                        }
                        font?.let {
                            typeface = it
                        }
                        color?.let {
                            setTextColor(it)
                        }
                    }
                }
            }
        }
    }

    companion object {
         // Adapter position 0 holds the title row, options start after it
         const val OptionsDeltaPosition = 1
    }
}
