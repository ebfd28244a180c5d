/*
 * Registers a base configuration that styles a ReadmoreAdapter: size 16 text in the dark text
 * color with a sans-serif-light font, start alignment, fixed margins and a background color. The
 * lambda captures the context, so colors and the font are resolved each time the lambda runs.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.IncomingElementModel
import com.welrolix.convesationui.views.adapters.ReadmoreAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig

class ReadmoreUIProvider(context: Context): UIProvider<Unit, ReadmoreAdapter, IncomingElementModel>() {

    /**
     * Unit as the factory type, because this provider has nothing for callers to override.
     */
    override var overrideFactory: Unit = Unit

    init {
        super.setBaseConfig { readmoreAdapter ->
            readmoreAdapter.apply {

                setReadmoreStyle(StyleConfig(16,
                        context.resources.getColor(R.color.colorTextDark),
                        Typeface.create("sans-serif-light", Typeface.NORMAL)))

                alignReadmore(Gravity.START)
                setReadmoreMargin(10, 6, 0, 12)
                setReadmoreBackground(ColorDrawable(context.resources.getColor(R.color.incoming_back)))
            }
        }
    }
}
