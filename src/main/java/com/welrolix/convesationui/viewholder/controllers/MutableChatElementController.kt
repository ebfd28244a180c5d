/*
 * Adds replaceable conversation settings and a nullable event listener to the chat element
 * controller contract.
 */
package com.welrolix.convesationui.viewholder.controllers

import com.welrolix.convesationui.structure.ChatEventListener
import com.welrolix.nanoengine.model.configuration.ConversationSettings

interface MutableChatElementController : ChatElementController {

    fun updateConversationSettings(conversationSettings: ConversationSettings)

    val chatEventListener: ChatEventListener?
}
