/*
 * Fixes the text id to c_item_inner_options_text and forwards to OptionsAdapter, so
 * CarouselItemHolder.bindData passes only the container, options, layout resource and properties.
 */
package com.welrolix.convesationui.views.carousel

import android.support.annotation.LayoutRes
import android.widget.LinearLayout

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.OptionsAdapter
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

class CarouselItemOptionsAdapter : OptionsAdapter() {

    fun setOptions(layout: LinearLayout, innerOptions: List<QuickOption>?, @LayoutRes optionLayoutRes: Int, itemProperties: OptionsProperties) {
        // The same fixed id is used whatever layout CarouselItemHolder passes, including one set
        // through overrideOptionsLayoutResource.
        super.setOptions(layout, innerOptions, optionLayoutRes, R.id.c_item_inner_options_text, itemProperties)
    }
}
