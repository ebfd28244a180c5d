/*
 * Shows a chat element in a carousel component inside a bubble view holder. The base bind runs
 * first. Then an options element loses its quick options unless it sits at the last unremovable
 * position, and options and content elements both go to the holder's update. Other element types
 * get only the base binding.
 */
package com.welrolix.convesationui.viewholder

import android.util.Log

import com.welrolix.convesationui.viewholder.base.BubbleViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement

class CarouselChatViewHolder(val carouselHolder : ChatElementComponentHolder, uiElementController: UIElementController) : BubbleViewHolder(carouselHolder.view, uiElementController, null) {

    init {
        // The holder gets the same controller as the base class, once, before any bind.
        carouselHolder.setElementController(uiElementController)
    }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        super.bind(element, position, lastUnremovablePosition)

        when (element) {
            is OptionsChatElement -> {
                // For example, with lastUnremovablePosition 5, the element at position 5 keeps its
                // quick options and the one at position 3 loses them.
                val isLast = position == lastUnremovablePosition
                Log.v("Carousel", "bind carousel data at position $adapterPosition")

                // quick options are kept only on the last element
                if (!isLast) {
                    element.clearQuickOptions()
                }

                carouselHolder.update(element)
            }
            is ContentChatElement -> {
                carouselHolder.update(element)
            }
        }
    }

    override fun clear() {
        super.clear()
        // The base state is reset before the holder's own clear.
        carouselHolder.clear()
    }
}
