/*
 * Feeds the quick options of an OptionsChatElement into an optional options view, once at
 * construction and again on each update. Clearing and adapter setting are passed straight on to
 * that view, and every call does nothing when no view was given.
 */
package com.welrolix.convesationui.views.chatelement

import android.view.View
import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.sdkcore.utils.ViewHolder

class ElementOptionsViewHolder(private val optionsView: ChatElementOptionsAdapter? = null,
                               dataElement : ContentChatElement? = null) : ViewHolder, ElementOptionsHandler {

    init {
        // Data that is null or not an OptionsChatElement passes null items on to the view.
        updateOptions(dataElement as? OptionsChatElement)
    }

    override fun update(data: Any?) {
        updateOptions(data as? OptionsChatElement)
    }

    private fun updateOptions(dataElement: OptionsChatElement?){
        optionsView?.setItems(dataElement?.quickOptions)
    }

    override fun getView(): View? = optionsView?.getView()

    override fun clear() {
        super.clear()
        optionsView?.clear()
    }

    override fun setOptionsAdapter(adapter: QuickOptionsAdapter) {
        optionsView?.setOptionsAdapter(adapter)
    }
}
