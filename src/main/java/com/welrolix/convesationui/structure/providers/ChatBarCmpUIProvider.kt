/*
 * Creates and styles the chat bar. A replaceable factory builds the view provider, configure is
 * run on it, and ChatbarComponent wraps it with the caller's context. The init block passes base
 * styling to setBaseConfig: background, start and end component gravity, padding, top gravity and
 * elevation.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.ChatbarCmpAdapter
import com.welrolix.convesationui.views.ChatbarCmpConfig
import com.welrolix.convesationui.views.ChatbarComponent
import com.welrolix.convesationui.views.ChatbarViewImp
import com.welrolix.sdkcore.utils.toPx
import kotlin.jvm.JvmName

class ChatBarCmpUIProvider(context: Context): UIProvider<ChatBarCmpUIProvider.ChatBarFactory, ChatbarCmpAdapter, Unit>() {

    override var overrideFactory: ChatBarFactory = ChatBarFactory.Default()

    interface ChatBarFactory {

        // This delegates to Default, which overrides create; without that override the call would
        // recurse forever.
        fun create(context: Context): ChatbarComponent.ChatbarViewProvider = Default().create(context)

        class Default: ChatBarFactory {
            override fun create(context: Context): ChatbarComponent.ChatbarViewProvider = ChatbarViewImp(context)
        }
    }

    init {

        setBaseConfig { adapter ->
            adapter.apply {

                // Uses the constructor's context, not the one later passed to create.
                setBackground(ContextCompat.getDrawable(context, R.drawable.layout_elevated_background))
                configAgentCmp(ChatbarCmpConfig().apply {
                    drawableConfig.setCompoundDrawablesPadding(10.toPx())
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                })

                configEndCmp(ChatbarCmpConfig().apply {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                })

                setPadding(16,9,16,14)
                gravity(Gravity.TOP)

                cmpElevation = 4.toPx().toFloat()
            }
        }
    }

    /**
     * JvmName fixes the name Java callers see for this internal function.
     */
    @JvmName("internal_getChatBarComponent")
    internal fun getChatBarComponent(context: Context): ChatbarComponent {
        return ChatbarComponent(context, create(context))
    }

    internal fun create(context: Context): ChatbarComponent.ChatbarViewProvider {

        val cmpView = overrideFactory.create(context)
        // The return value of configure is not used; cmpView is returned as the factory built it.
        configure(cmpView)

        return cmpView
    }

}
