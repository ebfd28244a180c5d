/*
 * Styles a chat bar adapter in place, giving it an elevated background, start and end component
 * layouts, a transcript image, padding, gravity and elevation. It then returns the same adapter
 * instance.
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
 * Implements the function type, so an instance can be passed wherever a (ChatbarCmpAdapter) ->
 * ChatbarCmpAdapter transform is expected.
 */
internal class ChatBarCmpConfigurer(private val context: Context): (ChatbarCmpAdapter)-> ChatbarCmpAdapter {

        override fun invoke(adapter: ChatbarCmpAdapter): ChatbarCmpAdapter {
            adapter.run {
                background = ContextCompat.getDrawable(context, R.drawable.layout_elevated_background)

                configAgentCmp(ChatbarCmpConfig().apply {
                    drawableConfig.setCompoundDrawablesPadding(
                        10.toPx()
                    )
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                })

                configEndCmp(ChatbarCmpConfig().apply {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                })

                userTranscriptImage = ContextCompat.getDrawable(context, R.drawable.email)

                // These padding values are passed as raw numbers without toPx, unlike the icon
                // padding and elevation.
                setPadding(16, 9, 16, 14)
                gravity(Gravity.TOP)
                // The elevation of 4 is converted to pixels and then to Float.
                cmpElevation = 4.toPx().toFloat()
            }
            return adapter
        }
    }
