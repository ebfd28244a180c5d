// Stand-in for the maker's live-chat client (com.integration.core events), written from the project's
// callers. Each event carries the fixed type name that the project's handlers switch on.
package com.integration.core

import com.integration.bold.boldchat.visitor.api.Form
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.Notification

/** A chat state change ("created", "started", "accepted", "ending", "ended", "Unavailable", ...). */
open class StateEvent @JvmOverloads constructor(
    val state: String,
    var scope: StatementScope? = null,
    data: Any? = null
) : Event("state", data) {

    /** For Java callers that hand a plain value (a Boolean, a Context) as the data. */
    constructor(state: String, data: Any?) : this(state, null, data)

    /** A submitted form travels as the data of an "accepted" state. */
    constructor(state: String, chatForm: Form?) : this(state, null, chatForm)
}

/** The visitor's place in the queue: [position] chats are ahead of it, 0 is the head. */
class InQueueEvent(var position: Int, val enableCancel: Boolean, scope: StatementScope) :
    StateEvent("in_queue", scope, null) {
    var positionBranded: String? = null
    var cancelWaitBranded: String? = null
}

/** Sent to the host when a live chat could not be had. */
class UnavailableEvent(
    val isFollowedByForm: Boolean,
    val reason: String?,
    scope: StatementScope,
    val message: String?
) : StateEvent("unavailable", scope, reason)

class MessageEvent @JvmOverloads constructor(val message: ChatStatement, postEvent: (() -> Unit)? = null) :
    Event("message", message, postEvent)

class ErrorEvent : Event {
    val code: String
    var message: String?

    @JvmOverloads
    constructor(error: NRError, postEvent: (() -> Unit)? = null) : super("error", error, postEvent) {
        code = error.errorCode
        message = error.reason
    }

    @JvmOverloads
    constructor(code: String, message: String? = null, data: Any? = null) : super("error", data) {
        this.code = code
        this.message = message
    }
}

/** The delivery status of a statement: 1 delivered, -1 failed. */
class StatusEvent private constructor(
    val id: String?,
    val timestamp: Long,
    val status: Int,
    val statement: ChatStatement
) : Event("statement_status", statement) {
    constructor(timestamp: Long, status: Int, statement: ChatStatement) : this(null, timestamp, status, statement)
    constructor(id: String, status: Int, statement: ChatStatement) : this(id, statement.timestamp, status, statement)
}

/** "operator_typing" with a Boolean, or "operator_changed" with the new [Chatter]. */
class OperatorEvent(val action: String, val scope: StatementScope?, data: Any?) : Event("operator", data) {
    val operator: Chatter?
        get() = data as? Chatter
}

/** A user action; one with no scope of its own (an upload request, a typing state) is [StatementScope.UnknownScope]. */
open class UserEvent @JvmOverloads constructor(
    val action: String,
    data: Any? = null,
    val scope: StatementScope? = StatementScope.UnknownScope
) : Event("user_action", data)

/** A user action on a shown statement (an option picked, a link clicked, an article opened). */
class IncomingElementEvent @JvmOverloads constructor(
    val statement: ChatStatement,
    action: String,
    data: Any? = null
) : UserEvent(action, data, statement.scope)

class UploadEvent private constructor(
    val desc: String,
    val fileUploadInfo: FileUploadInfo?,
    val progress: Int,
    val results: UploadResult?
) : Event("upload") {
    /** Progress (0..100) of the upload of [uploadInfo]. */
    constructor(progress: Int, uploadInfo: FileUploadInfo) : this("progress", uploadInfo, progress, null)
}

class TrackingEvent @JvmOverloads constructor(val track: String, data: Any? = null) : Event("track", data)

/** A request to the host app; [callback] takes its answer. */
open class ActionRequestEvent<T, R> @JvmOverloads constructor(
    val action: String,
    val details: T,
    val callback: ((R) -> Unit)? = null
) : Event("actionRequest", details)

/** The (updated) account, for the host app. */
class AccountEvent(val account: Any) : Event("data", account)

class NotificationEvent(val notification: Notification) : Event("notification", notification)

/** The service's answer to a submitted form. */
class SubmissionResultsEvent(val submissionType: String, val results: FormResults) : Event("data", results) {

    object SubmissionType {
        const val PreChat = "prechatSubmission"
        const val PostChat = "postchatSubmission"
        const val Unavailability = "unavailabilitySubmission"

        @JvmStatic
        fun fromFormType(formType: String): String = when (formType) {
            "PreChatForm" -> PreChat
            "PostChatForm" -> PostChat
            "UnavailabilityForm" -> Unavailability
            else -> formType
        }
    }
}
