/*
 * Storage contract for ChatRecorderImpl; each default does nothing, get returns null and getRange
 * returns an empty list.
 */
package com.welrolix.convesationui.structure.controller

interface ElementStorage<ID, ELEMENT> {

    fun store(id: ID, element: ELEMENT) {}
    fun update(id: ID, element: ELEMENT) {}

    fun get(id: ID): ELEMENT? = null
    fun getRange(start: Int = 0, end: Int = -1): List<ELEMENT> = listOf()
    fun remove(id: ID) {}
    fun clear() {}
}
