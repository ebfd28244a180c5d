// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils.network

import java.io.File
import java.net.HttpURLConnection
import java.util.UUID

/** A multipart/form-data POST: each entry of the body map is a part, a File value a file part. */
open class MultipartRequest @JvmOverloads constructor(
    url: String,
    requestId: String = url,
    parts: Map<String, Any?> = emptyMap()
) : HttpRequest(url, requestId, parts) {

    private val boundary = "----" + UUID.randomUUID().toString()

    init {
        method = "POST"
        headers = mapOf("Content-Type" to "multipart/form-data; boundary=$boundary")
    }

    override fun write(connection: HttpURLConnection, body: Any?) {
        val parts = body as? Map<*, *> ?: return super.write(connection, body)
        connection.doOutput = true
        connection.outputStream.use { out ->
            parts.forEach { (name, value) ->
                out.write("--$boundary\r\n".toByteArray())
                if (value is File) {
                    out.write("Content-Disposition: form-data; name=\"$name\"; filename=\"${value.name}\"\r\n".toByteArray())
                    out.write("Content-Type: application/octet-stream\r\n\r\n".toByteArray())
                    value.inputStream().use { it.copyTo(out) }
                } else {
                    out.write("Content-Disposition: form-data; name=\"$name\"\r\n\r\n$value".toByteArray())
                }
                out.write("\r\n".toByteArray())
            }
            out.write("--$boundary--\r\n".toByteArray())
        }
    }

    override fun overriddenConnect(): Response<*>? = overrideConnect?.invoke(this)

    companion object {
        /** When set, runs in place of the plain connect of every multipart request. */
        @JvmStatic
        var overrideConnect: (MultipartRequest.() -> Response<*>)? = null
    }
}
