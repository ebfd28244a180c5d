/*
 * Shows a frameless dialog that asks for an email address and reports the result through a view
 * model shared with the host activity. After the view is created, build fills the texts from that
 * view model's data and wires the buttons. Submit writes a valid address into the form's "email"
 * field, posts an "accepted" event and dismisses. Cancel posts "canceled" and dismisses.
 */
package com.welrolix.convesationui.bold.ui

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.integration.bold.boldchat.visitor.api.Form
import com.integration.core.StateEvent
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.isEmail

class EmailFragment : DialogFragment(), FormPresenter {

    /**
     * Scoped to the activity, so other fragments of it share this instance; the first access
     * throws if the fragment is not attached.
     */
    private val formViewModel: ChatFormViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ChatFormViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setWindowAnimations(R.style.DialogAnimation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AlertDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The container is ignored and the view is inflated with no parent.
        return LayoutInflater.from(context).inflate(R.layout.email_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        build()
    }

    override fun build() {
        val intro = view!!.findViewById<AppCompatTextView>(R.id.email_label)
        intro.text = formViewModel.data?.introMessage
        val submitBtn = view!!.findViewById<AppCompatButton>(R.id.ok_btn)
        submitBtn.text = formViewModel.data?.submitButton
        submitBtn.setOnClickListener { submit() }
        val cancelBtn = view!!.findViewById<AppCompatImageButton>(R.id.cancel_btn)
        cancelBtn.setOnClickListener { cancel() }
        view!!.findViewById<AppCompatEditText>(R.id.email_edit).requestFocus()
    }

    private fun cancel() {
        formViewModel.onSubmitForm(StateEvent("canceled"))
        dismiss()
    }

    /**
     * If the form is null or the address is invalid, control falls through to the log and the
     * dialog stays open.
     */
    override fun submit() {
        val form: Form? = formViewModel.data?.chatForm

        if (form != null) {
            validate()?.let {
                // If the form has no "email" field, nothing is set, but "accepted" is still
                // posted.
                form.getFormField("email")?.value = it
                formViewModel.onSubmitForm(StateEvent("accepted", data = form))
                dismiss()
                // Returning here skips the failure log below.
                return
            }
        }
        Log.e("EmailForm",">>> Something went wrong, form submission can't be done.")
    }

    private fun validate(): String? {
        val editText = view!!.findViewById<AppCompatEditText>(R.id.email_edit)

        val text = editText.text.toString()
        val validEmail = text.takeIf { it.isEmail() }

        // The error text comes from the form data and is left null when that data is missing.
        if (validEmail == null) editText.error = formViewModel.data?.getString("api#email#error")
        return validEmail
    }
}
