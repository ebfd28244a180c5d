/*
 * Renders system messages as bubbles. By default the text adapter is the item-view child whose id
 * is innerActiveViewId from the system UI provider's override factory; it is null when that view
 * is not an ElementContentAdapter. Binding applies the base default styles, then parses the
 * trimmed content as HTML and passes it to setBubbleText.
 */
package com.welrolix.convesationui.viewholder

import android.view.View

import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.viewholder.base.BubbleViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.TextTagHandler

import kotlin.jvm.JvmOverloads

class SystemMessageViewHolder @JvmOverloads constructor(itemView : View, controller: UIElementController,
            bubbleText: ElementContentAdapter? = itemView.findViewById<View>(controller.elementUIProvider.systemUIProvider
                .overrideFactory.info().innerActiveViewId) as? ElementContentAdapter
):
            BubbleViewHolder(itemView, controller, bubbleText) {

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        super.bind(element, position, lastUnremovablePosition)

        // Assumes every bound element is a ContentChatElement; any other type makes the cast
        // throw.
        setBubbleText(prepareContent(element), element as ContentChatElement)
    }

    private fun prepareContent(element: ChatElement): CharSequence {

        // The content is trimmed before HTML parsing.
        val text = element.content.trim()
        // When HTML parsing yields null, the invalid-response replacement text is shown instead.
        return TextTagHandler.getSpannedHtml(text) ?: getInvalidResponseReplacement()
    }
}
