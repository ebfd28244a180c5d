/*
 * Checks a content URI's reported size and, if it passes, runs an upload on a background coroutine
 * that reports through a callback. uploadUri queries the URI via the content resolver,
 * validateFile reads the size from the cursor's first row, and the display name is read from that
 * row before the cursor closes. upload runs in GlobalScope on the IO dispatcher, waits, then
 * passes a success UploadResult to the callback; a rejected file gets one carrying an NRError.
 */
package com.welrolix.convesationui.structure.handlers

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.NRError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A null URI or a collected context makes uploadUri return without ever calling the callback.
 */
class UploadHandler(private val context: WeakReference<Context>?) {

    fun uploadUri(result: Uri?, uploadCompletion: ((UploadResult) -> Unit)?) {
        result?.let { uri ->
            context?.get()?.let { context ->
                context.contentResolver?.query(uri, null, null, null, null, null)?.use { cursor ->
                    // validate file size
                    if (validateFile(cursor)) {
                        // The name is read now: use {} closes the cursor when this block returns,
                        // before the upload runs.
                        val name: String? = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        GlobalScope.launch(Dispatchers.IO) {
                            upload(uri, name, uploadCompletion)
                        }
                    } else uploadCompletion?.invoke(
                            UploadResult(null,
                                    NRError("general_error", "${context.getString(R.string.file_size_validation_reason)} - ${cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))}", "file_validation_error")))
                }
            }
        }

    }

    @SuppressLint("Recycle")
    private fun validateFile(cursor: Cursor): Boolean {
        var returnSize: String? = null
        if (cursor.moveToFirst()) {
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (!cursor.isNull(sizeIndex))
                returnSize = cursor.getString(sizeIndex)

            Log.i("FileUpload", "Size: $returnSize")
        }
        return try {
            // Size is compared in whole mebibytes by integer division, so 27,262,975 bytes gives
            // 25 and passes while 27,262,976 gives 26 and fails; a missing, null or non-numeric
            // size is rejected.
            returnSize?.let { it.toLong() / (1024 * 1024) <= 25 } ?: false
        } catch (nfe: NumberFormatException) {
            false
        }
    }

    suspend fun upload(uri: Uri, displayName: String?, uploadCompletion: ((UploadResult) -> Unit)?) {
        Log.d("Uploader", "starting to upload $uri ...")
        delay(1000)
        // Without a display name, the name falls back to the URI string.
        val name = displayName ?: uri.toString()
        // Success reaches the callback on the main dispatcher, whereas a validation failure calls
        // it synchronously on the caller's thread.
        withContext(Dispatchers.Main) {
            Log.d("Uploader", "uploaded 50%")
            delay(1000)
            Log.d("Uploader", "upload completed for $uri")
            uploadCompletion?.invoke(UploadResult("Uploaded file: $name"))
        }
    }

}
