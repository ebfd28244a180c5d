// Stand-in for the maker's live-chat client (form data handed with the chat callbacks), written from
// the project's callers.
package com.integration.bold.boldchat.core

import com.integration.bold.boldchat.visitor.api.EndedReason
import com.integration.bold.boldchat.visitor.api.Form
import com.integration.bold.boldchat.visitor.api.FormField
import com.integration.bold.boldchat.visitor.api.PreChat
import com.integration.bold.boldchat.visitor.api.UnavailableReason
import com.welrolix.sdkcore.model.EventParams

/** A form to show, with its texts; [strings] are the service's branding texts by key. */
open class FormData(
    val formType: String?,
    val chatForm: Form?,
    val introMessage: String? = null,
    val submitButton: String? = null,
    val strings: Map<String, String> = emptyMap()
) {
    /** The form's fields: the same objects as chatForm's, so values set on them are submitted. */
    val fields: List<FormField>?
        get() = chatForm?.formFields

    fun getString(key: String): String? = strings[key]
}

class PreChatData(
    chatForm: PreChat?,
    introMessage: String? = null,
    submitButton: String? = null,
    strings: Map<String, String> = emptyMap()
) : FormData("PreChatForm", chatForm, introMessage, submitButton, strings) {

    val preChat: PreChat?
        get() = chatForm as? PreChat

    /** The form's branding keys with their texts, one a line. */
    fun logFormBrandings(): CharSequence? = fields?.joinToString("\n") { field ->
        "${field.labelBrandingKey}: ${strings[field.labelBrandingKey] ?: field.label}"
    }
}

class PostChatData @JvmOverloads constructor(
    val endedReason: EndedReason?,
    chatForm: Form? = null,
    introMessage: String? = null,
    submitButton: String? = null,
    strings: Map<String, String> = emptyMap()
) : FormData("PostChatForm", chatForm, introMessage, submitButton, strings)

class UnavailabilityData @JvmOverloads constructor(
    val unavailableReason: UnavailableReason?,
    chatForm: Form? = null,
    introMessage: String? = null,
    submitButton: String? = null,
    strings: Map<String, String> = emptyMap()
) : FormData("UnavailabilityForm", chatForm, introMessage, submitButton, strings)

/** Tracking parameters of a live-chat event. */
class BoldEventParams(val eventName: String) : EventParams() {
    private var count: String? = null
    val fieldNumber: String?
        get() = count

    fun setFieldNumber(count: String) {
        this.count = count
    }
}
