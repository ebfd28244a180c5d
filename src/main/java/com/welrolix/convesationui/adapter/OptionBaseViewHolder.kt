/*
 * Shared icon logic for option rows: an icon is downloaded by URL, checked against the latest
 * bind, then set as the left compound drawable of a text view, with a caller-supplied default
 * drawable as fallback.
 */
package com.welrolix.convesationui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView

import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.Response

abstract class OptionBaseViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView){

    /** The icon URL of the latest bind; a download for an earlier one is dropped when it arrives. */
    private var boundIconUrl: String? = null

    /**
     * getDrawableFun gets the context and channelType and may return null, in which case nothing
     * is set; with a null iconUrl the default is applied at once, with no download.
     */
    protected fun applyOptionIcon(getDrawableFun: ((context: Context, channelId: Int) -> Drawable?)?=null, channelType: Int, iconUrl: String?, container: TextView){

        // Stored before the download starts so the callback can compare it; a rebind with the same
        // URL lets the earlier download through.
        boundIconUrl = iconUrl
        iconUrl?.run {
            DataManager.instance.downloadImage(HttpRequest(iconUrl, iconUrl, null, true)) { response: Response<Bitmap>? ->

                // the holder was bound to another option meanwhile
                if (boundIconUrl != iconUrl) return@downloadImage

                response?.data?.run {
                    setOptionIcon(BitmapDrawable(itemView.resources, this), container)
                    return@downloadImage
                }

                // An error only logs; control then falls to the default below, as it does for a
                // null response or one without data.
                response?.error?.run {
                    Log.e("Channeling", "image download error")
                }

                // falls back to the default drawable when no image was downloaded
                getDrawableFun?.run {
                    setOptionIcon(this(itemView.context, channelType), container)
                }
            }
        } ?: getDrawableFun?.run {
            setOptionIcon(this(itemView.context, channelType), container)
        }
    }

    private fun setOptionIcon(drawable: Drawable?, container: TextView){
        drawable?.run {
            // setCompoundDrawables draws with the drawable's own bounds, so a 30 by 30 size in
            // pixels is set first.
            setBounds(0, 0, 30.toPx(), 30.toPx())
            container.setCompoundDrawables(drawable, null, null, null)

            itemView.requestLayout()
        }
    }
}
