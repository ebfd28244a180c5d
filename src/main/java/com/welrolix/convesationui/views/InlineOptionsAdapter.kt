/*
 * Extends OptionsAdapter to remember the container it fills, so it can empty that container after
 * a click when options are not persistent, and on clear. The overload taking isPersistent stores
 * the flag before delegating, so the flag is in place before any click can happen. getHeight
 * reports the container's measured height, or 0 before any setOptions call.
 */
package com.welrolix.convesationui.views

import android.view.View
import android.view.ViewGroup
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

class InlineOptionsAdapter : OptionsAdapter() {

    /**
     * Defaults to true and keeps its last value when setOptions is called without the flag.
     */
    private var isPersistent: Boolean = true
    private var containerView: ViewGroup? = null

    override fun setOptions(
        layout: ViewGroup,
        optionsList: List<QuickOption>?,
        optionLayoutRes: Int,
        optionTextResId: Int,
        optionsProperties: OptionsProperties
    ) {
        super.setOptions(layout, optionsList, optionLayoutRes, optionTextResId, optionsProperties)
        containerView = layout
    }

    fun setOptions(
        layout: ViewGroup,
        optionsList: List<QuickOption>?,
        isPersistent: Boolean = true,
        optionLayoutRes: Int,
        optionTextResId: Int,
        optionsProperties: OptionsProperties
    ) {
        this.isPersistent = isPersistent
        setOptions(layout, optionsList, optionLayoutRes, optionTextResId, optionsProperties)
    }

    override fun onOptionClicked(optionView: View, optionsProperties: OptionsProperties) {
        super.onOptionClicked(optionView, optionsProperties)
        // Empties the container after the base class has already passed the selection to the
        // listener.
        if (!isPersistent) containerView?.apply {
            removeAllViews()
            requestLayout()
        }
    }

    override fun clear() {
        super.clear()
        containerView?.removeAllViews()
    }

    override fun getHeight() = containerView?.measuredHeight ?: 0

}
