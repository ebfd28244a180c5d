/*
 * Caches suggestion lists per phrase in a ConcurrentHashMap, and storing the same phrase again
 * replaces its list.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable
import java.util.concurrent.ConcurrentHashMap

class SuggestionsStorage: Storage {

    private val map = ConcurrentHashMap<String, List<Spannable>>()
    /**
     * clear and get lock on this object, while store and isEmpty rely on the map's own
     * concurrency.
     */
    private val syncAid = Any()

    override fun store(phrase: String, suggestions: List<Spannable>) {
        map[phrase] = suggestions
    }

    override fun clear() {
        synchronized(syncAid) { map.clear() }
    }

    override fun get(phrase: String): List<Spannable>?{
        synchronized(syncAid) { return map[phrase]
        }
    }

    override fun isEmpty(): Boolean {
        return map.size == 0
    }

}
