/*
 * A fragment that shows a text dump of the prechat data's form brandings and, each time it stops,
 * passes the data's chat form to the listener as completion. Data and listener are set only
 * through create and are not put in the fragment's arguments.
 */
package com.welrolix.convesationui.bold.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.integration.bold.boldchat.core.PreChatData
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

class PreChatFormDummy : Fragment() {

    private var data: PreChatData? = null
    /**
     * Weak reference, so the fragment does not keep the listener alive; once the listener is
     * collected, no callbacks are made.
     */
    private var listener: WeakReference<FormListener>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_prechat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val textView = this.view!!.findViewById<TextView>(R.id.prechat_text)
        textView.text = data?.logFormBrandings()
    }

    companion object {
        @JvmStatic
        fun create(data: PreChatData, listener: FormListener): Fragment {
            val dummy = PreChatFormDummy()
            dummy.data = data
            dummy.listener = listener.weakRef()
            return dummy
        }
    }

    /**
     * Fires on every stop, so the listener can receive onComplete more than once; nothing happens
     * when data or its chatForm is null or the listener is gone.
     */
    override fun onStop() {
        super.onStop()
        data?.let {
            it.chatForm?.let {
                listener?.get()?.onComplete(it)
            }
        }
    }
}
