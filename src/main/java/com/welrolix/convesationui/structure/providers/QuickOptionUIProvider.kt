/*
 * Supplies the views for quick-option chat elements. The nested factory interface does all the
 * work through default methods: it gives the layout and button ids, builds the options container,
 * inflates one option view and picks a channel image. The provider holds two margin values and a
 * replaceable factory, and builds its view holder from whichever factory is set when the call is
 * made.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welrolix.convesationui.R
import com.welrolix.convesationui.viewholder.QuickOptionsViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsAdapter
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsView
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.getDrawableResource
import com.welrolix.sdkcore.utils.toPx

class QuickOptionUIProvider : UIProvider<QuickOptionUIProvider.QuickOptionsFactory, ChatElementOptionsAdapter, List<@JvmSuppressWildcards QuickOption>>() {

    var startMargin = 18.toPx()
    var optionsMargin = 5.toPx()
    /**
     * Defaults overrides nothing, so the interface's default methods apply until another factory
     * is assigned.
     */
    override var overrideFactory: QuickOptionsFactory = QuickOptionsFactory.Defaults()

    @JvmName("internal_getQuickOptionsViewHolder")
    fun getQuickOptionsViewHolder(context: Context, uiElementController: UIElementController): QuickOptionsViewHolder {
        // Reads overrideFactory at call time, so a factory swapped in later only affects view
        // holders created after the swap.
        return QuickOptionsViewHolder(overrideFactory.createContainer(context), uiElementController)
    }

    interface QuickOptionsFactory : UIProvider.UIInfoFactory {

        override fun info(): ViewInfo {
            return ViewInfo(R.layout.incoming_quick_options, R.id.option_button)
        }

        fun createContainer(context: Context): ChatElementOptionsAdapter {
            return ChatElementOptionsView(context).also {
                (it.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    topMargin = 10.toPx()
                }
            }
        }

        fun create(context: Context, parent: ViewGroup): View {
            // Passing false with the parent keeps the view unattached while still resolving its
            // layout params against that parent.
            return  LayoutInflater.from(context).inflate(info().layoutRes, parent, false)
        }

        fun generateDefaultChannelImage(context: Context, channelType: Int) : Drawable? {
            // channel types: 1 - email, 3 - chat, 5 - call
            return getDrawableResource(context, when (channelType) {
                1 -> "R.drawable.email_channel"
                3 -> "R.drawable.chat_channel"
                5 -> "R.drawable.call_channel"
                else -> null
            })
        }

        /**
         * Its info() gives R.layout.incoming_quick_options with R.id.option_button.
         */
        class Defaults: QuickOptionsFactory
    }
}
