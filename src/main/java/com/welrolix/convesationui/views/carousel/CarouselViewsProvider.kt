/*
 * Builds carousel view holders for a conversation UI. injectCarousel calls the builder's area
 * methods with no arguments. injectCustomCarousel instead builds each of the three areas through a
 * pair of overridable methods: a container factory that creates and styles the view, and a holder
 * factory that wraps that container and updates it with the carousel data. Subclasses can override
 * these factories to change views or styling. Both paths finish by passing the option listener to
 * setCarouselItemOptionListener on the built holder.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.view.Gravity

import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.structure.elements.CarouselChatElement as CarouselData
import com.welrolix.sdkcore.types.ViewHolder

internal open class CarouselViewsProvider {

    /**
     * Open, so a subclass can replace the whole assembly; the listener is attached only after
     * build returns.
     */
    open fun injectCarousel(context: Context, carouselData: CarouselData?, optionListener: OptionActionListener? = null): CarouselViewHolder {
        return CarouselView.Builder()
                .infoView()
                .itemsView()
                .optionsView()
                .build(context, carouselData).setCarouselItemOptionListener(optionListener)
    }

    /**
     * Each area holder is already updated with carouselData before build receives the same data
     * again.
     */
    fun injectCustomCarousel(context: Context, carouselData: CarouselData?, optionListener: OptionActionListener? = null): CarouselViewHolder {
        return CarouselView.Builder()
                .infoView(injectCarouselInfoArea(context, carouselData))
                .itemsView(injectCarouselItemsArea(context, carouselData))
                .optionsView(injectCarouselOptionsArea(context, carouselData))
                .build(context, carouselData).setCarouselItemOptionListener(optionListener)
    }

    fun injectCarouselInfoArea(context: Context, data: CarouselData?): ViewHolder? {
        return getCarouselInfoHolder(data, getCarouselInfoView(context))
    }

    open fun getCarouselInfoView(context: Context): CarouselInfoContainer {
        return CarouselInfoView(context).also {
            it.iconAlignment = Gravity.TOP
        }
    }

    open fun getCarouselInfoHolder(data: CarouselData?, carouselInfoContainer: CarouselInfoContainer?): ViewHolder? {
        return CarouselInfoHolder(carouselInfoContainer).update(data)
    }

    fun injectCarouselItemsArea(context: Context, data: CarouselData?): ViewHolder? {
        // Passes null as the listener to the container factory; the listener given to
        // injectCustomCarousel is applied only afterwards, on the finished holder.
        return getCarouselItemsHolder(data, getCarouselItemsContainer(context, null))
    }

    open fun getCarouselItemsContainer(context: Context, optionListener: OptionActionListener?): CarouselItemsContainer {
        return CarouselItemsView(context).also {
            it.infoTextSize = 12f
            it.optionsHorizontalAlignment = Gravity.CENTER
            it.optionsVerticalAlignment = Gravity.TOP
            it.notifyChanges()
        }
    }

    open fun getCarouselItemsHolder(data: CarouselData?, carouselItemsContainer: CarouselItemsContainer?): ViewHolder? {
        return CarouselItemsHolder(carouselItemsContainer).update(data)
    }

    fun injectCarouselOptionsArea(context: Context, data: CarouselData?): ViewHolder? {
        return getCarouselOptionsHolder(data, getCarouselOptionsContainer(context))
    }

    open fun getCarouselOptionsContainer(context: Context): CarouselOptionsContainer {
        return CarouselOptionsView(context)
    }

    open fun getCarouselOptionsHolder(data: CarouselData?, carouselOptionsContainer: CarouselOptionsContainer): ViewHolder? {
        // Unlike the info and items factories, this returns the holder itself (through also)
        // rather than the result of update.
        return CarouselOptionsHolder (carouselOptionsContainer).also { it.update(data) }
    }
}
