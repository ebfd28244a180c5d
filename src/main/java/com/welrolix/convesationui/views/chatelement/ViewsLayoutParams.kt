/*
 * Supplies ConstraintLayout parameters for a chat element's bubble, items and options views. Each
 * getter builds a fresh instance, so a caller can change one without affecting other views.
 */
package com.welrolix.convesationui.views.chatelement

import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintLayout.LayoutParams.PARENT_ID
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.toPx

object ViewsLayoutParams {
    /**
     * Pinned to the parent's top and both sides, with zero bias so any slack falls at the end
     * side.
     */
    val bubbleDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT).apply {
            topToTop = PARENT_ID
            startToStart = PARENT_ID
            leftToLeft = PARENT_ID
            rightToRight = PARENT_ID
            endToEnd = PARENT_ID
            horizontalBias = 0f
        }

    /**
     * Placed between the bubble and the options views, with a top margin of 8 converted by toPx.
     */
    val itemsDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT).apply {
            topToBottom = R.id.chat_element_bubble_view
            bottomToTop = R.id.chat_element_options_view
            startToStart = PARENT_ID
            topMargin = 8.toPx()
            goneBottomMargin = 0
        }

    /**
     * Centered under the extended bubble and pinned to the parent's bottom; the gone margins are
     * zero, so hidden neighbours leave no gap.
     */
    val optionsDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            topToBottom = R.id.chat_element_extended_bubble_view
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToBottom = PARENT_ID
            topMargin = 3.toPx()
            goneTopMargin = 0
            goneBottomMargin = 0
        }
}
