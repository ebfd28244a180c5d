/*
 * Date-stamp element built from a timestamp; it reports itself as not removable.
 */
package com.welrolix.convesationui.structure.elements

class DatestampHeader(timestamp : Long, content : String = ""):
        ChatElement(ChatElement.DatestampElement, content, timestamp) {

    override val isRemovable: Boolean
        get() = false

}
