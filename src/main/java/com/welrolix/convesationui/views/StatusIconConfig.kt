/*
 * Holds a drawable for each message status, plus size and margin values, and picks the drawable
 * for the current status.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable

class StatusIconConfig {

    var iconOk: Drawable? = null
    var iconPending: Drawable? = null
    var iconBroken: Drawable? = null
    var iconError: Drawable? = null
    var margin = 0
    var width = 0
    var height = 0
    var status: Int = 1

    // status codes: 1 ok, -1 pending, -2 broken, -3 error
    fun getIcon(): Drawable? {
        // Any other code, such as 0, returns null, as does a listed code whose drawable was never
        // set.
        return when (status) {
            1 -> iconOk
            -2 -> iconBroken
            -1 -> iconPending
            -3 -> iconError
            else -> null
        }
    }
}
