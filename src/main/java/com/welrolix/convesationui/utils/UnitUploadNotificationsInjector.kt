/*
 * Simulates six concurrent file uploads in a chat view. Each upload waits a random delay, then
 * sends the chat delegate a start notification, progress notifications every 500 ms and an end
 * notification, and finally injects an upload chat element. All coroutines run on the main
 * dispatcher under the injector's own job.
 */
package com.welrolix.convesationui.utils

import android.content.Context
import android.util.Log
import com.integration.core.FileUploadInfo
import com.welrolix.convesationui.structure.ProgressNotification
import com.welrolix.convesationui.structure.UploadNotification
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import com.welrolix.convesationui.structure.handlers.ChatDelegate
import com.welrolix.convesationui.views.chatelement.UploadChatStatement
import com.welrolix.sdkcore.model.StatementScope
import kotlin.coroutines.CoroutineContext
import kotlin.random.Random
import kotlin.reflect.KMutableProperty
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay

class UnitUploadNotificationsInjector: CoroutineScope {
    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    suspend fun injectUploadNotifications(context: Context, chatDelegate: ChatDelegate){
        // The range is inclusive, so indices 0 through 5 produce six uploads.
        val uploads = (0..5).map { index ->
            UploadData(FileUploadInfo().apply {
                name = "injector_test_$index"
                type = listOf("ARCHIVE", "EXCEL", "PICTURE", "DEFAULT").random()
                try{
                    // sets the "size" member, if present and mutable
                    val property = this::class.members.firstOrNull { it.name == "size" } as? KMutableProperty<*>
                    // Size is index times 1024 squared; for example, index 3 gives 3145728.
                    property?.setter?.call(this, index * 1024 * 1024)
                }catch (e:Exception){}
            })
        }.toList()

        val deferred = uploads.map { uploadData ->
            async(coroutineContext) {
                injectUpload(uploadData, chatDelegate)
            }
        }
        // Suspends rather than blocks: the uploads run on the main thread this is called from.
        deferred.awaitAll()
        Log.i("notificationTest","done jobs")

    }

    private suspend fun injectUpload(uploadData: UploadData,
                                     chatDelegate: ChatDelegate) {
        delay(uploadData.uploadDelay)
        chatDelegate.notify(UploadNotification("upload_start", uploadData.uploadInfo))
        // Progress is integer percent of elapsed time. For uploadTime 5200 the steps are 0, 500, …
        // 5000, giving 0 … 96, so 100 appears only when uploadTime is a multiple of 500.
        for (progressTime in 0..uploadData.uploadTime step 500 ) {
            chatDelegate.notify(ProgressNotification(uploadData.uploadInfo, progressTime * 100/uploadData.uploadTime))
            delay(500)
        }
        chatDelegate.notify(UploadNotification("upload_end", uploadData.uploadInfo))
        chatDelegate.injectElement(ChatElementFactory.create(UploadChatStatement(
            uploadData.uploadInfo,StatementScope.UnknownScope)))

    }

    inner class UploadData(val uploadInfo: FileUploadInfo){
        /**
         * uploadTime is in 5000..19999 and is never zero, so the division in the progress loop is
         * safe; uploadDelay is in 0..4999.
         */
        var uploadTime:Int = Random.nextInt(5000,20000)
        var uploadDelay:Long = Random.nextLong(0,5000)
    }
}
