// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

/** Turns a T into an R, or null when it can't. */
interface Parser<T, R> {
    fun parse(data: T): R?
}
