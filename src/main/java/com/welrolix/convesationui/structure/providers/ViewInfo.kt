/*
 * Pairs a layout resource with an inner view id and inflates the layout.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class ViewInfo(@LayoutRes val layoutRes: Int, @IdRes val innerActiveViewId: Int = ResourceNotSet) {

    fun inflate(context: Context, parent: ViewGroup, attachToRoot: Boolean = false): View {
        // When attachToRoot is true, Android returns the parent rather than the inflated view.
        return LayoutInflater.from(context).inflate(layoutRes, parent, attachToRoot)
    }
}
