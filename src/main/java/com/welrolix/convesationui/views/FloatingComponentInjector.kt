/*
 * Appends a view as the container's last child, through a companion function needing no instance.
 */
package com.welrolix.convesationui.views

import android.view.View
import android.view.ViewGroup

class FloatingComponentInjector {
    companion object Injector {
        fun inject(parentContainer: ViewGroup, floatingComponentView: View) {
            // Android throws IllegalStateException if the view already has a parent.
            parentContainer.addView(floatingComponentView)
        }
    }
}
