/*
 * Shows a QuickOptionsElement's options in an options view. The adapter is created on the first
 * bind that has non-empty options and is pushed into the view by the optionsAdapter setter. Later
 * binds reuse it through setItems.
 */
package com.welrolix.convesationui.viewholder

import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.QuickOptionsElement
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsAdapter
import com.welrolix.sdkcore.utils.EventListener

open class QuickOptionsViewHolder(var optionsView: ChatElementOptionsAdapter?, controller: UIElementController) :
    ChatElementViewHolder(optionsView?.getView(), controller) {

    /**
     * Assigning null leaves the view's current adapter in place.
     */
    var optionsAdapter: QuickOptionsAdapter? = null
        set(value) {
            field = value
            value?.let { optionsView?.setOptionsAdapter(it) }
        }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {

        (element as? QuickOptionsElement)?.let {
            // Null or empty options clear an existing adapter's items; with no adapter yet,
            // nothing happens. Elements that are not QuickOptionsElement are ignored.
            if (it.options?.isNotEmpty() == true) {
                // Creating the adapter requires the controller to implement EventListener,
                // otherwise the cast throws.
                optionsAdapter?.let { adapterObj -> adapterObj.setItems(it.options) }
                        ?: run { optionsAdapter = QuickOptionsAdapter(it.options, it.statementResponse,
                                controller.elementUIProvider.incomingUIProvider.quickOptionsUIProvider,
                                controller as EventListener) }
            } else optionsAdapter?.setItems(null)
        }
    }

    /**
     * Does not call super and keeps optionsAdapter, so the next bind reuses it.
     */
    override fun clear() {
        optionsView?.clear()
    }
}
