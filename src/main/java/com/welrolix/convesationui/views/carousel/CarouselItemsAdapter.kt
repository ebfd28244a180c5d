package com.welrolix.convesationui.views.carousel

import android.content.Context

import com.welrolix.convesationui.views.OptionsContainer
import com.welrolix.nanoengine.model.conversation.MultiAnswerItem

/**
 * Adapter for items appearing in carousel.
 * It also acts as adapter for item's inner options.
 */
interface CarouselItemsAdapter : OptionsContainer<MultiAnswerItem>,
    CarouselItemsUIAdapter {
    override val uiContext: Context get() = getViewContext()

    /**
     * By default the data and articleId are ignored; implementers decide how items are stored.
     */
    fun setData(dataItems: List<MultiAnswerItem>?, articleId: Long = 0L) {
    }
}
