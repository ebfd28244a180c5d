/*
 * Adapts a StatementResponse to Article by reading the response's fields on every access. The
 * channel list is held separately and defaults to null.
 */
package com.welrolix.convesationui.fragments

import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse

internal class ChanneledResponse(private val articleResponse: StatementResponse,
                                 private var channelsList: ChannelsList? = null): Article {

    override val title: String?
        get() = articleResponse.statement

    override val body: String?
        get() = articleResponse.text

    override val channels: ChannelsList?
        get() = channelsList

    /**
     * Converted with toLong on each read rather than stored, so the id always follows the wrapped
     * response.
     */
    override val id: Long
        get() = articleResponse.articleId.toLong()

    override val isFeedbackEnabled: Boolean?
        get() = articleResponse.feedbackEnabled


}
