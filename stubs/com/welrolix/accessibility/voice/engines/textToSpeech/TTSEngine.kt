// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.accessibility.voice.engines.textToSpeech

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.runMain
import java.util.Locale

/**
 * A [TTSController] over Android's TextToSpeech. What read() gets is turned into text by the
 * parser (its text as is when there is none) and queued for speaking while the engine is active;
 * deactivating stops the current reading. The listener hears on the main thread.
 */
class TTSEngine(context: Context?) : TTSController {

    private var ready = false
    private val pending = ArrayList<String>()
    private var utterances = 0

    private val tts: TextToSpeech? = context?.let { ctx ->
        // Posted, so that it runs after the engine is built even when the status comes at once.
        TextToSpeech(ctx.applicationContext) { status -> Handler(Looper.getMainLooper()).post { onInit(status) } }
    }

    override var speechRate: Float = 1f
        set(value) {
            field = value
            tts?.setSpeechRate(value)
        }

    override var pitch: Float = 1f
        set(value) {
            field = value
            tts?.setPitch(value)
        }

    override var language: Locale = Locale.getDefault()
        set(value) {
            field = value
            if (ready) tts?.language = value
        }

    override var volume: Float = 1f

    override var isActive: Boolean = false
        set(value) {
            field = value
            if (!value) stop()
        }

    override var parser: AsyncParser? = null

    override var serviceListener: TTSServiceListener? = null
        set(value) {
            val changed = value !== field
            field = value
            if (changed && ready) value?.onReady()
        }

    init {
        tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) = runMain(this) { serviceListener?.onStart() }

            override fun onDone(utteranceId: String?) = runMain(this) { serviceListener?.onEnd(true) }

            override fun onStop(utteranceId: String?, interrupted: Boolean) = runMain(this) { serviceListener?.onEnd(false) }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) = onError(utteranceId, TextToSpeech.ERROR)

            override fun onError(utteranceId: String?, errorCode: Int) = runMain(this) {
                serviceListener?.onError(NRError("TTS_ERROR", "tts_error_$errorCode", utteranceId))
            }
        })
    }

    private fun onInit(status: Int) {
        if (status != TextToSpeech.SUCCESS || tts == null) {
            serviceListener?.onError(NRError("TTS_ERROR", "tts_init_error_$status"))
            return
        }
        ready = true
        tts.setSpeechRate(speechRate)
        tts.setPitch(pitch)
        tts.language = language
        serviceListener?.onReady()
        ArrayList(pending).also { pending.clear() }.forEach { speak(it) }
    }

    override fun read(data: Any) {
        if (!isActive) return
        parser?.parse(data) { text -> runMain(text) { speak(it) } } ?: (data as? CharSequence)?.let { speak(it.toString()) }
    }

    private fun speak(text: String) {
        if (!isActive || text.isBlank() || tts == null) return
        if (!ready) {
            pending.add(text)
            return
        }
        val params = Bundle().apply { putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume) }
        val result = tts.speak(text, TextToSpeech.QUEUE_ADD, params, "tts_" + (++utterances))
        if (result != TextToSpeech.SUCCESS) serviceListener?.onError(NRError("TTS_ERROR", "tts_speak_error", text))
    }

    override fun stop() {
        pending.clear()
        if (ready) tts?.stop()
    }

    override fun clear() {
        stop()
        ready = false
        tts?.shutdown()
        serviceListener = null
        parser = null
    }
}
