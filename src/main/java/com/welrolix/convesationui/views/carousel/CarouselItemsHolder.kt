/*
 * Binds a carousel chat element to an optional items view and sends option taps back to the
 * element controller. update ignores any data that is not a CarouselChatElement. For a matching
 * element it runs the app's customize hook, pushes the items and article id into the view, and
 * installs a listener that reports selections as "user_action" events. clear empties the view and
 * asks the same UI provider to revert its customizations, matching the customize step in update.
 */
package com.welrolix.convesationui.views.carousel

import android.view.View

import com.integration.core.IncomingElementEvent
import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.CarouselElementModel
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

internal open class CarouselItemsHolder @JvmOverloads constructor(private val itemsView: CarouselItemsAdapter? = null):
        ElementControlledViewHolder {

    override var elementController : UIElementController? = null

    override fun getView(): View? = itemsView?.getView()

    override fun update(data:Any?):CarouselItemsHolder = this.also {
            (data as? CarouselChatElement)?.let { element ->
                itemsView?.let { view ->
                    // lets the app customize the carousel items UI
                    elementController?.elementUIProvider?.incomingUIProvider?.carouselUIProvider?.customize?.invoke(view, data as? CarouselElementModel)
                    view.setData(element.items, element.articleId)
                    view.setOptionActionListener(object : OptionActionListener{
                        override fun onSelected(option: QuickOption, position: Int) {
                            // Each selection is wrapped with the element's chat statement and
                            // tagged "option_selection"; the tapped position is not passed on.
                            elementController?.handleEvent("user_action", IncomingElementEvent(element.chatStatement, "option_selection", option))
                        }
                    })

                    view.getView().invalidate()
                }
            }
        }

    /**
     * Clear the view data and reset it to defaults
     */
    override fun clear() {
        itemsView?.let {
            it.clear()
            elementController?.elementUIProvider?.incomingUIProvider?.carouselUIProvider?.revertChanges(it)
        }
    }

    /**
     * This has an effect only when the view returned by the items adapter is itself a
     * CarouselItemsAdapter, as it is for CarouselItemsView; otherwise the cast yields null and
     * nothing happens.
     */
    fun setItemsOptionActionListener(listener: OptionActionListener?) {
        (getView() as? CarouselItemsAdapter)?.setOptionActionListener(listener)
    }
}
