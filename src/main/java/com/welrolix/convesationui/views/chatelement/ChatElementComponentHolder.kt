package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.ViewHolder

/**
 *  Will include all the UI component that can be part of some UIElement cell
 */
interface ChatElementComponentHolder : ViewHolder {

    /**
     *  Sets the options adapter of the component. By default nothing is set and null is returned.
     */
    fun setQuickOptionsAdapter(adapter: QuickOptionsAdapter): Any? = null

    /**
     * No-op by default, so holders without a controller need not override it; a null controller is
     * accepted.
     */
    fun setElementController(elementController: UIElementController?){}

    /**
     *  Allow the UIElement visual alignment.
     */
    fun setComponentAlignment(alignment : Int)

    /**
     * allows the UI element inner component positioning via margins from It's cell.
     */
    fun setMargins(left : Int, top : Int, right : Int, bottom : Int)
}
