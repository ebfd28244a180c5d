/*
 * Extends bubble content with a read-more control and a container for options.
 */
package com.welrolix.convesationui.views.chatelement

import android.view.ViewGroup
import com.welrolix.convesationui.structure.providers.ReadmoreUIProvider
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter

interface ExtendedBubbleContentAdapter : BubbleContentAdapter, ExtendedBubbleContentUIAdapter {

    /**
     * The configuration and press handler default to null, so callers may pass only the
     * visibility.
     */
    fun updateReadmore(visible:  Boolean, uiConfigurations: ReadmoreUIProvider? = null, onPressed: (() -> Unit)? = null)

    val optionsContainer: ViewGroup?
}
