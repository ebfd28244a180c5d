/*
 * Turns a list of stored chat elements into a result of any type; the nested Default returns the
 * same list unchanged.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.structure.elements.StorableChatElement

interface StorableElementParser<TYPE> {

    fun parse(elements: List<StorableChatElement>): TYPE

    class Default : StorableElementParser<List<StorableChatElement>> {
        override fun parse(elements: List<StorableChatElement>): List<StorableChatElement> = elements
    }
}
