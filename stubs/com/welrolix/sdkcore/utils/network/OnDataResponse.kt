// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils.network

import com.welrolix.sdkcore.utils.NRError
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** The callback of a data request: [getType] is the type the body is parsed into. */
interface OnDataResponse<T> {
    fun getType(): Type

    fun onResponse(response: Response<T>)

    fun onError(error: NRError)

    /** A callback whose type is the type argument its subclass gives, e.g. Defaults<Bitmap>(). */
    open class Defaults<T> : OnDataResponse<T> {
        override fun getType(): Type =
            (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: Any::class.java

        override fun onResponse(response: Response<T>) {}

        override fun onError(error: NRError) {}
    }
}
