/*
 * Base for bubble holders that write text, time and status into an optional ElementContentAdapter.
 * Default styles from the controller are applied at construction and again on every bind, so a
 * recycled holder drops styling set for an earlier element. Subclasses call super.bind before
 * setting text. Every method does nothing when bubbleText is null.
 */
package com.welrolix.convesationui.viewholder.base

import android.view.View

import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.getStringResource

abstract class BubbleViewHolder(itemView: View?, controller: UIElementController,
                                val bubbleText: ElementContentAdapter? = null): ChatElementViewHolder(itemView, controller) {
    
    init {
        setDefaultStyles(controller.textStyleConfig, controller.timestampStyle)
    }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        setDefaultStyles(controller.textStyleConfig, controller.timestampStyle)
    }

    protected open fun setDefaultStyles(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {
        bubbleText?.setDefaultStyle(styleConfig, timestampStyle)
    }

    protected open fun setTextStyles(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {
        bubbleText?.setStyle(styleConfig, timestampStyle)
    }

    protected open fun setBubbleText(text: CharSequence, chatElement: ContentChatElement) {
        bubbleText?.apply{
            // For status -2 the text argument is ignored and the history_element_recovery_error
            // resource is shown instead; any other status shows the given text.
            this.text = when (chatElement.status()) {
                // element whose history recovery failed
                -2 -> itemView.context.getStringResource("R.string.history_element_recovery_error")
                else -> text
            }
            // A timestamp of -1 is skipped, leaving whatever time the adapter already had.
            if (chatElement.timestamp != -1L) this.time = chatElement.timestamp
            // Status is set last, from the same status() value that chose the text above.
            setStatus(chatElement.status())
        }
    }
}
