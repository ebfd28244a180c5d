/*
 * Base for chat holders: it keeps the UIElementController and defines a bind contract that takes
 * the element, its position and lastUnremovablePosition.
 */
package com.welrolix.convesationui.viewholder.base

import android.text.SpannableString
import android.view.View

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.getStringResource

import kotlin.jvm.JvmField

abstract class ChatElementViewHolder(itemView: View?, @JvmField protected val controller: UIElementController): ChatComponentViewHolder(itemView) {

    abstract fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int)

    /**
     * Asks the controller for custom_no_answer_text, passing the your_query resource (or "") as
     * the second argument. If the result is empty, it uses error_response, or "" when that
     * resource is null.
     */
    protected fun getInvalidResponseReplacement() =
        SpannableString(
            controller.provide("custom_no_answer_text",
                itemView.context.getStringResource("R.string.your_query")?.toString() ?: "")
                .takeIf { it.isNotEmpty() }
                ?:(itemView.context.getStringResource("R.string.error_response")?.toString() ?: ""))
}
