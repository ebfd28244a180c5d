package com.welrolix.convesationui.views.carousel

import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.structure.OptionsContainer
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

/**
 * Defines the [CarouselView] options view interface.
 */
interface CarouselOptionsContainer: OptionsContainer<QuickOption> {

    /**
     * Setup the options view adapter.
     *
     * @param adapter Options adapter [QuickOptionsAdapter]
     */
    fun setOptionsAdapter(adapter: QuickOptionsAdapter){}
}
