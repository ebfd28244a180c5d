/*
 * Contract for showing an element's status. Every method defaults to doing nothing, so
 * implementers override only what they need.
 */
package com.welrolix.convesationui.structure

import android.support.annotation.Nullable
import android.support.annotation.StyleRes
import com.welrolix.convesationui.views.StatusIconConfig

interface ElementStatusAdapter {

    fun setStatus(status: Int, statusText: String? = null) {}

    fun clear() {}

    fun setStatusIconConfig(@Nullable statusIcon: StatusIconConfig?) {}

    /**
     * Overload that takes a style resource id instead of a config object.
     */
    fun setStatusIconConfig(@StyleRes statusIconStyle : Int) {}

    fun enableStatus(enable: Boolean) {}
}
