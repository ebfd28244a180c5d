// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

import java.net.HttpURLConnection

/** The error of this connection's answer (a status of 400 or more), or null when it succeeded. */
fun HttpURLConnection.getError(): NRError? {
    val code = responseCode
    if (code < HttpURLConnection.HTTP_BAD_REQUEST) return null
    return NRError("http_error", code.toString(), url.toString()).apply {
        description = errorStream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: responseMessage
    }
}

fun Throwable.toNRError(): NRError =
    NRError("general_error", message ?: javaClass.simpleName, this).apply { description = toString() }
