/*
 * Contract for starting a file upload whose outcome is reported to an UploadListener.
 */
package com.welrolix.convesationui

interface UploadProvider {

    fun uploadFile(listener: UploadListener)
}
