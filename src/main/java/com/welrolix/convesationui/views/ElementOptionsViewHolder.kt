/*
 * Wraps an optional ChatElementOptionsAdapter as a ViewHolder. The constructor and update both
 * take quickOptions from data that is an OptionsChatElement and push them to the view. Any other
 * data, including null, passes null items.
 */
package com.welrolix.convesationui.views

import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.sdkcore.types.ViewHolder

open class ElementOptionsViewHolder(private val optionsView: ChatElementOptionsAdapter? = null, dataElement: ContentChatElement? = null): ViewHolder, ElementOptionsHandler {

    init {
        updateOptions(dataElement as? OptionsChatElement)
    }

    override fun update(data: Any?) {
        updateOptions(data as? OptionsChatElement)
    }

    private fun updateOptions(dataElement: OptionsChatElement?) {
        optionsView?.setItems(dataElement?.quickOptions)
    }

    /**
     * Returns null when no options view was given.
     */
    override fun getView() = optionsView?.getView()

    override fun clear() {
        // The ViewHolder default clear runs before the options view is emptied.
        super.clear()
        optionsView?.clear()
    }

    override fun setOptionsAdapter(adapter: QuickOptionsAdapter) {
        optionsView?.setOptionsAdapter(adapter)
    }
}
