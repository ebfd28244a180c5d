// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils.network

import com.google.gson.Gson
import java.net.HttpURLConnection

/**
 * A request for [url]; answers are matched to it by [requestId]. A request with a [body] is a POST
 * unless [method] says otherwise. With [checkCache], DataManager may answer from its cache.
 * DataManager runs it (see DataManager for URLs served in process).
 */
open class HttpRequest @JvmOverloads constructor(
    val url: String,
    val requestId: String = url,
    var body: Any? = null,
    val checkCache: Boolean = false
) {
    var method: String = if (body == null) "GET" else "POST"
    var headers: Map<String, String>? = null
    /** The total time allowed, in milliseconds. */
    var timeout: Int = defaultTimeout
    /** The open connection while an http(s) request runs. */
    var connection: HttpURLConnection? = null

    /** Writes [body]: bytes as they are, a String as UTF-8 text, anything else as JSON. */
    open fun write(connection: HttpURLConnection, body: Any?) {
        if (body == null) return
        val bytes = when (body) {
            is ByteArray -> body
            is String -> body.toByteArray()
            else -> {
                if (connection.getRequestProperty("Content-Type") == null) connection.setRequestProperty("Content-Type", "application/json")
                Gson().toJson(body).toByteArray()
            }
        }
        connection.doOutput = true
        connection.outputStream.use { it.write(bytes) }
    }

    /** The answer of the test hook for this kind of request, or null when none is set. */
    internal open fun overriddenConnect(): Response<*>? = overrideConnect?.invoke(this)

    override fun toString(): String = "${javaClass.simpleName}($method $url, id=$requestId)"

    companion object {
        private var defaultTimeout = 15000

        /** The total time allowed to requests made from now on, in milliseconds. */
        @JvmStatic
        fun setDefaultTimeout(timeout: Number) {
            defaultTimeout = timeout.toInt()
        }

        /** When set, runs in place of the plain connect of every http(s) request. */
        @JvmStatic
        var overrideConnect: (HttpRequest.() -> Response<*>)? = null
    }
}

/** The body of the connection's answer, as text. */
fun read(connection: HttpURLConnection): String? =
    connection.inputStream?.use { it.readBytes().toString(Charsets.UTF_8) }
