/*
 * Builds the view holder for outgoing chat bubbles. A factory, by default BubbleFactory, creates
 * the bubble content adapter. The inherited configure chain then customizes it, and the result is
 * wrapped in a content holder. That holder goes to an outgoing builder, which assembles and
 * customizes a ChatElementView. The base configuration registered at construction applies the SDK
 * outgoing customization.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.OutgoingElementModel
import com.welrolix.convesationui.viewholder.ChatBubbleComponentViewHolder
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentHolder
import com.welrolix.convesationui.views.chatelement.BubbleFactory
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder
import com.welrolix.convesationui.views.chatelement.ChatElementView

open class OutgoingElementUIProvider: UIProvider<OutgoingElementUIProvider.OutgoingFactory, BubbleContentUIAdapter, OutgoingElementModel>() {

    init {
        this.setBaseConfig { adapter ->

            BubbleFactory.applySDKOutgoingCustomization(adapter)
        }
    }

    override var overrideFactory: OutgoingFactory = BubbleFactory

    @JvmName("internal_getOutgoingViewHolder")
    internal fun internal_getOutgoingViewHolder(context: Context, controller: UIElementController):ChatElementViewHolder{

        // Passes a null data element, so holders are applied without element data when this view
        // holder is created.
        return ChatBubbleComponentViewHolder(injectCustomOutgoingBubble(context, null), controller)
    }

    private fun injectCustomOutgoingBubble(context: Context, dataElement: ContentChatElement?): ChatElementComponentHolder {

        val builder = ChatElementView.OutgoingBuilder()
        builder.bubbleView(internal_getBubbleContentHolder(context))
        builder.prepareHolders(context)

        // Uses the builder's view when it is a ChatElementView; otherwise creates one reflectively
        // through its single-Context constructor, which throws if that constructor is absent.
        val view = (builder.chatElementView as? ChatElementView)
                ?: (ChatElementView::class.java.getConstructor(Context::class.java).newInstance(context))


        // Only entries whose holder is set are applied; entries without one are skipped.
        builder.holders.forEach {
            if (it.holder != null) {
                builder.applyHolder(view, it.holder!!, it.id, dataElement)
            }
        }

        view.requestLayout()
        return builder.customizeDisplay(view)
    }

    internal open fun internal_getBubbleContentHolder(context: Context): BubbleContentHolder {

        val defaultContent = overrideFactory.createOutgoing(context)
        // The configured result is cast to BubbleContentAdapter, so a configuration returning
        // another type fails here with a ClassCastException.
        val customAdapter = configure.invoke(defaultContent) as BubbleContentAdapter

        return BubbleContentHolder(customAdapter)
    }

    interface OutgoingFactory {

        fun createOutgoing(context: Context): BubbleContentAdapter
    }
}
