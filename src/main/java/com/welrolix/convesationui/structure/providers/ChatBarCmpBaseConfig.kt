/*
 * Styles the chat bar adapter in place. It sets an elevated background, a start-aligned agent
 * component with a padded compound drawable, an end-aligned end component, fixed padding, top
 * gravity, and an elevation of 4 converted by toPx.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.ChatbarCmpAdapter
import com.welrolix.convesationui.views.ChatbarCmpConfig
import com.welrolix.sdkcore.utils.toPx

/**
 * Applies elevated chat bar styling to the given adapter and returns that same adapter.
 */
internal class ChatBarCmpBaseConfig(private val context: Context): Function1<ChatbarCmpAdapter, ChatbarCmpAdapter> {

    override fun invoke(adapter: ChatbarCmpAdapter): ChatbarCmpAdapter {
        adapter.setBackground(ContextCompat.getDrawable(context, R.drawable.layout_elevated_background))
        adapter.configAgentCmp(ChatbarCmpConfig().apply {
            // toPx converts the value, so the gap between drawable and text grows with screen
            // density.
            compoundDrawablesPadding = toPx(10)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        })
        adapter.configEndCmp(ChatbarCmpConfig().apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL })
        // These values go through as given; only drawable padding and elevation are converted with
        // toPx.
        adapter.setPadding(16, 9, 16, 14)
        adapter.gravity(Gravity.TOP)
        // toPx gives an Int while cmpElevation takes a Float, hence the toFloat.
        adapter.cmpElevation = toPx(4).toFloat()
        return adapter
    }
}
