/*
 * Status display contract for chat elements. Every member defaults to a no-op except
 * setStatusIcon(StatusIcon?), which implementers must provide.
 */
package com.welrolix.convesationui.structure

import android.support.annotation.StyleRes
import com.welrolix.convesationui.views.StatusIcon
import com.welrolix.nanoengine.model.configuration.StyleConfig

interface ElementStatusHolder {

    fun setStatusStyle(textStyle: StyleConfig?) {

    }

    fun setStatus(status: Int) {

    }

    fun setStatusIcon(statusIcon: StatusIcon? = null)

    /**
     * Overload that takes a style resource id instead of a StatusIcon.
     */
    fun setStatusIcon(@StyleRes statusIconStyle: Int) {

    }

    fun clear() {

    }
}
