/*
 * Adds a carousel's items, which may be null, to what an incoming element model exposes.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.MultiAnswerItem

interface CarouselElementModel: IncomingElementModel {

    val elemCarouselItems: List<MultiAnswerItem>?

}
