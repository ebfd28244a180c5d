// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/** The error value: a code, an optional reason and description, and the data it is about. */
open class NRError @JvmOverloads constructor(
    var errorCode: String,
    var reason: String? = null,
    var data: Any? = null
) {
    var description: String? = null

    override fun toString(): String =
        "NRError(errorCode=$errorCode, reason=$reason, description=$description, data=$data)"

    companion object {
        @JvmStatic
        fun emptyError(): NRError = NRError("empty_error")
    }
}
