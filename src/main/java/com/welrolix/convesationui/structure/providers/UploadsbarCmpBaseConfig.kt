/*
 * Styles the uploads bar in place. It gets a flat system_message_back colour, light size-12 text,
 * horizontal padding only, centred content and placement at the bottom. Both isFloating and
 * showNotifications are turned off.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.UploadsCmpAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig

/**
 * Mutates and returns the adapter it is given, matching the (UploadsCmpAdapter)->UploadsCmpAdapter
 * function type.
 */
internal class UploadsbarCmpBaseConfig(private val context: Context): (UploadsCmpAdapter)->UploadsCmpAdapter {
    override fun invoke(adapter: UploadsCmpAdapter): UploadsCmpAdapter {

        // The colour is wrapped in a ColorDrawable because setBackground takes a Drawable.
        adapter.setBackground(ColorDrawable(ContextCompat.getColor(context, R.color.system_message_back)))

        // The arguments are positional: size 12 first, then the colour, the order
        // TypingUIBaseConfig names them in.
        adapter.setTextStyle(
                StyleConfig(12,
                        ContextCompat.getColor(
                                context,
                                R.color.colorTextLight)))

        // Vertical padding is zero, unlike the queue bar's 5.
        adapter.setPadding(12, 0, 12, 0)

        // gravity centres the content inside the bar, while layoutGravity places the bar itself at
        // the bottom.
        adapter.gravity(Gravity.CENTER)
        adapter.layoutGravity(Gravity.BOTTOM)
        // Both flags are set explicitly, so the result does not depend on the adapter's own
        // defaults.
        adapter.isFloating = false
        adapter.showNotifications = false

        return adapter
    }
}
