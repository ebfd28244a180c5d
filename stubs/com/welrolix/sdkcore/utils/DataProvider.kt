// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/** Provides a value for a key. */
interface DataProvider<K, V> {
    fun provide(id: K): V
}
