// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/** Time helpers. */
object SystemUtil {
    private var lastTimestamp = 0L

    /** The current time in milliseconds. */
    @JvmStatic
    fun syncedCurrentTimeMillis(): Long = System.currentTimeMillis()

    /** The current time in milliseconds, made larger than every value it returned before. */
    @JvmStatic
    @Synchronized
    fun generateTimestamp(): Long {
        lastTimestamp = maxOf(syncedCurrentTimeMillis(), lastTimestamp + 1)
        return lastTimestamp
    }
}
