/*
 * Builds the uploads bar component. create takes an adapter from overrideFactory and passes it
 * through configure, so the init block's base setup runs first: colors and style come from
 * resources of the constructor context, and the strip sits at the bottom, centered, not floating
 * and without notifications.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.UploadsCmpAdapter
import com.welrolix.convesationui.views.UploadsStrip
import com.welrolix.nanoengine.model.configuration.StyleConfig

class UploadsbarCmpUIProvider(context: Context) : UIProvider<UploadsbarCmpUIProvider.UploadFactory, UploadsCmpAdapter, Unit>() {

    override var overrideFactory: UploadFactory = UploadFactory.Default()

    interface UploadFactory {

        // A factory that does not override create still gets an UploadsStrip, by way of Default.
        fun create(context: Context): UploadsCmpAdapter = Default().create(context)

        open class Default : UploadFactory {
            override fun create(context: Context): UploadsCmpAdapter = UploadsStrip(context)
        }
    }

    fun create(context: Context): UploadsCmpAdapter = configure(overrideFactory.create(context))

    init {
        baseConfig = {
            it.apply {
                setBackground(ColorDrawable(context.resources.getColor(R.color.system_message_back)))
                setTextStyle(StyleConfig(12, context.resources.getColor(R.color.colorTextLight)))
                setPadding(12, 0, 12, 0)
                gravity(Gravity.CENTER)
                layoutGravity(Gravity.BOTTOM)
                isFloating = false
                showNotifications = false
            }
        }
    }
}
