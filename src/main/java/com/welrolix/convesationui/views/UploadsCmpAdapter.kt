/*
 * Declares the uploads component contract, whose notification flag reads false and whose setters
 * do nothing unless overridden; Defaults takes every default.
 */
package com.welrolix.convesationui.views

import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.nanoengine.model.configuration.StyleConfig

interface UploadsCmpAdapter : FloatingTextCmpAdapter<Unit> {

    var showNotifications : Boolean
        get() = false
        set(_) {
        }

    fun notificationsGravity(gravity: Int) {}

    fun notificationsTextStyle(styleConfig: StyleConfig) {}

    open class Defaults : UploadsCmpAdapter
}
