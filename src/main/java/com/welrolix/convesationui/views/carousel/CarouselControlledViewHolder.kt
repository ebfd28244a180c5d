package com.welrolix.convesationui.views.carousel

import com.welrolix.convesationui.viewholder.controllers.ChatElementController
import com.welrolix.sdkcore.types.ViewHolder

/**
 * Carousel element view holder with [elementController] property.
 */
interface CarouselControlledViewHolder : ViewHolder {

    /**
     * Nullable, so code using this holder must handle a missing controller.
     */
    var elementController: ChatElementController?
}
