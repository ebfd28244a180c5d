/*
 * Adds an optional text-background setter to BubbleContentUIAdapter; the default body does
 * nothing.
 */
package com.welrolix.convesationui.views.adapters

import android.graphics.drawable.Drawable

interface ExtendedBubbleContentUIAdapter : BubbleContentUIAdapter {

    fun setTextBackground(background : Drawable?) {

    }
}
