/*
 * Loads a single URL in a WebView and treats any navigation away from it as the form being sent.
 * newInstance puts the URL in the fragment's arguments, and formUrl reads it back from there. The
 * inner client fetches each navigated URL through DataManager and reports success or failure to
 * the listener, while the WebView stays on the form. onBackPressed leaves closing to the listener
 * whenever one is set.
 */
package com.welrolix.convesationui.fragments

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

/**
 * Shows a web form (the bot's ticket form) and reports its submission and its closing to the
 * [WebFormListener].
 */
class WebViewFragment : Fragment() {

    /**
     * Both calls do nothing by default, so a listener overrides the ones it needs.
     */
    interface WebFormListener {

        /** The form was sent to [url]; [isSuccess] tells whether the server took it. */
        fun onFormSubmit(url: String, isSuccess: Boolean) {}

        /** The form screen is closing; [value] is the URL it shows. */
        fun onDismiss(value: String) {}
    }

    companion object {
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(url: String): WebViewFragment = WebViewFragment().apply {
            // The fragment manager keeps arguments across recreation, so the URL survives where a
            // constructor parameter would not.
            arguments = Bundle().apply { putString(ARG_URL, url) }
        }
    }

    private var listener: WebFormListener? = null

    private val formUrl: String
        get() = arguments?.getString(ARG_URL) ?: ""

    fun setListener(listener: WebFormListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            WebView(inflater.context).apply {
                // loadUrl is not routed through shouldOverrideUrlLoading, so the form page itself
                // loads normally and only later navigations reach FormClient.
                webViewClient = FormClient()
                loadUrl(formUrl)
            }

    /**
     * Closes the form: the listener is told, and removes the screen; without a listener the
     * screen removes itself.
     */
    fun onBackPressed() {
        // With a listener, onDismiss returns Unit, which is non-null, so the pop is skipped. With
        // no listener, the safe call yields null and the back stack is popped. The URL reported is
        // the page currently shown, or formUrl when there is no WebView or it has no URL yet.
        listener?.onDismiss((view as? WebView)?.url ?: formUrl) ?: fragmentManager?.popBackStack()
    }

    /**
     * The form is a single page, so any navigation from it is its submission: the request is
     * sent, and its result reported.
     */
    private inner class FormClient : WebViewClient() {

        /**
         * The WebResourceRequest overload exists only from API 21. Older platforms call the String
         * overload below, and both end in submit.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean =
                submit(request?.url?.toString())

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean = submit(url)

        private fun submit(submitUrl: String?): Boolean {
            // Returning true even for an empty URL keeps the WebView from navigating anywhere.
            if (submitUrl.isNullOrEmpty()) return true

            DataManager.getInstance().fetchData(HttpRequest(submitUrl), object : OnDataResponse<String> {
                override fun getType() = String::class.java

                override fun onResponse(response: Response<String>) {
                    // Success means the response carries no error. The listener is read when the
                    // answer arrives, so a listener set or cleared in the meantime is the one that
                    // gets the result.
                    listener?.onFormSubmit(submitUrl, response.error == null)
                }

                override fun onError(error: NRError) {
                    listener?.onFormSubmit(submitUrl, false)
                }
            })
            return true
        }
    }
}
