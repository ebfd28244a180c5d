/*
 * Builds the typing indicator element. create asks the current factory for an adapter, then runs
 * it through configure, so the base setup from the init block is applied before any configuration
 * a caller has set.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.DrawableConfig
import com.welrolix.convesationui.views.TypingUIAdapter
import com.welrolix.convesationui.views.TypingView
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx

class TypingUIProvider(context: Context) : UIProvider<TypingUIProvider.TypingFactory, TypingUIAdapter, TypingView>() {

    override var overrideFactory: TypingFactory = TypingFactory.Defaults()

    interface TypingFactory {

        fun create(context: Context): TypingUIAdapter = TypingView(context)

        open class Defaults : TypingFactory
    }

    fun create(context: Context): TypingUIAdapter = configure(overrideFactory.create(context))

    init {
        // Resources are read from the provider's constructor context, not from the context passed
        // to create.
        baseConfig = {
            it.apply {
                setDrawable(DrawableConfig(ContextCompat.getDrawable(context, R.drawable.typing_drawable)).apply {
                    // The padding passes through toPx, unlike the margins below, which are passed
                    // as given.
                    compoundDrawablesPadding = 5.toPx()
                })
                setText(context.resources.getString(R.string.agent_typing))
                setTextStyle(StyleConfig(12, Color.parseColor("#9b9b9b")))
                setMargin(18, 0, 0, -16)
            }
        }
    }
}
