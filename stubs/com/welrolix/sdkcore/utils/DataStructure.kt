// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/** A result: data, or an error. */
open class DataStructure<T> @JvmOverloads constructor(val data: T? = null, val error: NRError? = null) {
    override fun toString(): String = "${javaClass.simpleName}(data=$data, error=$error)"
}
