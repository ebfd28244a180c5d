/*
 * Keeps chat elements in memory in a concurrent map keyed by string id, and locks on that map for
 * every read and write. Storing twice under one id overwrites the earlier element, and update is
 * the same operation as store. getRange copies the values into a list and slices it by position,
 * so the order follows the map's iteration, not insertion.
 */
package com.welrolix.convesationui.structure.controller

import android.util.Log
import com.welrolix.convesationui.structure.elements.StorableChatElement
import java.util.concurrent.ConcurrentHashMap

class MapElementStorage: ElementStorage<String, StorableChatElement> {

    private val map = ConcurrentHashMap<String, StorableChatElement>()

    override fun store(id: String, element: StorableChatElement) {

        Log.d("ChatRecorder","MapElementStorage: store()")
        synchronized(map){
            map[id] = element
        }
    }

    override fun update(id: String, element: StorableChatElement) {
        Log.d("ChatRecorder","MapElementStorage: update()")
        // Updating an id that is not stored yet simply adds it, because no existence check is
        // made.
        store(id, element)
    }

    override fun get(id: String): StorableChatElement? {
        Log.d("ChatRecorder","MapElementStorage: get()")
        return synchronized(map){
            map[id]}
    }

    override fun getRange(start: Int, end: Int): List<StorableChatElement> {
        Log.d("ChatRecorder","MapElementStorage: getRange(): start=$start, end=$end")
        // Copying the values inside the lock gives a fixed snapshot to slice, even if other
        // threads keep storing.
        return synchronized(map){
            val elements = map.values.toList()
            // a negative end means up to the last element
            val endIdx = if(end >= 0) end else elements.size
            // An invalid range returns the whole list rather than failing: with 5 elements,
            // start=1 and end=-1 gives indices 1..4, while start=3 and end=2, or end=10, returns
            // all 5.
            if(start <= endIdx && elements.size >= endIdx && start >=0)
                elements.subList(start, endIdx) else elements
        }
    }

    override fun remove(id: String) {
        Log.d("ChatRecorder","MapElementStorage: remove()")
        synchronized(map){
            map.remove(id)
        }
    }

    override fun clear() {
        synchronized(map){
            map.clear()
        }
    }
}
