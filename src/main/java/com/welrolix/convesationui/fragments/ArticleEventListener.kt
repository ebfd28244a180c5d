/*
 * Forwards every event it receives, whatever its name, to the article fragment's view model
 * through onEventCall.
 */
package com.welrolix.convesationui.fragments

import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener

internal class ArticleEventListener(val fragment : ArticleFragment) : EventListener {

    override fun handleEvent(name: String, event: Event) {

        fragment.articleViewModel.onEventCall(event)
    }
}
