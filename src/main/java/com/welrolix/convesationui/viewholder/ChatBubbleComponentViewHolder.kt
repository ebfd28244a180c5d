/*
 * Binds chat elements into a ChatElementComponentHolder, whose view becomes the item view; no
 * ElementContentAdapter is passed to the base. The controller is handed to the holder once, at
 * construction. On bind, the base first reapplies the default styles. An options element that is
 * not at lastUnremovablePosition then loses its quick options and may have its pending feedback
 * reset before the holder is updated. Content elements are updated directly, and other element
 * types leave the holder untouched.
 */
package com.welrolix.convesationui.viewholder

import android.util.Log

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.convesationui.viewholder.base.BubbleViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder

open class ChatBubbleComponentViewHolder(private val bubbleComponentHolder : ChatElementComponentHolder,
                                         uiElementController: UIElementController) :
    BubbleViewHolder(bubbleComponentHolder.view, uiElementController, null) {

    init {
        bubbleComponentHolder.setElementController(uiElementController)
    }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {

        super.bind(element, position, lastUnremovablePosition)

        if (element is OptionsChatElement) {

            // Only the element at lastUnremovablePosition keeps its quick options. With
            // lastUnremovablePosition 4, position 4 is last and keeps them, while position 3 has
            // them cleared.
            val isLast = position == lastUnremovablePosition
            if (!isLast) {
                element.clearQuickOptions()
                // Pending feedback is reset only when feedback is enabled and no feedbackType has
                // been chosen yet.
                element.feedbackMeta?.let { meta ->
                    meta.takeIf { meta.isEnabled && meta.feedbackType == null }?.let {
                        Log.d("feedback", "carousel viewHolder: not last element feedback element changed to null")
                        it.pendingFeedback = false
                    }
                }
            }
            // The update runs after the clearing, so the holder shows the pruned options.
            bubbleComponentHolder.update(element)

        } else if(element is ContentChatElement) {
            bubbleComponentHolder.update(element)
        }
    }

    override fun clear() {
        super.clear()
        bubbleComponentHolder.clear()
    }
}
