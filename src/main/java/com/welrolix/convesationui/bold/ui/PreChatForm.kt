/*
 * Shows a pre-chat form as a retained fragment and reports its outcome to a weakly held listener.
 * create() sets the data, configuration and listener, and onViewCreated() calls build(), which
 * fills the title, button and fields from PreChatData through a FormFieldsAdapter. While the form
 * is shown, the window uses pan soft-input mode. Submitting switches it back to resize mode and
 * passes data.preChat to the listener. If the form is removed or its activity finishes without a
 * submit, onStop() passes null instead.
 */
package com.welrolix.convesationui.bold.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.integration.bold.VisitorInfo
import com.integration.bold.boldchat.core.PreChatData
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.TextTagHandler
import com.welrolix.sdkcore.utils.hideKeyboard
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

/**
 * @suppress
 */

class PreChatForm : Fragment(), FormPresenter {

    /**
     * Set by create(), with the configuration and listener; the form is retained through
     * configuration changes, so they stay set. A form restored after its process died has none,
     * and build shows nothing.
     */
    lateinit var data: PreChatData
    var visitorInfo: VisitorInfo? = null
    /**
     * Set by create(). build() copies it onto the adapter and dereferences it with !!, so it must
     * be set whenever data is.
     */
    private var formConfiguration: FormConfiguration? = null
    /**
     * Held weakly, so the form does not keep the listener alive; once it is collected, get()
     * returns null and no result is delivered.
     */
    var listener: WeakReference<FormListener>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.prechat_form, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        build()
    }

    override fun build() {

        // Does nothing unless the fragment has a context and data has been set, which leaves the
        // layout without fields.
        context?.takeIf { ::data.isInitialized }?.let {

            FormFieldsAdapter(it).apply {
                // The inner it is the form's configuration, assigned to the adapter's own
                // formConfiguration property.
                this@PreChatForm.formConfiguration?.let { formConfiguration = it }

                initViews(this, this@PreChatForm.formConfiguration!!)

                // view!! relies on build() running after onCreateView, as the call from
                // onViewCreated ensures.
                this@PreChatForm.view!!.findViewById<Button>(R.id.form_submit_button)!!.setOnClickListener {

                    if (validate()) submit()
                }
            }

            activity?.let {

                // Pan mode keeps the focused field visible without resizing the form; submit()
                // restores resize mode.
                it.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }
    }

    private fun initViews(formFieldsAdapter: FormFieldsAdapter, configuration: FormConfiguration) {

        // The intro text is treated as HTML and turned into spanned text for the title.
        view!!.findViewById<TextView>(R.id.form_title).text = TextTagHandler.getSpannedHtml(data.getString("api#prechat#intro"))

        view!!.findViewById<Button>(R.id.form_submit_button).apply {

            this.text = data.getString("api#prechat#start")

            // Focus moving onto the button hides the soft keyboard left open by the last field.
            setOnFocusChangeListener { v, hasFocus ->

                if (hasFocus) {

                    this@PreChatForm.context?.let { context -> hideKeyboard(context, v) }
                }
            }
        }

        view!!.findViewById<ScrollView>(R.id.form_fields_scrollview).apply {
            isSmoothScrollingEnabled = true
            isFillViewport = true
        }

        formFieldsAdapter.apply {

            errorMessage = data.getString("api#prechat#required")

            // Fields are added into the container inside the scroll view, shaped by the given
            // configuration.
            addFormFields(data, this@PreChatForm.view!!.findViewById<LinearLayout>(R.id.form_fields_container), configuration)

            // Passes the submit button's id to the adapter as the forward-focus target.
            setNextFocusForward(this@PreChatForm.view!!.findViewById<Button>(R.id.form_submit_button).id)
        }
    }

    /**
     * Set by submit() so that onStop() does not also report a null result.
     */
    private var isSubmitted = false

    override fun submit() {

        isSubmitted = true

        activity?.let {

            it.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        listener?.let {
            // Reports the collected pre-chat values; if the listener is gone, nothing is reported.
            it.get()?.onComplete(data.preChat) }
    }

    override fun onStop() {
        super.onStop()

        // Leaving without submitting reports null to the listener, only when the form is really
        // going away (removed or activity finishing), not on a plain stop such as backgrounding.
        if (!isSubmitted && (isRemoving || activity?.isFinishing == true)) {
            listener?.let {
                it.get()?.onComplete(null)
            }
        }
    }

    companion object {

        @JvmStatic
        fun create(preChatData: PreChatData,

                   configuration: FormConfiguration = FormConfiguration.FormDefaults(), formListener: FormListener? = null): Fragment {

            val form = PreChatForm()

            form.formConfiguration = configuration

            // Retaining the instance keeps data, configuration and listener across configuration
            // changes, since none of them are saved in a Bundle.
            form.retainInstance = true

            form.listener = formListener?.weakRef()

            form.data = preChatData

            return form
        }
    }
}
