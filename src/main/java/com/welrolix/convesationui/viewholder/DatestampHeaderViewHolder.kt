/*
 * Shows a date header: the optional header_text view, looked up on the item view or the view
 * itself, gets the element's timestamp formatted by the controller's datestampFormatFactory.
 */
package com.welrolix.convesationui.viewholder

import android.view.View
import android.widget.TextView

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.findOptionalIncSelf

class DatestampHeaderViewHolder(itemView: View?, controller: UIElementController) :
        ChatElementViewHolder(itemView, controller) {

    /**
     * Extends ChatElementViewHolder directly, so no bubble styling is applied, and both position
     * arguments are ignored.
     */
    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {

        (itemView.findOptionalIncSelf<TextView>(R.id.header_text))?.text =
                controller.datestampFormatFactory.formatDate(element.timestamp)
    }

    /**
     * Reads back the shown header, or null when header_text is missing.
     */
    val text: CharSequence? get() = itemView.findOptionalIncSelf<TextView>(R.id.header_text)?.text
}
