/*
 * Builds a carousel holder from four parts (info, items, feedback and options) with
 * CarouselView.Builder. injectCarousel lets the builder create default parts. injectCustomCarousel
 * builds each part here through overridable get…Container and get…Holder pairs, then hands it to
 * the builder. Each part holder is updated with the carousel data as it is made, and the option
 * listener is attached to the finished holder. The feedback part gets its UI adapter from
 * feedbackUIProvider, which therefore has to be set before a custom carousel is built.
 */
package com.welrolix.convesationui.views.providers

import android.content.Context
import android.view.Gravity
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.structure.feedback.FeedbackViewHolder
import com.welrolix.convesationui.viewholder.controllers.ChatElementController
import com.welrolix.convesationui.views.carousel.CarouselInfoContainer
import com.welrolix.convesationui.views.carousel.CarouselInfoHolder
import com.welrolix.convesationui.views.carousel.CarouselInfoView
import com.welrolix.convesationui.views.carousel.CarouselItemsContainer
import com.welrolix.convesationui.views.carousel.CarouselItemsHolder
import com.welrolix.convesationui.views.carousel.CarouselItemsView
import com.welrolix.convesationui.views.carousel.CarouselOptionsContainer
import com.welrolix.convesationui.views.carousel.CarouselOptionsHolder
import com.welrolix.convesationui.views.carousel.CarouselOptionsView
import com.welrolix.convesationui.views.carousel.CarouselView
import com.welrolix.convesationui.views.carousel.CarouselViewHolder
import com.welrolix.convesationui.structure.elements.CarouselChatElement as CarouselElement
import com.welrolix.sdkcore.types.ViewHolder

/**
 * Carousel views impl and structure supervisor.
 */
open class CarouselViewsProvider{

    /**
     * While this is null, injectFeedback creates FeedbackViewHolder with a null adapter.
     */
    var feedbackUIProvider:FeedbackUIProvider? = null

    open fun injectCarousel(
        context: Context,
        controller:ChatElementController,
        carouselData: CarouselElement?,
        optionListener: OptionActionListener? = null,
    ):  CarouselViewHolder{

        return CarouselView.Builder().infoView().itemsView().feedbackView().optionsView()
            .build(context, carouselData).setCarouselItemOptionListener(optionListener)
    }

    fun injectCustomCarousel(
        context: Context,
        controller:ChatElementController,
        carouselData: CarouselElement?,
        optionListener: OptionActionListener? = null,
    ):  CarouselViewHolder{

        // Every inject call below has already run update(carouselData) on its holder before build
        // receives the same data.
        return CarouselView.Builder()
            .infoView(injectCarouselInfoArea(context, carouselData))
            .itemsView(injectCarouselItemsArea(context, carouselData))
            .feedbackView(injectFeedback(context, controller.feedbackConfiguration.type, carouselData))
            .optionsView(injectCarouselOptionsArea(context, carouselData))
            .build(context,carouselData).setCarouselItemOptionListener(optionListener)

    }

    fun injectCarouselInfoArea(context: Context, carouselData: CarouselElement?):  ViewHolder? =
        getCarouselInfoHolder(carouselData, getCarouselInfoView(context))

    open fun getCarouselInfoView(context: Context): CarouselInfoContainer =
        CarouselInfoView(context).apply {
            setIconAlignment(Gravity.TOP)
        }

    /**
     * This returns the value of update(carouselData) rather than the holder object itself, which
     * is why the result type is nullable.
     */
    open fun getCarouselInfoHolder(carouselData: CarouselElement?,carouselInfoContainer: CarouselInfoContainer?):  ViewHolder? =
        CarouselInfoHolder(carouselInfoContainer).update(carouselData)

    /**
     * The items area is built without a listener; the option listener only reaches the carousel
     * through setCarouselItemOptionListener after build.
     */
    fun injectCarouselItemsArea(context: Context, carouselData: CarouselElement?): ViewHolder? =
        getCarouselItemsHolder(carouselData, getCarouselItemsContainer(context, null))

    open fun getCarouselItemsContainer(context: Context, optionListener: OptionActionListener?): CarouselItemsContainer =
        CarouselItemsView(context).apply {
            setInfoTextSize(12f)
            setOptionsHorizontalAlignment(Gravity.CENTER)
            setOptionsVerticalAlignment(Gravity.TOP)
            // notifyChanges runs last, after the text size and both option alignments have been
            // set.
            notifyChanges()
        }

    /**
     * As with the info area, the result is whatever update returns, not necessarily the new
     * holder.
     */
    open fun getCarouselItemsHolder(carouselData: CarouselElement?,carouselItemsContainer: CarouselItemsContainer?): ViewHolder? =
        CarouselItemsHolder(carouselItemsContainer).update(carouselData)

    private fun injectFeedback(context: Context, feedbackDisplayType: Int, carouselData: CarouselElement?): ViewHolder = 
            FeedbackViewHolder(feedbackUIProvider?.getFeedbackUIAdapter(context, feedbackDisplayType)).apply {
                // Layout params are set before update runs, and only when the holder has a view.
                view?.layoutParams = CarouselView.ViewsLayoutParams.getFeedbackDefaultLayoutParams()
                update(carouselData)
            }

    fun injectCarouselOptionsArea(context: Context, carouselData: CarouselElement?, ):  ViewHolder? =
        getCarouselOptionsHolder(carouselData, getCarouselOptionsContainer(context))

    open fun getCarouselOptionsContainer(context: Context): CarouselOptionsContainer =
        CarouselOptionsView(context)

    /**
     * Unlike the info and items holders, apply returns the holder itself, so this never actually
     * returns null.
     */
    open fun getCarouselOptionsHolder(carouselData: CarouselElement?,carouselOptionsContainer: CarouselOptionsContainer): ViewHolder? =
        CarouselOptionsHolder(carouselOptionsContainer).apply {
            update(carouselData)
        }
}
