// Stand-in for the maker's SDK (not available), written from the project's callers.
// Java reaches these as UtilityMethodsKt; the extension forms of the same names live in
// UtilityExtensions.kt, since each pair has one JVM signature.
package com.welrolix.sdkcore.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.lang.ref.Reference
import java.lang.ref.WeakReference

fun <T> weakRef(obj: T): WeakReference<T> = WeakReference(obj)

fun <T> get(ref: Reference<T>?): T? = ref?.get()

@Suppress("UNCHECKED_CAST")
fun <T> getAs(value: Any?): T? = value as? T

/** A loggable form of [text], cut to [maxLength] characters. */
@JvmOverloads
fun log(text: CharSequence?, maxLength: Int = 100): String = when {
    text == null -> "null"
    text.length <= maxLength -> text.toString()
    else -> "${text.subSequence(0, maxLength)}...(${text.length})"
}

fun hideKeyboard(context: Context?, view: View?) {
    if (context == null || view == null) return
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * The string resource named [name] ("R.string.x" or "x"), formatted with [formatArgs]; null when
 * there is no such resource or the format fails.
 */
fun getStringResource(context: Context?, name: String, vararg formatArgs: String): String? =
    context?.let { resourceId(it, name, "string") }?.let { id -> formatString(context, id, formatArgs) }

internal fun formatString(context: Context, id: Int, formatArgs: Array<out Any?>): String? = try {
    if (formatArgs.isEmpty()) context.getString(id) else context.getString(id, *formatArgs)
} catch (e: Exception) {
    null
}

/** The id of the resource named "R.<type>.<name>" or "<name>", or null when there is none. */
internal fun resourceId(context: Context, name: String?, type: String): Int? {
    val plainName = name?.trim()?.removePrefix("R.")?.removePrefix("$type.")?.takeIf { it.isNotEmpty() } ?: return null
    return context.resources.getIdentifier(plainName, type, context.packageName).takeIf { it != 0 }
}
