/*
 * Read-only article contract: a numeric id plus an optional title, body, channel list and feedback
 * flag.
 */
package com.welrolix.convesationui.fragments

import com.welrolix.nanoengine.model.ChannelsList

interface Article {

    val id: Long

    val title: String?

    val body: String?
    val channels: ChannelsList?
    val isFeedbackEnabled: Boolean?
}
