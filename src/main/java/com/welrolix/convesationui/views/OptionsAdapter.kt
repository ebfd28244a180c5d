/*
 * Fills a ViewGroup with one inflated view per QuickOption, styles each option's TextView from
 * OptionsProperties, and sends text clicks back to the listener with the option and its index.
 * setOptions must run before any click, because onOptionClicked looks up the index stored in each
 * view's tag in the options list set there.
 */
package com.welrolix.convesationui.views

import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welrolix.convesationui.views.carousel.setTextProperties
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.children
import com.welrolix.sdkcore.utils.findOptionalIncSelf
import com.welrolix.sdkcore.utils.inflate

/**
 * Handles [QuickOption] items' views population
 * and listens to their clicks.
 *
 * **Note:** adapter will inflate child options views according to items count.
 * */
open class OptionsAdapter {

    /**
     * Holds the options last set; clicks index into it through the view tag, so it must line up
     * with the inflated children.
     */
    protected var options: List<QuickOption> = listOf()

    protected var optionLayout: Int = -1

    open fun setOptions(
        layout: ViewGroup,
        optionsList: List<QuickOption>?,
        @LayoutRes optionLayoutRes: Int,
        @IdRes optionTextResId: Int,
        optionsProperties: OptionsProperties
    ) {
        this.optionLayout = optionLayoutRes

        // Removes previous option views so the container holds only the views for the new list.
        layout.removeAllViews()

        // A null list becomes empty, which leaves the layout with no children.
        options = optionsList?.toMutableList() ?: emptyList()

        options.toList().forEachIndexed { index, quickOption ->
            addOptionView(layout, optionLayout, index, quickOption.text, optionTextResId, optionsProperties)
        }

        layout.forceLayout()
        layout.requestLayout()
        layout.invalidate()
    }

    /**
     * The base adapter reports 0; InlineOptionsAdapter returns its container's measured height
     * instead.
     */
    open fun getHeight() = 0

    /**
     * Only the list is reset; any inflated views are left in the layout.
     */
    open fun clear() {
        options = listOf()
    }

    open fun isEmpty() = options.isEmpty()

    protected open fun addOptionView(
        layout: ViewGroup, optionLayout: Int, index: Int, text: String,
        @IdRes textResId: Int, optionsProperties: OptionsProperties) {

        // The new option is taken as the last child of what inflate returns, and its index tag
        // lets a click map back to the options list.
        layout.inflate(optionLayout, layout, true).run {

            children().takeIf { it.size > 0 }?.last()?.apply {

                tag = index

                (findOptionalIncSelf(textResId) as TextView?)?.also { textView ->

                    textView.setTextProperties(
                        optionsProperties.optionsHorizontalAlignment,
                        optionsProperties.optionsVerticalAlignment,
                        optionsProperties.optionsTextSize,
                        optionsProperties.optionsTextColor,
                        optionsProperties.optionsFont
                    )

                    optionsProperties.optionsLineCount?.let { textView.setLines(it) }

                    fun applyPadding() {

                        // Padding is applied only when exactly four values are given, in
                        // setPadding order: left, top, right, bottom.
                        optionsProperties.optionsPadding?.takeIf { it.size ==4 }?.apply {
                            textView.setPadding(this[0], this[1], this[2], this[3])
                        }
                    }

                    // An option with empty text gets padding but no text, background or click
                    // listener, so it cannot be selected.
                    if (text.isEmpty()) {
                        applyPadding()
                    } else {
                        textView.text = text

                        optionsProperties.optionsBackground?.run {
                            textView.background = this
                        }

                        applyPadding()

                        // The listener is attached to the text view, but the tagged option view is
                        // passed so its index can be read.
                        optionsProperties.optionsListener?.let {
                            textView.setOnClickListener {
                                onOptionClicked(this@apply, optionsProperties)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing or non-Int tag maps to -1 and is ignored; for example, tag 2 calls
     * onSelected(options[2], 2). Clicks are wired only when optionsListener was non-null during
     * setup.
     */
    protected open fun onOptionClicked(optionView: View, optionsProperties: OptionsProperties) {
        (optionView.tag as? Int ?: -1).takeIf { it != -1 }?.apply {
            optionsProperties.optionsListener!!.onSelected(options[this], this)
        }
    }

}
