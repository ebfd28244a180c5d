/*
 * Turns a carousel chat element into a readout message whose persistent options are themselves
 * readout messages, one for each carousel item. parsePersistent builds these item messages when
 * given a CarouselChatElement, and setPrefixToItemsOptions later pushes a prefix down to each
 * item's own options.
 */
package com.welrolix.convesationui.bot

import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.nanoengine.model.conversation.MultiAnswerItem
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

class CarouselReadoutMessage(chatElement: ChatElement? = null): ReadoutMessage(chatElement) {

    /**
     * Each item reads as "title-subtitle" with kind "other" and the carousel item prefix. Its
     * persistent options are parsed with the item prefix only if they cast to a QuickOption list,
     * otherwise they stay null.
     */
    private fun createItems(carouselItems: List<MultiAnswerItem>): List<ReadoutMessage> = carouselItems.map {
        object : ReadoutMessage(){
            override var body: String? = "${it.title}-${it.subtitle}"
            override var kind: String? = "other"
            override var prefix: String? =  CarouseItemPrefix
            override var persistentOptions: List<ReadoutOption>? =
                (it.persistentOptions as? List<QuickOption>)?.let{ options->
                    parseOptions(options, PersistentItemPrefix)
                }
            override var quickOptions: List<ReadoutOption>? = emptyList()
        }
    }.toList()

    override fun parsePersistent(element: ChatElement){
        (element as? CarouselChatElement)?.items?.let{
            // The item messages are stored as persistentOptions. A non-carousel element or null
            // items leaves the field unchanged.
            persistentOptions = createItems(it)
        }
    }

    fun setPrefixToItemsOptions(prefix: String?){
        // Does nothing while persistentOptions is null, and skips entries that are not
        // ReadoutMessage.
        this.persistentOptions?.forEach {
            (it as? ReadoutMessage)?.setPersistentPrefix(prefix)
        }
    }
}
