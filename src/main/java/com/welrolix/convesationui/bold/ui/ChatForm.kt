/*
 * Shows a form whose title, submit label, error text and fields all come from the FormData held by
 * an activity-scoped ChatFormViewModel. The form is styled by that view model's FormConfiguration,
 * or by one read from resources when none is set. onViewCreated calls build, which creates a
 * FormFieldsAdapter and lays out the fields. The submit button asks the adapter to validate, and
 * submit then posts an "accepted" StateEvent carrying the chat form and pops the back stack. If
 * the fragment is removed, or its activity finishes, before any submit, onStop posts "canceled"
 * instead. The window uses adjust-pan for the soft keyboard while the form is up and is set back
 * to adjust-resize on removal.
 */
package com.welrolix.convesationui.bold.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.integration.core.StateEvent
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.TextTagHandler
import com.welrolix.sdkcore.utils.hideKeyboard

class ChatForm : Fragment(),
    FormPresenter {

    /**
     * The view model is scoped to the activity, so whoever opens this fragment must put data and
     * configuration on that shared instance before the view is created. Reading it while detached
     * throws NullPointerException.
     */
    private val formViewModel: ChatFormViewModel by lazy {
        ViewModelProviders.of(activity ?: throw NullPointerException()).get(ChatFormViewModel::class.java)
    }

    /**
     * This is set before the accepted event goes out, so the later onStop does not also post
     * "canceled".
     */
    private var isSubmitted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bold_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        build()
    }

    override fun build() {
        // When context is null, nothing is built and the layout stays as inflated.
        context?.let {
            // styling
            val adapter = FormFieldsAdapter()
            adapter.formConfiguration = formViewModel.configuration ?: FormConfiguration(it)
            initViews(it, adapter, adapter.formConfiguration)
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    private fun initViews(context: Context, formFieldsAdapter: FormFieldsAdapter, formConfiguration: FormConfiguration) {

        // When data is null, the whole block is skipped. The button then gets no text and no click
        // listener, and no fields are added.
        formViewModel.data?.apply {

            // The title keeps its layout text unless introMessage is non-empty. When it is, the
            // title is set to the message rendered as HTML through TextTagHandler.
            introMessage?.takeIf { !it.isNullOrEmpty() }?.let {
                view!!.findViewById<TextView>(R.id.form_title).apply {
                    text = TextTagHandler.getSpannedHtml(it)
                }
            }

            view!!.findViewById<AppCompatButton>(R.id.form_submit_button).apply {
                text = submitButton
                setOnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) this.context?.hideKeyboard(view)
                }
                setOnClickListener {
                    // A failed validate leaves the form open and posts no event.
                    if (formFieldsAdapter.validate()) {
                        submit()
                    }
                }
            }

            view!!.findViewById<ScrollView>(R.id.form_fields_scrollview).apply {
                setSmoothScrollingEnabled(true)
                isFillViewport = true
            }

            formFieldsAdapter.errorMessage = getString("api#prechat#required")

            val container = view!!.findViewById<LinearLayout>(R.id.form_fields_container)
            // The FormData itself is passed in as the source of the fields, which are added to the
            // container using the chosen styling.
            formFieldsAdapter.addFormFields(context, this, container, formConfiguration)

            // The adapter gets the submit button's id as its next-focus-forward target, so focus
            // can move from the fields to the button.
            view!!.findViewById<AppCompatButton>(R.id.form_submit_button).let {
                formFieldsAdapter.setNextFocusForward(it.id)
            }
        }
    }

    override fun submit() {
        isSubmitted = true
        // If chatForm is null, only an error is logged. Since isSubmitted is already true, no
        // "canceled" event follows either, and the form still closes below.
        formViewModel.data?.chatForm?.apply {
            formViewModel.onSubmitForm(StateEvent("accepted", data = this))
        } ?: Log.e("CustomForm", "Something went wron, form submission can't be done.")

        // When this pop removes the fragment, onStop sees isRemoving, but isSubmitted blocks a
        // second event.
        fragmentManager?.popBackStack()
    }

    override fun onStop() {
        // A stop caused only by backgrounding counts as neither outcome. Only removal or a
        // finishing activity ends the form.
        if (isRemoving || activity?.isFinishing == true) {
            if (!isSubmitted) formViewModel.onSubmitForm(StateEvent("canceled"))
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        super.onStop()
    }

    companion object {
        @JvmStatic
        fun create(): Fragment = ChatForm()
    }

}
