// Stand-in for the maker's live-chat client (async messaging core), written from the project's callers.
package com.integration.async.core

import com.integration.core.Chatter
import java.util.UUID

/** Live-chat callbacks that a chat UI takes. */
interface LiveChatListener {
    fun chatStarted()
    fun operatorChanged(chatter: Chatter)
}

/** The async-messaging user. */
class UserInfo @JvmOverloads constructor(val userId: String = generateDefaultUserId()) {
    companion object {
        @JvmStatic
        fun generateDefaultUserId(): String = UUID.randomUUID().toString()
    }
}

/** The connection details of an async-messaging session. */
class AsyncDetails(val apiKey: String, val applicationId: String?, val userInfo: UserInfo?) {
    var language: String? = null
    var ackTimeout: Long = 0L
    var senderId: String? = null
    var lastReceivedId: String? = null
    var shouldStartNewChat: Boolean = true
    var domainPostfix: String = ""
}
