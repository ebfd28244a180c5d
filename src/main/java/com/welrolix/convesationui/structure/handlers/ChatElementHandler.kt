/*
 * Turns chat statements into chat elements through ChatElementFactory and routes them to element
 * hooks. The statement overloads build an element and then call the matching element overload.
 * Those element overloads do nothing by default, so implementers override them to act.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.sdkcore.model.ChatStatement

interface ChatElementHandler {

    /**
     * Returns the created element so callers can refer to it after injecting it.
     */
    fun injectElement(statement: ChatStatement) : ChatElement {
        val element = ChatElementFactory.create(statement)
        injectElement(element)
        return element
    }

    fun injectElement(element: ChatElement) {}

    /**
     * Only outgoing statements get a status update; null and other statement types are silently
     * skipped.
     */
    fun updateStatus(statement: ChatStatement?, status: Int) {
        statement?.let {
            (it as? OutgoingStatement)?.let {out ->
                ChatElementFactory.create(out).let{
                    // Here the factory result is a ContentChatElement, so this calls the element
                    // overload below.
                    updateStatus(it, status)
                }
            }
        }
    }

    fun updateStatus(chatElement: ContentChatElement, status: Int) = Unit

    @Deprecated(message = "timestamp -> id")
    fun updateElement(timestamp: Long, chatElement: ChatElement? = null) = Unit

    fun updateElement(id: String, chatElement: ChatElement? = null) = Unit

    fun storeElement(element: ChatElement) {
    }
}
