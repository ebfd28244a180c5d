// Stand-in for the maker's SDK (not available), written from the project's callers.
// Extension forms of helpers whose top-level forms (same JVM signatures) are in UtilityMethods.kt
// and Utils.kt.
package com.welrolix.sdkcore.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.view.View
import java.lang.ref.WeakReference

fun <T> T.weakRef(): WeakReference<T> = WeakReference(this)

fun Context.hideKeyboard(view: View) = hideKeyboard(this, view)

fun Context.getStringResource(name: String, vararg formatArgs: String): String? =
    resourceId(this, name, "string")?.let { formatString(this, it, formatArgs) }

fun Context.getStringResource(resId: Int, vararg formatArgs: String?): String? =
    resId.takeIf { it != 0 }?.let { formatString(this, it, formatArgs) }

/** This many dp, in pixels. */
fun Int.toPx(): Int = Math.round(this * Resources.getSystem().displayMetrics.density)

/** This many pixels, in dp. */
val Int.dp: Int
    get() = Math.round(this / Resources.getSystem().displayMetrics.density)

fun Context.isPortraitMode(): Boolean = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

/** Shows the view when [visible], else hides it (GONE). */
fun View.visibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Runs [block] with this value on the main thread: now when already there, else posted. */
fun <T> T.runMain(block: (T) -> Unit) {
    val value = this
    if (Looper.myLooper() == Looper.getMainLooper()) block(value)
    else Handler(Looper.getMainLooper()).post { block(value) }
}
