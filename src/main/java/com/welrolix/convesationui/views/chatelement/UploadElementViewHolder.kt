/*
 * Builds the bubble text for an upload element: an optional file-type icon, the file name and its
 * size in megabytes, with the whole text linked to the file path when there is one. Elements that
 * are not uploads, and uploads without info, fall back to the parent holder's text.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.URLSpan
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.ContentChatElement

class UploadElementViewHolder(adapter: BubbleContentAdapter): BubbleContentHolder(adapter) {

    private val adapter: BubbleContentAdapter =  adapter

    override fun prepareTextContent(data: ContentChatElement): Spanned {
        // Prepare the upload content of the bubble.
        val element = data as? UploadChatElement ?: return super.prepareTextContent(data)

        /*The upload data as the icon and file's details - not markup*/
        element.uploadInfo?.let {uploadInfo ->
            var iconPlace = ""

            // The icon and its placeholder are added only when a view context exists; otherwise
            // iconPlace stays empty and the text starts with a bare line break.
            val iconImg: Drawable? = viewContext?.let { context ->
                val fileIconDr = parseFileImage(context, uploadInfo.type)
                fileIconDr.setBounds(0, 0, fileIconDr.intrinsicWidth, fileIconDr.intrinsicHeight)
                iconPlace = "<icon>"
                fileIconDr
            }
            // Divides by 1024 * 1024 and keeps two decimals, so 3145728 bytes gives "3.00"; the
            // decimal separator follows the default locale.
            val sizeMb = String.format("%.2f", uploadInfo.size.toFloat() / 1048576)

            val content = SpannableString("$iconPlace\n${uploadInfo.name}\n($sizeMb${"MB"})")

            iconImg?.let {
                val iconSpan = ImageSpan(it, ImageSpan.ALIGN_BASELINE)
                // The placeholder opens the text, so this finds index 0 and the image replaces
                // exactly those characters.
                val iconCharPlace = content.indexOf(iconPlace)

                if (iconCharPlace > -1) {
                    content.setSpan(iconSpan, iconCharPlace, iconCharPlace + iconPlace.length, 0)
                }

            }

            // The link spans the full text, so a tap anywhere in the bubble opens the path.
            uploadInfo.filePath?.let {
                content.setSpan(URLSpan(it), 0 , content.length, 0)
            }
            return content

        } ?: return super.prepareTextContent(data)
    }

    /**
     * Types other than the three listed get the default icon; the `!!` throws if the drawable
     * cannot be loaded.
     */
    private fun parseFileImage(context: Context, fileType: String): Drawable {
        // Provides the file icon per its type.
        val iconRes = when (fileType) {
            "ARCHIVE" ->  R.drawable.archive_ico
            "PICTURE" -> R.drawable.picture_ico
            "EXCEL" -> R.drawable.excel_ico
            else -> R.drawable.default_ico
        }

        return ContextCompat.getDrawable(context, iconRes)!!
    }

}
