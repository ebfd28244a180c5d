package com.welrolix.convesationui.structure.providers

import android.util.Log
import com.welrolix.convesationui.structure.components.TTSConfig
import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.getError
import com.welrolix.sdkcore.utils.toNRError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.MultipartRequest
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.network.read

/**
 * A top-level extension property cannot hold state per receiver, so this single lazy TTSConfig is
 * shared by every NRConfiguration instance.
 */
internal val NRConfiguration.ttsConfig: TTSConfig by lazy { TTSConfig() }

/**
 * Installs a connect routine on MultipartRequest that applies the timeouts, headers and body
 * itself and always returns a Response instead of throwing.
 */
private fun testOverrideMultipartConnect() {

    MultipartRequest.overrideConnect = {
        val multipartRequest = this

        Log.w("override", "overriding connect")

        try {
            var error: NRError? = null

            // When there is no connection, nothing is written and the Response carries a null
            // body.
            val connection = multipartRequest.connection?.apply {
                // The total timeout is split between connect and read, e.g. 10000 gives 3000 and
                // 7000; the fractions are truncated by toInt.
                connectTimeout = (multipartRequest.timeout * .3).toInt() // 30% of total
                readTimeout = (multipartRequest.timeout * .7).toInt() // 70% of total
                requestMethod = multipartRequest.method
                multipartRequest.headers?.forEach { header ->
                    setRequestProperty(header.key, header.value)
                }

                multipartRequest.write(this, multipartRequest.body)
                // The error is taken right after the write so the body is read only when writing
                // succeeded.
                error = getError()
            }

            Response(multipartRequest, if (error == null) connection?.let { read(it) } else null,
                multipartRequest.connection?.getError()
            )
        } catch (exception: Exception) {
            Response(
                multipartRequest,
                null,
                exception.toNRError()
            )
        } catch (error: OutOfMemoryError) {
            Response(
                multipartRequest,
                null,
                error.toNRError()
            )
        }
    }
}

/**
 * Same connect routine as the multipart one, installed on HttpRequest.
 */
private fun testOverrideRequestConnect() {

    HttpRequest.overrideConnect = {
        val request = this

        Log.w("override", "overriding connect")

        try {
            var error: NRError? = null

            val connection = request.connection?.apply {
                connectTimeout = (request.timeout * .3).toInt() // 30% of total
                readTimeout = (request.timeout * .7).toInt() // 70% of total
                requestMethod = request.method
                request.headers?.forEach { header ->
                    setRequestProperty(header.key, header.value)
                }

                request.write(this, request.body)
                error = getError()
            }

            Response(request, if (error == null) connection?.let { read(it) } else null, request.connection?.getError())
        } catch (exception: Exception) {
            Response(request, null, exception.toNRError())
        } catch (error: OutOfMemoryError) {
            Response(request, null, error.toNRError())
        }
    }
}
