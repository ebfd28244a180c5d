/*
 * Keeps state of any type per key in an in-memory map that callers read, write, remove and clear.
 */
package com.welrolix.convesationui.structure.handlers

import android.util.Log

class StateStorage {

    private val storage: MutableMap<String, Any?> = mutableMapOf()

    /**
     * A missing or null entry with a non-null default stores that default, so later calls without
     * a default return it.
     */
    fun <T> get(key: String, default: T? = null): T? {
        var value = storage[key]
        if (value == null && default != null) {
            storage[key] = default
            value = default
        }
        return value as T?
    }
    fun remove(key: String) {
        storage.remove(key)
    }

    fun add(key: String, value: Any){
        Log.v("storage","storing $key, $value")
        storage[key] = value
    }

    fun clear() = storage.clear()
}
