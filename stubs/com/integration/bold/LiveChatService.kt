// Stand-in for the maker's live-chat service, written from the project's callers: it runs in process.
// Api keys, settings, branding texts, departments, forms and the upload size limit come from
// live_chat_service.json beside this file (read from the class path); the agent is played through Operator.
package com.integration.bold

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.integration.bold.boldchat.core.PostChatData
import com.integration.bold.boldchat.core.PreChatData
import com.integration.bold.boldchat.core.UnavailabilityData
import com.integration.bold.boldchat.visitor.api.ChatAvailabilityListener
import com.integration.bold.boldchat.visitor.api.DepartmentsResponse
import com.integration.bold.boldchat.visitor.api.EndedReason
import com.integration.bold.boldchat.visitor.api.Form
import com.integration.bold.boldchat.visitor.api.FormField
import com.integration.bold.boldchat.visitor.api.FormFieldOption
import com.integration.bold.boldchat.visitor.api.FormFieldType
import com.integration.bold.boldchat.visitor.api.PreChat
import com.integration.bold.boldchat.visitor.api.UnavailableReason
import com.integration.core.Chatter
import com.integration.core.Department
import com.integration.core.FileUploadInfo
import com.integration.core.FormResults
import com.integration.core.LiveSession
import com.welrolix.sdkcore.utils.NRError

/**
 * Keeps the in-process live-chat state. ServiceData, FormSpec, FieldSpec and OptionSpec are filled
 * by Gson from the JSON data file on the first read of data, and LiveChatService keeps the open
 * chats in one list under its own monitor. A chat is Created by a first start, which brings the
 * pre-chat form built from the file. A second start or a submitted PreChat makes it Queued, and
 * from there it becomes Accepted or Ended; when the service is offline, the chat gets
 * chatUnavailable instead. Closing a chat drops it from the list, and updateQueue then renumbers
 * the queued chats that remain: with A, B and C waiting at 0, 1 and 2, accepting A moves B to 0
 * and C to 1. Callbacks are posted to the main looper through the client's deliver rather than
 * called in place.
 */
internal class ServiceData {
    var apiKeys: List<String>? = null
    var uploadSizeLimit: Long? = null
    var settings: Map<String, Boolean>? = null
    var branding: Map<String, String>? = null
    var departments: List<Department>? = null
    var forms: Map<String, FormSpec>? = null
}

/** A form in the data file; texts are branding keys. */
internal class FormSpec {
    var intro: String? = null
    var submit: String? = null
    var trackPrefix: String? = null
    var fields: List<FieldSpec>? = null
}

internal class FieldSpec {
    var key: String? = null
    var type: String? = null
    var labelKey: String? = null
    var errorKey: String? = null
    var required = false
    var multiLine = false
    /** The options are the service's departments, with their availability. */
    var departments = false
    var options: List<OptionSpec>? = null
    var defaultValue: String? = null
}

internal class OptionSpec {
    var name: String? = null
    var value: String? = null
}

internal object LiveChatService {

    enum class State { Created, Queued, Accepted, Ended }

    class Chat(val client: BoldChat, val id: Long, val visitorId: String) {
        var state = State.Created
        var operator: Chatter? = null
        var queuePosition = -1
        var visitorTyping = false
        val visitorMessages = mutableListOf<String>()
        val files = mutableListOf<FileUploadInfo>()
        val isActive get() = state == State.Queued || state == State.Accepted
    }

    val data: ServiceData by lazy {
        val stream = LiveChatService::class.java.getResourceAsStream("live_chat_service.json")
            ?: throw IllegalStateException("live_chat_service.json is not on the class path")
        stream.reader().use { Gson().fromJson(it, ServiceData::class.java) }
    }

    private val main by lazy { Handler(Looper.getMainLooper()) }

    @Volatile
    var online = true
    /** Open chats, oldest first. */
    val chats = mutableListOf<Chat>()
    /** The chat the agent accepted last, while it is open. */
    var operatorChat: Chat? = null
    val submittedForms = mutableListOf<Form>()
    private var lastId = 0L

    fun onMain(block: () -> Unit) {
        main.post(block)
    }

    fun accepts(apiKey: String) = data.apiKeys.orEmpty().contains(apiKey)

    fun nextId() = synchronized(this) { ++lastId }

    @Synchronized
    fun start(client: BoldChat) {
        val chat = client.chat
        when (chat?.state) {
            null, State.Ended -> create(client)
            State.Created -> begin(chat)
            else -> {}
        }
    }

    private fun create(client: BoldChat) {
        val info = client.sessionInfo()
        val knownVisitor = LiveSession.getVisitorId(info)
        val chat = Chat(client, nextId(), knownVisitor ?: "visitor-$lastId")
        client.chat = chat
        LiveSession.setChatId(info, chat.id)
        if (knownVisitor == null) {
            LiveSession.setVisitorId(info, chat.visitorId)
            client.deliver { visitorInfoUpdated() }
        }
        if (!online) return unavailable(chat, UnavailableReason.NoOperators)
        chats += chat
        val preChat = if (LiveSession.isSkipPrechat(info)) null else formData("PreChatForm") { form, intro, submit, texts ->
            (form as? PreChat)?.let { PreChatData(it, intro, submit, texts) }
        }
        client.deliver { chatCreated(preChat) }
    }

    /** The chat goes in the queue. */
    private fun begin(chat: Chat) {
        if (!online) return unavailable(chat, UnavailableReason.NoOperators)
        chat.state = State.Queued
        chat.client.deliver { chatStarted() }
        updateQueue()
    }

