/*
 * CarouselItemHolder casts its itemView to this interface to set the fetched image, the default
 * image on a matching error, margins, and to clear it.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.Bitmap
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes

import com.welrolix.convesationui.R

interface CarouselItemViewContainer {

    fun setImage(bitmap: Bitmap?) { /*empty impl*/ }
    fun setDefaultImage(@DrawableRes @ColorRes resourceId: Int? = R.drawable.placeholder) { /*empty impl*/ }
    /**
     * The only member without a default body, so every implementer must define it.
     */
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)
    fun clear() { /*empty impl*/ }
}
