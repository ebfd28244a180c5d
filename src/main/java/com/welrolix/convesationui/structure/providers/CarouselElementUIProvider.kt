/*
 * Assembles the view for an incoming carousel chat element, with a default for every step.
 * getIncomingCarouselViewHolder calls injectCustomCarousel, which sets up a
 * ChatElementView.CarouselBuilder with an incoming bubble and a carousel items area. The builder's
 * prepared holders are then applied to a CarouselView, which is customized and given an option
 * listener. The items area comes from getCarouselItemsArea, which chains getCarouselItemsContainer
 * into getCarouselItemsHolder, so an implementer can override any single step.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.Gravity
import com.welrolix.convesationui.viewholder.CarouselChatViewHolder
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.carousel.CarouselItemsContainer
import com.welrolix.convesationui.views.carousel.CarouselItemsHolder
import com.welrolix.convesationui.views.carousel.CarouselItemsView
import com.welrolix.convesationui.views.carousel.CarouselView
import com.welrolix.convesationui.views.carousel.CarouselViewHolder
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.CarouselChatElement as CarouselElement
import com.welrolix.sdkcore.utils.ViewHolder

interface CarouselElementUIProvider {

    /**
     * Builds the carousel with no carousel data and no option listener, taking the bubble from the
     * controller's incoming UI provider.
     */
    fun getIncomingCarouselViewHolder(context: Context, controller: UIElementController): ChatElementViewHolder{
        return CarouselChatViewHolder(injectCustomCarousel(context, controller.elementUIProvider.incomingUIProvider), controller)
    }

    fun injectCustomCarousel(context: Context,
                             incomingElementUIProvider: IncomingElementUIProvider,
                             carouselData: CarouselElement? = null,
                             optionListener: OptionActionListener? = null) : CarouselViewHolder {

        val builder = ChatElementView.CarouselBuilder().apply {
            // The bubble holder wraps the content container that the same incoming provider
            // supplies.
            bubbleView(incomingElementUIProvider.getIncomingBubbleHolder(incomingElementUIProvider.getIncomingBubbleContentContainer(context)))
            carouselItemsView(getCarouselItemsArea(context, carouselData))
            prepareHolders(context)
        }

        // reuse the builder's view if it is a carousel, otherwise create one by reflection
        val carouselView = builder.chatElementView as? CarouselView
                ?: CarouselView::class.java.getConstructor(Context::class.java).newInstance(context)

        // Entries whose holder is null are skipped; every other holder is applied to the carousel
        // view under its id, together with the carousel data.
        for (data in builder.holders) {
            data.holder?.let { holder ->
                builder.applyHolder(carouselView, holder, data.id, carouselData as ContentChatElement?)
            }
        }

        carouselView.requestLayout()

        // customizeDisplay runs after the holders are applied, and its result is cast back to
        // CarouselView so the listener can be set; the final cast requires
        // setCarouselItemOptionListener to return a CarouselViewHolder.
        return (builder.customizeDisplay(carouselView) as CarouselView).setCarouselItemOptionListener(optionListener) as CarouselViewHolder
    }

    fun getCarouselItemsArea(context: Context,
                             carouselData: CarouselElement?) : ViewHolder? {

        // The container is built here without an option listener.
        return getCarouselItemsHolder(carouselData, getCarouselItemsContainer(context, null))

    }

    fun getCarouselItemsContainer(context: Context,
                                  optionListener: OptionActionListener?): CarouselItemsContainer {
        // Sets the info text size to 12, centers the options horizontally and aligns them to the
        // top, then calls notifyChanges once after all three setters.
        return CarouselItemsView(context).apply {
            setInfoTextSize(12F)
            setOptionsHorizontalAlignment(Gravity.CENTER)
            setOptionsVerticalAlignment(Gravity.TOP)
            notifyChanges()
        }
    }

    fun getCarouselItemsHolder(carouselData: CarouselElement?,
                               carouselItemsContainer: CarouselItemsContainer?): ViewHolder? {

        // The holder is created around the container and updated with carouselData right away, and
        // that update's result is returned.
        return CarouselItemsHolder(carouselItemsContainer).update(carouselData)

    }

    /**
     * Concrete class that keeps every default method, for use where no customization is needed.
     */
    class Defaults: CarouselElementUIProvider
}
