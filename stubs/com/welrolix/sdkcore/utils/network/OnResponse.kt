// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils.network

import com.welrolix.sdkcore.utils.NRError

/** A result callback: the result, or an error. */
interface OnResponse<T> {
    fun onResponse(response: T)

    fun onError(error: NRError)
}
