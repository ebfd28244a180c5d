// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/** Provides an output for an input, later, through a [Completion]. Implemented by the host app. */
interface AsyncDataProvider<IN, OUT> {
    fun provide(input: IN, completion: Completion<OUT>)
}
