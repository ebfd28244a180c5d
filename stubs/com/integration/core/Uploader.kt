// Stand-in for the maker's live-chat client (file uploads), written from the project's callers. It reads
// the file for real into the in-process service's chat and reports its progress.
package com.integration.core

import com.integration.bold.LiveChatService
import com.integration.bold.VisitorInfo
import com.welrolix.sdkcore.utils.NRError
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Uploads run on their own threads. onProgress gets 0 first, then each new percentage up to 100;
 * completion gets the FileUploadInfo, with an error whose reason is "413" (over the service's size
 * limit), "Canceled" (stop()), "404" (no such file) or "409" (no open chat).
 */
open class Uploader {

    private class Upload {
        @Volatile
        var canceled = false
    }

    private val uploads = CopyOnWriteArrayList<Upload>()

    fun upload(
        uploadInfo: FileUploadInfo,
        sessionInfo: VisitorInfo,
        onProgress: (Int) -> Unit,
        completion: ((UploadResult) -> Unit)?
    ) {
        val upload = Upload()
        uploads += upload
        thread(name = "live-chat-upload", isDaemon = true) {
            val failure = try {
                send(uploadInfo, sessionInfo, upload, onProgress)
            } catch (ex: IOException) {
                ex.message ?: "io_error"
            } finally {
                uploads -= upload
            }
            completion?.invoke(UploadResult(uploadInfo, failure?.let { NRError("upload_error", it, uploadInfo.filePath) }))
        }
    }

    /** The reason the upload failed, or null when the file reached the chat. */
    private fun send(info: FileUploadInfo, session: VisitorInfo, upload: Upload, onProgress: (Int) -> Unit): String? {
        onProgress(0)
        val file = info.filePath?.let { File(it) }?.takeIf { it.isFile } ?: return "404"
        val length = file.length()
        info.size = length.toInt()
        if (info.name == null) info.name = file.name
        if (length > (LiveChatService.data.uploadSizeLimit ?: Long.MAX_VALUE)) return "413"
        val chat = LiveChatService.activeChat(session) ?: return "409"

        var sent = 0L
        var reported = 0
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                if (upload.canceled) return "Canceled"
                val count = input.read(buffer)
                if (count < 0) break
                sent += count
                val percent = (sent * 100 / length).toInt()
                if (percent > reported) {
                    reported = percent
                    onProgress(percent)
                }
            }
        }
        if (reported < 100) onProgress(100)
        if (upload.canceled) return "Canceled"
        return if (LiveChatService.receiveFile(chat, info)) null else "409"
    }

    /** Cancels every running upload. */
    fun stop() {
        uploads.forEach { it.canceled = true }
    }

    fun activeUploads(): Int = uploads.size
}
