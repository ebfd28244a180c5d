/*
 * Adds an item option listener setter to the component holder contract; by default it ignores the
 * listener and returns null.
 */
package com.welrolix.convesationui.views.carousel

import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder

interface CarouselViewHolder : ChatElementComponentHolder {
    fun setCarouselItemOptionListener(listener: OptionActionListener?): Any? = null
}
