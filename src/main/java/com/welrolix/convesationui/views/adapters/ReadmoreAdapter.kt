/*
 * Groups optional styling hooks for a read-more element. Each has an empty default body, so an
 * implementer overrides only what it supports and other calls are ignored.
 */
package com.welrolix.convesationui.views.adapters

import android.graphics.drawable.Drawable

import com.welrolix.nanoengine.model.configuration.StyleConfig

interface ReadmoreAdapter {

    fun setReadmoreStyle(styleConfig: StyleConfig) {}

    fun alignReadmore(alignment: Int) {}

    /**
     * Drawables come in left, top, right, bottom order, and any of them may be null.
     */
    fun setReadmoreDrawable(leftDrawable : Drawable?, topDrawable: Drawable?, rightDrawable: Drawable?, bottomDrawable: Drawable?) {}

    fun setReadmoreDrawablePadding(padding: Int) {}

    fun setReadmoreImageOnly() {}

    fun setReadmoreMargin(left: Int, top: Int, right: Int, bottom: Int) {}

    fun setReadmoreBackground(background : Drawable?) {
    }
}
