/*
 * Styles a TypingUIAdapter as a typing indicator with a drawable, resource text, grey text style,
 * margins and bottom gravity.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Color
import android.view.Gravity

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.TypingUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx

/**
 * Being an adapter-to-adapter function, an instance is called as config(adapter); apply changes
 * that adapter in place and returns the same object.
 */
internal class TypingUIConfig(private val context: Context) : (TypingUIAdapter) -> TypingUIAdapter {

    override fun invoke(adapter: TypingUIAdapter) : TypingUIAdapter {

        return adapter.apply {
            setDrawable(context.resources.getDrawable(R.drawable.typing_drawable), 5.toPx())
            setText(context.resources.getString(R.string.agent_typing))
            setTextStyle(StyleConfig(12, Color.parseColor("#9b9b9b")))
            // These margin values are passed as given, without the toPx call used for the drawable
            // above.
            setMargin(18, 0, 0, 70)
            layoutGravity(Gravity.BOTTOM)
        }
    }
}
