package com.welrolix.convesationui.views.chatelement

import com.integration.core.FileUploadInfo
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.LocalChatElement

class UploadChatElement(uploadStatement: UploadChatStatement) : LocalChatElement(ChatElement.UploadElement, uploadStatement) {

    init {
        status = 1
    }

    /**
     * Returns null when the statement is not an UploadChatStatement; setting then has no effect.
     */
    var uploadInfo: FileUploadInfo?
    //  Provides the upload file info of the statement.
        get() = (chatStatement as? UploadChatStatement)?.uploadInfo
        set(value) {
            // Updates the upload info of the statement, ignoring null values.
            value?.let { (chatStatement as? UploadChatStatement)?.uploadInfo = it }
        }

}
