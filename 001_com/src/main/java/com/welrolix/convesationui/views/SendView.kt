package com.welrolix.convesationui.views

import com.welrolix.convesationui.structure.providers.SendUIConfig
import unnamed.SpeecherImageView

internal fun SpeecherImageView.setUIConfig(uiConfig: SendUIConfig.SpeecherUIConfig?) {

    // A null config changes nothing. A null micImage keeps the current image, but the description
    // is still set.
    uiConfig?.let {

        it.micImage?.let {
                setImageDrawable(it)
        }

        contentDescription = it.speechContentDescription
    }
}
