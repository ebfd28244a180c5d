/*
 * Binds a CarouselChatElement to a CarouselInfoContainer. update casts the data and assigns
 * timeStamp and text, and their setters forward the values to infoView. Setting elementController
 * pushes the default text and timestamp styles, and its feature check also decides whether a
 * timestamp is shown. Because infoView is nullable and every forward uses a safe call, a holder
 * without a view keeps its state but shows nothing.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.drawable.Drawable
import android.view.View
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.TextTagHandler
import com.welrolix.sdkcore.utils.toSpanned

open class CarouselInfoHolder @JvmOverloads constructor(var infoView: CarouselInfoContainer? = null): ElementControlledViewHolder {

    protected var timeStamp: Long? = null
        set(value) {
            field = value
            // A null timestamp leaves the view untouched. If no controller is set yet, the check
            // gives null rather than true, so the timestamp is hidden.
            value?.let { timeStamp ->

                if (elementController?.isEnabled("TimestampDisplay", UiConfigurations.FeaturesDefaults.isEnabled("TimestampDisplay")) == true)
                    infoView?.setTime(timeStamp)
                else infoView?.enableTimestamp(false)
            }
        }

    protected var text = "".toSpanned()
        set(value) {
            field = value
            infoView?.setText(value)
        }

    protected var icon: Drawable? = null
        set(value) {
            field = value
            infoView?.setIcon(value)
        }

    override var elementController: UIElementController? = null
        set(value) {
            field = value

            // Missing styles fall back to empty configs, so the view always gets a complete pair.
            value?.let { controller ->
                infoView?.setDefaultStyle(
                    controller.textStyleConfig ?: StyleConfig.empty(),
                        controller.timestampStyle ?: TimestampStyle.empty())
            }
        }


    /**
     * Data that is not a carousel element is ignored, and apply returns this holder either way.
     */
    override fun update(data: Any?) = apply {

        (data as? CarouselChatElement)?.let { element ->

            timeStamp = element.timestamp

            // If HTML parsing yields null, an empty Spanned is used instead, because text cannot
            // be null.
            text = TextTagHandler.getSpannedHtml(element.content) ?: "".toSpanned()
        }
    }

    override fun getView(): View? {
        return infoView?.getView()
    }
}
