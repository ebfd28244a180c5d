/*
 * Adds read-more styling and an optional text background to the bubble content adapter contract.
 */
package com.welrolix.convesationui.views.chatelement

import android.graphics.drawable.Drawable
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig

interface ExtendedBubbleContentUIAdapter : BubbleContentUIAdapter {
    fun setReadmoreStyle(styleConfig: StyleConfig)
    /**
     * The default body is empty, so implementers may skip overriding it.
     */
    fun setTextBackground(background: Drawable?) {}
}
