/*
 * Adds read-more styling and toggling, a text background, and an options ViewGroup to bubble
 * content. setReadmoreStyle, optionsContainer and updateReadmore must be implemented.
 */
package com.welrolix.convesationui.views.chatelement

import android.graphics.drawable.Drawable
import android.view.ViewGroup

import com.welrolix.nanoengine.model.configuration.StyleConfig

interface ExtendedBubbleContentContainer : BubbleContentContainer{

    fun setTextBackground(background : Drawable?) {}

    fun setReadmoreStyle(styleConfig: StyleConfig)

    val optionsContainer : ViewGroup

    fun updateReadmore(visible: Boolean, onPressed : (() ->Unit)? = null)
}
