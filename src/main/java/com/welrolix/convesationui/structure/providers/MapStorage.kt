/*
 * Caches suggestion lists per phrase in a ConcurrentHashMap; clear and get also lock on syncAid,
 * while store and isEmpty rely only on the map's own thread safety.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable
import java.util.concurrent.ConcurrentHashMap

class MapStorage: Storage {
    private val map : ConcurrentHashMap<String, List<Spannable>> = ConcurrentHashMap()

    override fun store(phrase: String, suggestions: List<Spannable>) {
        map[phrase] = suggestions
    }

    override fun clear() {
        synchronized(syncAid){ map.clear() }
    }
    override fun get(phrase: String): List<Spannable>? {
        synchronized(syncAid){
            return map[phrase]
        }
    }
    override fun isEmpty(): Boolean {
        return map.size == 0
    }

    /**
     * Lock object shared by clear and get.
     */
    private val syncAid = Any()
}
