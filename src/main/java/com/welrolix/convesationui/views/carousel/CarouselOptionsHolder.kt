/*
 * Connects a carousel element to an optional options container. update passes the element's quick
 * options to the container, and the view, clearing and adapter setup are all handed on to it. With
 * no container, these calls do nothing beyond super.clear().
 */
package com.welrolix.convesationui.views.carousel

import android.view.View
import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.structure.elements.CarouselChatElement as CarouselElement
import com.welrolix.sdkcore.types.ViewHolder

/**
 * [CarouselElement]'s options holder.
 *
 * @property optionsView [CarouselOptionsContainer] provider (may be null).
 */
open class CarouselOptionsHolder(private val optionsView: CarouselOptionsContainer? = null): ViewHolder{

    /**
     * Data that is not a CarouselElement is ignored, so the items already shown stay in place.
     */
    override fun update(data: Any?) {
        (data as? CarouselElement)?.let{ element ->
            optionsView?.setItems(element.quickOptions)
        }
    }

    override fun getView(): View? = optionsView?.getView()

    override fun clear() {
        super.clear()
        optionsView?.clear()
    }

    fun setOptionsAdapter(adapter: QuickOptionsAdapter){
        optionsView?.setOptionsAdapter(adapter)
    }
}
