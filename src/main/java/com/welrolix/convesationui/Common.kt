/*
 * Turns a chat-unavailability reason into branded message text, and turns numeric error codes into
 * string keys. The reason string is first converted to an UnavailableReason. That value is matched
 * to a branding key, and the caller-supplied lookup resolves the key, falling back to defaultMsg.
 */
package com.welrolix.convesationui

import com.integration.bold.boldchat.visitor.api.toUnavailableReason
import com.integration.core.UnavailableReason

fun getUnavailableMessage(reason: String?, defaultMsg: String, getBrandings: (brandingKey: String, fallback: String?) -> String): String {

    val brandingKey = when (toUnavailableReason(reason)) {
        UnavailableReason.NoConnection -> "api#generic#network_failed"
        UnavailableReason.OutsideHours -> "api#unavailable#unavailable_hours_operators"
        // A timed-out answer is shown with the same key as having no operators.
        UnavailableReason.NoOperators, UnavailableReason.answerTimeout -> "api#unavailable#no_operators"
        UnavailableReason.QueueFull -> "api#unavailable#unavailable_max_queue"
        UnavailableReason.VisitorBlocked -> "api#unavailable#unavailable_blocked"
        UnavailableReason.Unsecure -> "api#unsecure#message"
        else -> "api#unavailable#unavailable"
    }

    return getBrandings(brandingKey, defaultMsg)
}

/**
 * Any code other than these four gives back defaultVal.
 */
fun parseErrorCode(code: Int, defaultVal: String = ""): String = when (code) {
    -102 -> "invalid_chat_message"
    -100 -> "communication_with_server_error"
    -105 -> "disconnected_attempt_reconnection"
    503 -> "chat_start_error"
    else -> defaultVal
}
