// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.google.gson.Gson
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.getError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.toNRError
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Runs requests and parses their bodies into the type the callback asks for: a Bitmap, a String,
 * or a class read from JSON with Gson. Answers always reach the callback on the main thread.
 *
 * A URL is read for real: http(s) through HttpURLConnection, content: and android.resource: through
 * the app's ContentResolver, file: and plain paths from the file system. A URL whose scheme has a
 * handler registered with [registerHandler] is answered in process by that handler instead.
 */
class DataManager private constructor() {

    private val executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "DataManager").apply { isDaemon = true } }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val cache = LruCache<String, Any>(64)
    private val gson = Gson()

    fun <T> fetchData(request: HttpRequest, callback: OnDataResponse<T>) {
        val type = callback.getType()
        val cacheKey = request.url + "|" + type.typeName
        if (request.checkCache) cache.get(cacheKey)?.let { cached ->
            @Suppress("UNCHECKED_CAST")
            return deliver(Response(request, cached as T, null), callback)
        }
        val run = Runnable {
            val response: Response<T> = try {
                val raw = execute(request)
                val error = raw.error
                if (error != null) Response<T>(request, null, error)
                else Response(request, parse<T>(raw.data, type), null)
            } catch (e: Exception) {
                Response<T>(request, null, e.toNRError())
            } catch (e: OutOfMemoryError) {
                Response<T>(request, null, e.toNRError())
            }
            if (request.checkCache) response.data?.let { cache.put(cacheKey, it) }
            deliver(response, callback)
        }
        // A request served in process runs at once; one that does I/O runs on a worker thread.
        if (handlerFor(request) != null) run.run() else executor.execute(run)
    }

    fun downloadImage(request: HttpRequest, callback: (Response<Bitmap>?) -> Unit) {
        fetchData(request, object : OnDataResponse<Bitmap> {
            override fun getType(): Type = Bitmap::class.java
            override fun onResponse(response: Response<Bitmap>) = callback(response)
            override fun onError(error: NRError) = callback(Response(request, null, error))
        })
    }

    /** The image already loaded for [url], if it is in the cache. */
    internal fun cachedImage(url: String): Bitmap? = cache.get(url + "|" + Bitmap::class.java.typeName) as? Bitmap

    private fun <T> deliver(response: Response<T>, callback: OnDataResponse<T>) {
        mainHandler.post {
            val error = response.error
            if (error != null) {
                if (error.data == null || error.data is Throwable) error.data = response.request.requestId
                callback.onError(error)
            } else callback.onResponse(response)
        }
    }

    /** The raw answer: bytes read from a URL, or what an in-process handler gave. */
    private fun execute(request: HttpRequest): Response<Any?> {
        handlerFor(request)?.let { handler ->
            return when (val answer = handler(request)) {
                is NRError -> Response(request, null, answer)
                is Response<*> -> Response(request, answer.data, answer.error)
                else -> Response(request, answer, null)
            }
        }
        val uri = Uri.parse(request.url)
        return when (uri.scheme?.lowercase(Locale.ROOT)) {
            "http", "https" -> connect(request)
            "content", "android.resource" -> {
                val resolver = applicationContext()?.contentResolver
                    ?: return Response(request, null, NRError("request_error", "no_context", request.requestId))
                Response(request, resolver.openInputStream(uri)?.use { it.readBytes() }, null)
            }
            null -> Response(request, File(request.url).readBytes(), null)
            else -> Response(request, URL(request.url).openStream().use { it.readBytes() }, null)
        }
    }

    private fun connect(request: HttpRequest): Response<Any?> {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        request.connection = connection
        try {
            request.overriddenConnect()?.let { return Response(request, it.data, it.error) }
            connection.apply {
                connectTimeout = (request.timeout * .3).toInt()
                readTimeout = (request.timeout * .7).toInt()
                requestMethod = request.method
                request.headers?.forEach { (key, value) -> setRequestProperty(key, value) }
                request.write(this, request.body)
            }
            val error = connection.getError()
            return Response(request, if (error == null) connection.inputStream.use { it.readBytes() } else null, error)
        } finally {
            connection.disconnect()
            request.connection = null
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> parse(raw: Any?, type: Type): T? {
        if (raw == null) return null
        val rawClass = (type as? Class<*>) ?: ((type as? ParameterizedType)?.rawType as? Class<*>)
        return when {
            rawClass != null && type is Class<*> && rawClass.isInstance(raw) -> raw
            rawClass == Bitmap::class.java -> {
                val bytes = if (raw is ByteArray) raw else raw.toString().toByteArray()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw IllegalArgumentException("not an image")
            }
            rawClass == String::class.java -> if (raw is ByteArray) raw.toString(Charsets.UTF_8) else raw.toString()
            else -> {
                val json = when (raw) {
                    is ByteArray -> raw.toString(Charsets.UTF_8)
                    is String -> raw
                    else -> gson.toJson(raw)
                }
                gson.fromJson<Any>(json, type)
            }
        } as T?
    }

    private fun handlerFor(request: HttpRequest): ((HttpRequest) -> Any?)? =
        Uri.parse(request.url).scheme?.let { handlers[it.lowercase(Locale.ROOT)] }

    /** The running application, which DataManager needs to read content: URLs. */
    private fun applicationContext(): Context? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
    } catch (e: Exception) {
        null
    }

    companion object {
        private val handlers = ConcurrentHashMap<String, (HttpRequest) -> Any?>()

        @get:JvmName("sharedInstance")
        val instance: DataManager by lazy { DataManager() }

        @JvmStatic
        fun getInstance(): DataManager = instance

        /**
         * Serves the URLs of [scheme] (e.g. "nanoengine" for "nanoengine:..." URLs) in process: the
         * handler gets the request and returns its body (JSON text, bytes, a Bitmap or an object
         * of the type the callback asks for), an NRError, or a Response; a throw becomes an error.
         */
        @JvmStatic
        fun registerHandler(scheme: String, handler: (HttpRequest) -> Any?) {
            handlers[scheme.removeSuffix(":").lowercase(Locale.ROOT)] = handler
        }

        @JvmStatic
        fun unregisterHandler(scheme: String) {
            handlers.remove(scheme.removeSuffix(":").lowercase(Locale.ROOT))
        }
    }
}
