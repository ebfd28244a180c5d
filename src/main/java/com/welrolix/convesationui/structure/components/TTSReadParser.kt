/*
 * Parses incoming data into a readout message and either reads it directly or first passes it
 * through the readAlter lambda. Each parse cancels any pending alter job and clears lastId, so
 * only the newest request can deliver text. invokeAlter starts a coroutine that calls the lambda
 * and then waits alterWaitTimeout. Either a matching alter callback or the timeout delivers the
 * text. Both clear lastId, so whichever comes second is ignored.
 */
package com.welrolix.convesationui.structure.components

import android.util.Log
import com.welrolix.accessibility.voice.engines.textToSpeech.AsyncParser
import com.welrolix.convesationui.bot.ReadoutMessage
import com.welrolix.sdkcore.model.Parser
import com.welrolix.sdkcore.utils.SystemUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TTSReadParser: AsyncParser {

    var parser: Parser<Any, ReadoutMessage>? = null

    var readAlter: ((ReadRequest, (ReadRequest?)->Unit) -> Unit)? = null
    private var alterWaitTimeout: Long = TTSCmp.AlterWaitTimeout
    private var readoutJob: Job = Job()
    private var lastId: String = ""

    override fun parse(data: Any, callback: (String) -> Unit) {

        parser?.parse(data)?.run {
            Log.v("ttsCmp", "parse: readAlter = $readAlter, parsedText = $this")
            cancelJob()
            // When there is no readAlter or the message reports isEmpty(), the text is read
            // directly through toReadout.
            readAlter?.takeIf { !isEmpty() }?.let { invokeAlter(callback, it) }
                ?: callback(this.toReadout())
        }
    }

    // Passes the message to the alter provider; if its callback doesn't arrive
    // within alterWaitTimeout, the original text is read instead.
    private fun ReadoutMessage.invokeAlter(callback: (String) -> Unit,
                                           alterLambda: (ReadRequest, (ReadRequest?) -> Unit) -> Unit) {

        // This timestamp string tags the request, and responses carrying any other id are ignored.
        lastId = SystemUtil.syncedCurrentTimeMillis().toString()
        Log.d("ttsCmp", "parse:launch: invoking alter provider with ReadRequest id = $lastId")

        readoutJob = GlobalScope.launch(Dispatchers.IO) {

            val readRequest = ReadRequest(this@invokeAlter, lastId)

            alterLambda(readRequest) { readReq ->
                Log.d("ttsCmp", "alter callback received with id ${readReq?.readReqId}, " +
                        "lastId = $lastId, " +
                        "readoutJob is active = ${readoutJob.isActive}")

                // Null responses and ids that no longer equal lastId are dropped, because a newer
                // parse, a cancel or the timeout has cleared or replaced lastId.
                readReq?.takeIf { isSame(lastId, it.readReqId) }
                    ?.let { response ->
                        Log.d("ttsCmp", "alter callback received canceling timeout job")
                        cancelJob()
                        // A null readoutResult falls back to the unaltered text.
                        callback(response.readoutResult ?: toReadout())
                    }
            }

            delay(alterWaitTimeout)
            Log.d("ttsCmp", "callback wasn't called, reading text as is")
            // This is true only if nothing has cleared lastId since this request. Clearing it here
            // makes a late alter callback fail its id check.
            if (isSame(lastId, readRequest.readReqId)) {
                lastId = ""
                callback(this@invokeAlter.toReadout())
            }
        }
    }

    private fun cancelJob() {
        readoutJob.cancel()
        lastId = ""
    }

    fun cancel() {
        cancelJob()
    }

    /**
     * A blank current id never matches, so a cleared lastId rejects every response.
     */
    private fun isSame(current: String, id: String?): Boolean = current.isNotBlank() and (current == id)
}
