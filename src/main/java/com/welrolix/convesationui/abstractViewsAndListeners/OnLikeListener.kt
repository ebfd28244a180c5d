/*
 * Callback through which a like bar reports itself and the chosen like or dislike.
 */
package com.welrolix.convesationui.abstractViewsAndListeners

interface OnLikeListener {
    fun onLikeClicked(likeView: NRCustomLikeView, isLike: Boolean)
}