    /** Tells each waiting chat how many chats are ahead of it, when that changed. */
    fun updateQueue() {
        chats.filter { it.state == State.Queued }.forEachIndexed { position, chat ->
            if (chat.queuePosition != position) {
                chat.queuePosition = position
                chat.client.deliver { queuePositionUpdate(position, true) }
            }
        }
    }

    fun unavailable(chat: Chat, reason: UnavailableReason) {
        close(chat)
        val unavailability = formData("UnavailabilityForm") { form, intro, submit, texts ->
            UnavailabilityData(reason, form, intro, submit, texts)
        }
        chat.client.deliver { chatUnavailable(unavailability) }
    }

    fun close(chat: Chat) {
        chat.state = State.Ended
        chats.remove(chat)
        if (operatorChat === chat) operatorChat = null
        updateQueue()
    }

    fun postChatData(reason: EndedReason, withForm: Boolean) = formData("PostChatForm") { form, intro, submit, texts ->
        PostChatData(reason, form?.takeIf { withForm }, intro, submit, texts)
    }

    @Synchronized
    fun end(client: BoldChat) {
        val chat = client.chat?.takeIf { it.state != State.Ended } ?: return
        val accepted = chat.state == State.Accepted
        close(chat)
        val postChat = postChatData(EndedReason.Visitor, accepted)
        client.deliver { chatEnded(postChat) }
    }

    @Synchronized
    fun destruct(client: BoldChat) {
        client.chat?.takeIf { it.state != State.Ended }?.let { close(it) }
    }

    @Synchronized
    fun post(client: BoldChat, text: String): Long? {
        val chat = client.chat?.takeIf { it.isActive } ?: return null
        val id = nextId()
        chat.visitorMessages += text
        client.deliver { messageReceived(id.toString(), text, System.currentTimeMillis(), chat.visitorId) }
        return id
    }

    /** A submitted pre-chat form puts its chat in the queue; other forms get formSubmissionResult. */
    @Synchronized
    fun submit(client: BoldChat, form: Form) {
        submittedForms += form
        if (form is PreChat) {
            client.chat?.takeIf { it.state == State.Created }?.let { begin(it) }
        } else {
            client.deliver { formSubmissionResult(FormResults(form.formType)) }
        }
    }

    @Synchronized
    fun visitorTyping(client: BoldChat, isTyping: Boolean) {
        client.chat?.visitorTyping = isTyping
    }

    /** The open chat of the session [info], or null. */
    @Synchronized
    fun activeChat(info: VisitorInfo): Chat? =
        LiveSession.getChatId(info)?.let { id -> chats.firstOrNull { it.id == id && it.isActive } }

    /** The chat receives an uploaded file; false when it has closed meanwhile. */
    @Synchronized
    fun receiveFile(chat: Chat, info: FileUploadInfo): Boolean = chat.isActive.also { if (it) chat.files += info }

    fun checkAvailability(apiKey: String, departmentId: Long, listener: ChatAvailabilityListener) {
        val known = accepts(apiKey)
        val department = departmentId <= 0 || data.departments.orEmpty().any { it.id == departmentId }
        val isOnline = online
        onMain {
            when {
                !known -> listener.onChatAvailabilityFailed(401, "Unknown api key")
                !department -> listener.onChatAvailabilityFailed(404, "Unknown department $departmentId")
                !isOnline -> listener.onChatUnavailable(UnavailableReason.NoOperators)
                else -> listener.onChatAvailable()
            }
        }
    }

    /** The departments an agent is available for: all of them while the agent is online. */
    fun availableDepartments(apiKey: String, listener: DepartmentsResponse) {
        val known = accepts(apiKey)
        val departments = if (online) data.departments.orEmpty() else emptyList()
        onMain {
            if (known) listener.onResponse(departments) else listener.onError(NRError("401", "Unknown api key"))
        }
    }

    private fun <D> formData(type: String, make: (Form?, String?, String?, Map<String, String>) -> D): D {
        val spec = data.forms?.get(type)
        return make(spec?.let { form(type, it) }, branding(spec?.intro), branding(spec?.submit), data.branding.orEmpty())
    }

    private fun form(type: String, spec: FormSpec): Form {
        val fields = spec.fields.orEmpty().map { field(it) }
        return if (type == "PreChatForm") PreChat(fields, spec.trackPrefix) else Form(type, fields, spec.trackPrefix)
    }

    private fun field(spec: FieldSpec): FormField {
        val options = if (spec.departments) {
            val status = branding(if (online) "api#prechat#department_online" else "api#prechat#department_offline")
            data.departments.orEmpty().map { FormFieldOption(it.name, it.id.toString(), online, status) }
        } else {
            spec.options.orEmpty().map { FormFieldOption(it.name, it.value) }
        }
        return FormField(
            key = spec.key ?: "",
            type = FormFieldType.valueOf(spec.type ?: "Text"),
            label = branding(spec.labelKey),
            labelBrandingKey = spec.labelKey ?: "",
            errorBrandingKey = spec.errorKey ?: "",
            isRequired = spec.required,
            isMultiLine = spec.multiLine,
            isDepartmentStatusVisible = spec.departments,
            options = options,
            defaultOption = options.firstOrNull { it.value == spec.defaultValue }
        )
    }

    private fun branding(key: String?): String? = key?.let { data.branding?.get(it) }
}
