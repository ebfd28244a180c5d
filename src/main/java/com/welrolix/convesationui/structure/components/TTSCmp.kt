/*
 * Adapts a TTSController into a chat component and delegates its members to the engine. Keyed
 * update pairs carry commands and settings, and one of them installs a TTSReadParser as the
 * parser. As the service listener, it reports engine start as readout_start and reports end or
 * error as readout_end on the notice dispatcher. Its Notifiable stops reading when a stop or
 * chat-end notification arrives.
 */
package com.welrolix.convesationui.structure.components

import android.util.Log
import com.welrolix.accessibility.voice.engines.textToSpeech.TTSController
import com.welrolix.accessibility.voice.engines.textToSpeech.TTSServiceListener
import com.welrolix.convesationui.bot.ReadoutMessage
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.sdkcore.model.Parser
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification
import java.util.Locale

private const val TAG = "TTSCmp"

internal open class TTSCmp(private val ttsEngine: TTSController): ChatComponent<Pair<String, Any?>>, TTSController by ttsEngine, TTSServiceListener {

    private val readParser = TTSReadParser()
    var config: TTSConfig? = null
        set(value) {
            field = value
            // A null config or a null toTTSConfig leaves the current engine settings unchanged.
            field?.toTTSConfig?.let {
                speechRate = it.speechRate
                pitch = it.pitch
                language = it.language
                volume = it.volume
            }
        }

    /**
     * Null, the default, clears the read parser's hook.
     */
    fun setReadAlter(alter: ((ReadRequest, (ReadRequest?) -> Unit) -> Unit)? = null) {
        readParser.readAlter = alter
    }

    @Suppress("UNCHECKED_CAST")
    override fun update(data: Pair<String, Any?>) {

        // Unknown keys change nothing. The language payload must be a Locale and Rate, Volume and
        // Pitch must be a Float, or the cast throws.
        when(data.first) {
            TTSStopKey -> stop()
            TTSActiveKey -> isActive = InputMethod.Voice.sameAs(data.second)
            TTSParser -> {
                // The supplied parser is wrapped by readParser, which then becomes the parser.
                readParser.parser = data.second as Parser<Any, ReadoutMessage>
                parser = readParser
            }
            "language" -> language = data.second as Locale
            "Rate" -> speechRate = data.second as Float
            "Volume" -> volume = data.second as Float
            "Pitch" -> pitch = data.second as Float
        }

        // Runs for every key, so engine callbacks reach this component after any update.
        serviceListener = this
    }

    override fun clear() {
        stop()
        ttsEngine.clear()
        config?.onPropChanged(null)
        // Unregistering before the dispatcher is nulled stops any further readout notifications.
        noticeDispatcher?.unregister(notifiable)
        noticeDispatcher = null
    }

    override fun pause() {
        super.pause()
        stop()
    }
    override fun onStart() {
        Log.d(TAG, "Got read onStart event passing ReadoutStart notification")
        noticeDispatcher?.notify(Notification("readout_start"))
    }

    /**
     * Finished, interrupted and failed reads all emit readout_end.
     */
    override fun onEnd(hasFinished: Boolean) {
        Log.d(TAG, "Got read onEnd event, did finish = $hasFinished, passing ReadoutEnd notification")
        noticeDispatcher?.notify(Notification("readout_end"))
    }

    override fun onError(error: NRError) {
        Log.e(TAG, "Got read onError event, $error\npassing ReadoutEnd notification")
        noticeDispatcher?.notify(Notification("readout_end"))
    }

    override fun getNotifier(): Notifiable? = notifiable

    override var noticeDispatcher: DispatchContinuation?  = null

    /**
     * Created at construction, so getNotifier always returns this same instance.
     */
    private val notifiable = object: Notifiable {
        override fun notifications(): ArrayList<String> = arrayListOf("readout_stop_request", "on_chat_end", "voice_stop_request")
        override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {
            Log.v(TAG, "onNotify: ${notification.notification}")
            when(notification.notification) {
                "readout_stop_request", "on_chat_end", "voice_stop_request" -> {
                    readParser.cancel()
                    ttsEngine.isActive = false
                }
                else -> {}
            }
        }
    }

    companion object {
        const val TTSActiveKey = "Active"
        const val TTSStopKey = "Stop"
        const val TTSParser = "parser"

        const val AlterWaitTimeout: Long = 20000
    }
}
