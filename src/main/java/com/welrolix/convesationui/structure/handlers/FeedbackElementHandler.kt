/*
 * Adds removal of elements matching a predicate to the element handler; the default body does
 * nothing.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.convesationui.structure.elements.ChatElement

interface FeedbackElementHandler: ChatElementHandler {

    fun removeElements(predicate: (ChatElement) -> Boolean){ }
}
