/*
 * Builds the item area for a carousel chat element. A replaceable factory creates the items
 * adapter, configure is run on it, and a new CarouselItemsHolder wraps it and is updated from the
 * element. The init block passes default styling to setBaseConfig. Each getCarouselItemsArea call
 * creates a fresh adapter and holder.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.CarouselElementModel
import com.welrolix.convesationui.views.carousel.CarouselItemsAdapter
import com.welrolix.convesationui.views.carousel.CarouselItemsHolder
import com.welrolix.convesationui.views.carousel.CarouselItemsUIAdapter
import com.welrolix.convesationui.views.carousel.CarouselItemsView
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.ViewHolder
import com.welrolix.sdkcore.utils.toPx
import kotlin.jvm.JvmName

class CarouselItemsUIProvider: UIProvider<CarouselItemsUIProvider.CarouselFactory, CarouselItemsUIAdapter, CarouselElementModel>() {

    /**
     * The default factory builds a CarouselItemsView; assign another CarouselFactory to
     * overrideFactory to supply a different CarouselItemsAdapter.
     */
    override var overrideFactory: CarouselFactory = object : CarouselFactory {
        override fun createItemsAdapter(context: Context): CarouselItemsAdapter {
            return CarouselItemsView(context)
        }
    }

    /**
     * Called once per getCarouselItemsArea call with that call's context; what it returns becomes
     * the adapter of a new holder.
     */
    interface CarouselFactory {
        fun createItemsAdapter(context:Context): CarouselItemsAdapter
    }

    init {
        // Colors and drawables are looked up through uiContext when this block runs, not when the
        // provider is constructed.
        setBaseConfig { cfg ->
            cfg.apply {
                setInfoTitleTextStyle(StyleConfig(16, ContextCompat.getColor(uiContext, R.color.carousel_items_info_foreground), Typeface.DEFAULT_BOLD))
                setInfoTextStyle(StyleConfig(14, ContextCompat.getColor(uiContext, R.color.carousel_items_info_foreground), Typeface.DEFAULT))
                setInfoTextAlignment(Gravity.LEFT)
                setInfoTextBackground(ColorDrawable(ContextCompat.getColor(uiContext, R.color.carousel_items_back)))
                setOptionsHorizontalAlignment(Gravity.START)
                setOptionsVerticalAlignment(Gravity.TOP)
                setOptionsPadding(6, 6, 6, 6)
                setOptionsBackground(ContextCompat.getDrawable(uiContext, R.drawable.c_item_option_back))
                setOptionsTextStyle(StyleConfig(15, ContextCompat.getColor(uiContext, R.color.carousel_items_inner_options_foreground), null))
                setItemBackground(ColorDrawable(ContextCompat.getColor(uiContext, R.color.carousel_items_back)))

                setCardStyle(10.toPx().toFloat(), 5.toPx().toFloat())

                setInfoTitleMinLines(1)
                setInfoSubTitleMinLines(2)
            }
        }
    }

    /**
     * Fixes the JVM name, so Java code sees internal_getCarouselItemsArea instead of the mangled
     * name Kotlin gives internal functions.
     */
    @JvmName("internal_getCarouselItemsArea")
    internal fun getCarouselItemsArea(context: Context, carouselChatData: CarouselChatElement?): ViewHolder? {
        // The result of configure is cast back; if it is not a CarouselItemsAdapter, the cast
        // throws ClassCastException.
        val carouselItemsAdapter: CarouselItemsAdapter = configure(overrideFactory.createItemsAdapter(context)) as CarouselItemsAdapter
        return getCarouselItemsHolder(carouselChatData, carouselItemsAdapter)
    }

    private fun getCarouselItemsHolder(carouselChatData: CarouselChatElement?, carouselItemsAdapter: CarouselItemsAdapter): ViewHolder {
        // Update receives carouselChatData as is, including null.
        return CarouselItemsHolder(carouselItemsAdapter).update(carouselChatData)
    }
}
