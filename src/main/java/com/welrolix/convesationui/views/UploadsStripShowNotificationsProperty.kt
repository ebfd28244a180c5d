/*
 * Backs UploadsStrip.showNotifications with an observable property that, once the value is set to
 * true, inflates the marquee TextView a single time into the strip's container and keeps it
 * hidden. Setting it back to false leaves the view in place; marqueeMsg checks the flag instead.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.welrolix.convesationui.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Creates the strip's marquee view the first time notifications are turned on.
 */
class UploadsStripShowNotificationsProperty(initialValue: Boolean,
                                            private val strip: UploadsStrip,
                                            private val context: Context?
): ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (newValue && strip.marquee == null) {
            // Inflating with attachToRoot false takes the container's layout params without adding
            // the view; addView below attaches it.
            strip.marquee = LayoutInflater.from(context).inflate(
                R.layout.marquee_text
                , strip.stripContainer, false
            ) as TextView

            strip.marquee!!.run {
                visibility = View.INVISIBLE
            }
            strip.stripContainer.addView(strip.marquee)
        }
    }
}
