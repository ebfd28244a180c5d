/*
 * Holds the autocomplete view's three background drawables and its padding and margin arrays, on
 * top of the base CustomedAutocompleteUIConfig settings. One constructor loads the defaults from
 * resources, and the other copies another config's values.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.toPx

open class AutocompleteViewUIConfig: CustomedAutocompleteUIConfig {
    lateinit var belowPopupBackground: Drawable
    lateinit var abovePopupBackground: Drawable
    lateinit var noPopupBackground: Drawable

    var padding: IntArray = intArrayOf()
        set(value) {
            // The first four values are kept; missing ones are 0.
            field = value.copyOf(4)
        }

    var margin: IntArray = intArrayOf()
        set(value) {
            // Same rule as padding: intArrayOf(3, 4) is stored as [3, 4, 0, 0], and values past
            // the fourth are dropped.
            field = value.copyOf(4)
        }

    constructor(context: Context): super(context) {
        // The !! makes construction throw if a drawable resource cannot be loaded.
        belowPopupBackground = ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_bottom)!!
        abovePopupBackground = ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_top)!!
        noPopupBackground = ContextCompat.getDrawable(context, R.drawable.user_input_background)!!
        // Values run left, top, right, bottom: padding is toPx(8) on the right only, and the
        // margin is toPx(5) at the sides and toPx(20) at the top.
        padding = intArrayOf(0, 0, toPx(8), 0)
        margin = intArrayOf(toPx(5), toPx(20), toPx(5),0)
    }

    constructor(uiConfig: AutocompleteViewUIConfig): super(uiConfig){
        // The drawables are shared with the source config, while the arrays are copied by the
        // setters' copyOf.
        belowPopupBackground = uiConfig.belowPopupBackground
        abovePopupBackground = uiConfig.abovePopupBackground
        noPopupBackground = uiConfig.noPopupBackground
        padding = uiConfig.padding
        margin = uiConfig.margin
    }
}
