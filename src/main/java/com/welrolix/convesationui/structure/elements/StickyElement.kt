/*
 * Marks an element as sticky and by default names one notification: clear_sticky_element.
 */
package com.welrolix.convesationui.structure.elements

interface StickyElement {
    fun getStickyNotifications(): List<String> {
        return listOf("clear_sticky_element")
    }
}
