/*
 * Extends the autocomplete view config with an upload button switch and drawable, and a switch for
 * speech status messages. The Context constructor fills in the default attach_selector drawable
 * and a new SendUIConfig, while the copy constructor takes each added field from an existing
 * instance.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.SendUIConfig

open class ChatAutocompleteUIConfig: AutocompleteViewUIConfig {

    var showUpload: Boolean = true

    var uploadImage: Drawable? = null

    var showSpeechSnackNotifications = false

    @Deprecated("This config property is a duplication, and will not effect the UI look, therefor should not be used. " +
            "This property will be removed in the next version. Please use `ChatInputUIProvider.sendCmpUIProvider.uiConfig` instead")
    /**
     * Both constructors assign this, so reading it never hits an uninitialised lateinit here.
     */
    lateinit var sendUIConfig: SendUIConfig

    constructor(context: Context): super(context) {
        uploadImage = ContextCompat.getDrawable(context, R.drawable.attach_selector)
        sendUIConfig = SendUIConfig(context)
    }

    /**
     * The drawable and sendUIConfig are taken as references, so the copy and its source share
     * those objects.
     */
    constructor(uiConfig: ChatAutocompleteUIConfig): super(uiConfig) {
        this.uploadImage = uiConfig.uploadImage
        this.showUpload = uiConfig.showUpload
        this.showSpeechSnackNotifications = uiConfig.showSpeechSnackNotifications
        this.sendUIConfig = uiConfig.sendUIConfig
    }
}
