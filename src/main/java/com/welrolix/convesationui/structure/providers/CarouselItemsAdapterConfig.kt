/*
 * Styles a carousel items adapter with fixed defaults. The object is a function that takes the
 * adapter, sets its info text, option, item background, card and minimum-line settings through its
 * setters, and returns that same adapter.
 */
package com.welrolix.convesationui.structure.providers

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.carousel.CarouselItemsUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx

internal object CarouselItemsAdapterConfig : (CarouselItemsUIAdapter) -> CarouselItemsUIAdapter {

    override fun invoke(adapter: CarouselItemsUIAdapter): CarouselItemsUIAdapter {
        // Colors and drawables are read from the adapter's own context resources.
        val res = adapter.uiContext.resources
        adapter.apply {

            setInfoTitleTextStyle(StyleConfig(16, res.getColor(R.color.carousel_items_info_foreground), Typeface.DEFAULT_BOLD))
            setInfoTextStyle(StyleConfig(14, res.getColor(R.color.carousel_items_info_foreground), Typeface.DEFAULT))
            setInfoTextAlignment(Gravity.LEFT)
            setInfoTextBackground(ColorDrawable(res.getColor(R.color.carousel_items_back)))

            setOptionsHorizontalAlignment(Gravity.START)
            setOptionsVerticalAlignment(Gravity.TOP)
            setOptionsBackground(res.getDrawable(R.drawable.c_item_option_back))
            setOptionsTextStyle(StyleConfig(16, res.getColor(R.color.carousel_items_inner_options_foreground), null))

            setItemBackground(ColorDrawable(res.getColor(R.color.carousel_items_back)))
            // Both values go through toPx and are then widened to Float before being passed.
            setCardStyle(10.toPx().toFloat(),5.toPx().toFloat())

            setInfoTitleMinLines(1)
            setInfoSubTitleMinLines(2)
        }

        // Returns the instance that was changed in place, not a copy, so callers can chain it.
        return adapter
    }
}
