// Stand-in for the agent's side of the maker's live-chat service, written for this project: a run or a
// test plays the agent through these calls; nothing answers a visitor by itself.
package com.integration.bold

import com.integration.bold.boldchat.visitor.api.EndedReason
import com.integration.bold.boldchat.visitor.api.Form
import com.integration.bold.boldchat.visitor.api.PersonType
import com.integration.bold.boldchat.visitor.api.UnavailableReason
import com.integration.core.Chatter
import com.integration.core.FileUploadInfo

/**
 * The agent. accept() takes the chat at the head of the queue; type(), say() and end() act on the chat
 * accepted last. goOffline() makes waiting and new chats unavailable (they get the unavailability form).
 */
object Operator {
    private val service = LiveChatService

    val isOnline: Boolean
        get() = service.online

    fun goOnline() {
        service.online = true
    }

    fun goOffline() = synchronized(service) {
        service.online = false
        service.chats.filter { it.state != LiveChatService.State.Accepted }
            .forEach { service.unavailable(it, UnavailableReason.NoOperators) }
    }

    /** Chats waiting in the queue. */
    val waitingChats: Int
        get() = synchronized(service) { service.chats.count { it.state == LiveChatService.State.Queued } }

    /** Accepts the chat at the head of the queue; false when none waits. */
    fun accept(name: String, avatar: String? = null): Boolean = synchronized(service) {
        val chat = service.chats.firstOrNull { it.state == LiveChatService.State.Queued } ?: return false
        val chatter = Chatter(name, avatar, PersonType.Operator.name)
        chat.state = LiveChatService.State.Accepted
        chat.operator = chatter
        service.operatorChat = chat
        chat.client.deliver { chatAccepted(System.currentTimeMillis(), chatter) }
        service.updateQueue()
        true
    }

    fun type(isTyping: Boolean): Boolean = synchronized(service) {
        val chat = service.operatorChat ?: return false
        chat.client.deliver { operatorTyping(isTyping) }
        true
    }

    fun say(text: String): Boolean = synchronized(service) {
        val chat = service.operatorChat ?: return false
        val id = service.nextId().toString()
        val sender = chat.operator?.name ?: ""
        chat.client.deliver { messageArrived(id, text, System.currentTimeMillis(), sender) }
        true
    }

    /** Ends the chat; the visitor gets the post-chat form. */
    fun end(): Boolean = synchronized(service) {
        val chat = service.operatorChat ?: return false
        service.close(chat)
        val postChat = service.postChatData(EndedReason.Operator, true)
        chat.client.deliver { chatEnded(postChat) }
        true
    }

    /** The visitor's messages in the agent's chat (the bot transcript among them). */
    val visitorMessages: List<String>
        get() = synchronized(service) { service.operatorChat?.visitorMessages?.toList().orEmpty() }

    val visitorTyping: Boolean
        get() = service.operatorChat?.visitorTyping == true

    /** Files uploaded into the agent's chat. */
    val receivedFiles: List<FileUploadInfo>
        get() = synchronized(service) { service.operatorChat?.files?.toList().orEmpty() }

    /** Every form visitors submitted, oldest first. */
    val submittedForms: List<Form>
        get() = synchronized(service) { service.submittedForms.toList() }

    /** Closes every chat without telling its client, forgets the forms and comes online. */
    fun reset() = synchronized(service) {
        service.chats.toList().forEach { it.state = LiveChatService.State.Ended }
        service.chats.clear()
        service.operatorChat = null
        service.submittedForms.clear()
        service.online = true
    }
}
