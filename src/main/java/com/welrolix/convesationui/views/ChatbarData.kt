/*
 * Holds chat bar content. merge lets partial updates add to this object without clearing fields
 * that are already set.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable

class ChatbarData {
    var agentText: String? = null
    var agentImageUrl: String? = null
    var agentDrawable: Drawable? = null
    var endChatText: String? = null
    var onEndChat: (()-> Unit)? = null

    /**
     * Copies only the non-null fields of data, so a null there never clears a value here. Merging
     * an empty ChatbarData changes nothing.
     */
    fun merge(data: ChatbarData) {
        data.agentDrawable?.run { agentDrawable = this }
        data.agentImageUrl?.run { agentImageUrl = this }
        data.agentText?.run { agentText = this }
        data.endChatText?.run { endChatText = this }
        data.onEndChat?.run { onEndChat = this }
    }
}
