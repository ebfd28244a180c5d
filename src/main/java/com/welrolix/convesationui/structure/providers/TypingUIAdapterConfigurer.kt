/*
 * Styles a typing indicator: invoking the configurer on a TypingUIAdapter sets its drawable, its
 * agent-typing text from resources, a grey 12 text style, margins and bottom gravity, then returns
 * the same adapter.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.Gravity

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.TypingUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx

/**
 * As a function type, an instance can be passed wherever a TypingUIAdapter transform is expected;
 * the Context serves only for resource lookups.
 */
internal class TypingUIAdapterConfigurer(private val context: Context) :
    ((TypingUIAdapter) -> TypingUIAdapter) {

    override fun invoke(typingUi: TypingUIAdapter): TypingUIAdapter {

        typingUi.setDrawable(
            ContextCompat.getDrawable(context, R.drawable.typing_drawable),
            5.toPx()
        )
        typingUi.setText(context.resources.getString(R.string.agent_typing))
        typingUi.setTextStyle(StyleConfig(12, Color.parseColor("#9b9b9b")))
        typingUi.setMargin(18, 0, 0, 70)
        typingUi.layoutGravity(Gravity.BOTTOM)

        // This is the same adapter that was passed in, changed in place rather than copied.
        return typingUi
    }
}
