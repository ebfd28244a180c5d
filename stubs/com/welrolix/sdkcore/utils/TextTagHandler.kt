// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spanned
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest

/** Renders HTML text to Spanned. */
object TextTagHandler {

    /** Broadcast on the [NotificationBus] when an image of an HTML text has loaded. */
    private const val ImageLoadedAction = "welrolix.action.ImageLoaded"

    @JvmStatic
    fun getSpannedHtml(html: String?): Spanned? = html?.let { fromHtml(it, null) }

    /**
     * Renders [html] with its images: one already loaded is shown, any other shows [placeholder]
     * while it loads, and its loading is announced on the bus so that the text is drawn again.
     */
    @JvmStatic
    fun getSpannedHtmlWithImages(html: String?, context: Context?, placeholder: Drawable?): Spanned? =
        html?.let { fromHtml(it, Html.ImageGetter { source -> imageFor(source, context, placeholder) }) }

    private fun imageFor(source: String?, context: Context?, placeholder: Drawable?): Drawable? {
        if (source.isNullOrEmpty()) return placeholder?.withBounds()
        val cached = DataManager.getInstance().cachedImage(source)
        if (cached != null) return BitmapDrawable(context?.resources, cached).withBounds()
        DataManager.getInstance().downloadImage(HttpRequest(source, source, checkCache = true)) { response ->
            if (response?.data is Bitmap) NotificationBus.notifySync(context, ImageLoadedAction)
        }
        return placeholder?.withBounds()
    }

    private fun Drawable.withBounds(): Drawable = apply {
        setBounds(0, 0, intrinsicWidth.coerceAtLeast(1), intrinsicHeight.coerceAtLeast(1))
    }

    @Suppress("DEPRECATION")
    private fun fromHtml(html: String, imageGetter: Html.ImageGetter?): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
        else Html.fromHtml(html, imageGetter, null)
}
