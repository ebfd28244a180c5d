/*
 * Styles the typing indicator in place. It sets a typing_drawable compound drawable with 5 of
 * padding converted by toPx, the agent_typing text, a size-12 style in colorAccentGray, and fixed
 * margins.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.support.v4.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.DrawableConfig
import com.welrolix.convesationui.views.TypingUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx

/**
 * Mutates and returns the same adapter it receives, so it can be used wherever a
 * (TypingUIAdapter)->TypingUIAdapter function is expected.
 */
internal class TypingUIBaseConfig(private val context: Context): (TypingUIAdapter)->TypingUIAdapter {
    override fun invoke(adapter: TypingUIAdapter): TypingUIAdapter {

            val drawableConfig = DrawableConfig(ContextCompat.getDrawable(context, R.drawable.typing_drawable))
            // The padding is set on the config before the config reaches the adapter, so the
            // adapter receives drawable and padding together.
            drawableConfig.setCompoundDrawablesPadding(toPx(5))
            adapter.setDrawable(drawableConfig)

            // The text comes from resources, so it follows the device locale.
            adapter.setText(context.resources.getString(R.string.agent_typing))

            // The two values are passed by name, in the same order (size, then colour) that the
            // uploads bar passes them by position.
            adapter.setTextStyle(StyleConfig(
                    fontSize = 12,
                    color = ContextCompat.getColor(context, R.color.colorAccentGray)))

            // Bottom margin is negative while the others are zero or positive; unlike the drawable
            // padding, these values are not passed through toPx.
            adapter.setMargin(18, 0, 0, -16)

            return adapter
    }
}
