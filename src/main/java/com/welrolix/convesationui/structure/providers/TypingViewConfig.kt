/*
 * Applies a fixed typing-indicator look to a TypingViewAdapter in place: a drawable, the
 * agent-typing resource string, a grey text style, location values and bottom gravity.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Color
import android.view.Gravity

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.TypingViewAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig

internal class TypingViewConfig(private val context: Context)
    : Function1<TypingViewAdapter, TypingViewAdapter> {

    override fun invoke(adapter: TypingViewAdapter): TypingViewAdapter {
        adapter.run {
            setDrawable(R.drawable.typing_drawable)
            setText(context.resources.getString(R.string.agent_typing))
            setTextStyle(StyleConfig(12, Color.parseColor("#9b9b9b")))
            setLocation(0, 18, 0, 70)
            setGravity(Gravity.BOTTOM)
        }

        // The same adapter comes back, so the result can feed another function over
        // TypingViewAdapter.
        return adapter
    }
}
