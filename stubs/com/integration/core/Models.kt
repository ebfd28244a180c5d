// Stand-in for the maker's live-chat client (com.integration.core models), written from the project's
// callers.
package com.integration.core

import com.welrolix.sdkcore.utils.NRError

/** One name for the unavailable reasons; the enum lives in bold.boldchat.visitor.api. */
typealias UnavailableReason = com.integration.bold.boldchat.visitor.api.UnavailableReason

/** A chat participant; for the agent [role] is PersonType.Operator.name. */
class Chatter(val name: String?, val avatar: String?, val role: String?) {
    override fun toString() = "Chatter(name=$name, role=$role)"
}

class Department(val id: Long, val name: String) {
    override fun toString() = "Department($id, $name)"
}

/** A file to upload: [filePath] is read, [size] is in bytes, [type] is "ARCHIVE", "EXCEL", "PICTURE" or "DEFAULT". */
class FileUploadInfo {
    var name: String? = null
    var type: String = "DEFAULT"
    var size: Int = 0
    var filePath: String? = null

    override fun toString() = "FileUploadInfo(name=$name, type=$type, size=$size)"
}

/** The answer to a submitted form: [data] is the form type ("PreChatForm", "PostChatForm", "UnavailabilityForm"). */
class FormResults(val data: Any?)

/** The end of an upload: [data] is the FileUploadInfo; [error] tells why it failed (reason "413", "Canceled", ...). */
class UploadResult @JvmOverloads constructor(val data: Any?, val error: NRError? = null)
