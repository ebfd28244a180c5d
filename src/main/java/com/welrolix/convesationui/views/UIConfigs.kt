/*
 * A mutable set of optional TextView settings. The views skip null fields.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable

import com.welrolix.nanoengine.model.configuration.StyleConfig

class UIConfigs {
    var drawable: Drawable? = null
    var textStyle: StyleConfig? = null
    var compoundDrawablesPadding: Int? = null
    var text: String? = null
    /**
     * Defaults to 0 rather than null, so the gravity is applied unless it is cleared.
     */
    var gravity: Int? = 0
}
