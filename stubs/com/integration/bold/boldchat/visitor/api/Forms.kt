// Stand-in for the maker's live-chat client (visitor API: forms, reasons, listeners), written from the
// project's callers.
package com.integration.bold.boldchat.visitor.api

import com.integration.core.Department
import com.welrolix.sdkcore.utils.NRError

/** A chat form; [formType] is "PreChatForm", "PostChatForm" or "UnavailabilityForm". */
open class Form(val formType: String, val formFields: List<FormField>, val trackPrefix: String? = null) {
    fun getFormField(key: String): FormField? = formFields.firstOrNull { it.key == key }
}

class PreChat(formFields: List<FormField>, trackPrefix: String? = null) : Form("PreChatForm", formFields, trackPrefix)

class FormField(
    val key: String,
    val type: FormFieldType,
    var label: String? = null,
    val labelBrandingKey: String = "",
    val errorBrandingKey: String = "",
    val isRequired: Boolean = false,
    val isMultiLine: Boolean = false,
    val isDepartmentStatusVisible: Boolean = false,
    val options: List<FormFieldOption> = emptyList(),
    val defaultOption: FormFieldOption? = null
) {
    var value: String? = defaultOption?.value
    var validationError: String? = null
}

data class FormFieldOption(
    val name: String?,
    val value: String?,
    val isAvailable: Boolean = true,
    val availableLabel: String? = null
)

enum class FormFieldType { Text, Email, Phone, Select, Radio, Rating }

enum class PersonType { Operator, Visitor }

/** Exactly these: the project switches on them without an else. */
enum class EndedReason { App, Visitor, Operator, Disconnected, Unknown }

enum class UnavailableReason {
    NoConnection, OutsideHours, NoOperators, answerTimeout, QueueFull, VisitorBlocked, Unsecure, Error, Unknown;

    companion object {
        /** The reason whose name matches [reason], in any letter case. */
        @JvmStatic
        fun getUnavailableReason(reason: String): UnavailableReason? = entries.firstOrNull { it.name.equals(reason, true) }
    }
}

fun toUnavailableReason(reason: String?): UnavailableReason? = reason?.let { UnavailableReason.getUnavailableReason(it) }

interface ChatAvailabilityListener {
    fun onChatAvailable()
    fun onChatUnavailable(unavailableReason: UnavailableReason)
    fun onChatAvailabilityFailed(failType: Int, message: String?)
}

interface DepartmentsResponse {
    fun onResponse(response: List<Department>)
    fun onError(error: NRError)
}
