/*
 * Joins the bubble content adapter and view container contracts. uiContext is read from
 * getViewContext on each access, and text and time setters default to no-ops.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.text.Spanned
import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter

interface BubbleContentAdapter: BubbleContentUIAdapter, ViewContainer {

    override val uiContext: Context get() = getViewContext()

    fun setText(text: Spanned, onLinkPress: ((String)->Unit)? = null) {}

    fun setTime(time: Long) {}

    // Set message's status
    fun setStatus(status: Int, statusText: String? = null)
}
