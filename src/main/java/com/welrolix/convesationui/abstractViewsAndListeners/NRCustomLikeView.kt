/*
 * Base for like/dislike bars. The listener is only stored here, and every button and state
 * behaviour comes from the subclass.
 */
package com.welrolix.convesationui.abstractViewsAndListeners

import android.content.Context
import android.widget.FrameLayout

/**
 * The like/dislike bar of the article screen. Subclasses inflate their layout into it and report
 * a choice to [mListener].
 */
abstract class NRCustomLikeView(context: Context) : FrameLayout(context) {

    /**
     * JvmField exposes mListener to Java subclasses as a plain protected field, with no getter or
     * setter.
     */
    @JvmField
    protected var mListener: OnLikeListener? = null

    fun setListener(listener: OnLikeListener?) {
        mListener = listener
    }

    abstract fun updateLikeButton(isLike: Boolean)

    abstract fun resetLikeView()

    abstract fun getLikeSelection(): Boolean

    abstract fun shouldOpenDialog(): Boolean

    abstract fun feedbackSubmitted()
}
