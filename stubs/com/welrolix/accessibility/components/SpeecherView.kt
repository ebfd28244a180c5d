// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.accessibility.components

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.AttributeSet
import android.widget.FrameLayout
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.sdkcore.utils.NRError

/**
 * A push-to-talk view over Android's SpeechRecognizer: its own click listener starts listening.
 * The registered [SpeechedTextListener] hears each stage, and errors by the VOICE_ERROR_* codes.
 */
open class SpeecherView(context: Context, attributes: AttributeSet?) : FrameLayout(context, attributes) {

    private var speechListener: SpeechedTextListener? = null
    private var recognizer: SpeechRecognizer? = null
    private var listening = false
    private var clickListener: OnClickListener? = OnClickListener { startSpeech() }

    init {
        isClickable = true
        super.setOnClickListener(clickListener)
    }

    /** The click listener in use (at first, the one that starts speech input). */
    @get:JvmName("currentOnClickListener")
    val onClickListener: OnClickListener?
        get() = clickListener

    fun getOnClickListener(): OnClickListener? = clickListener

    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
        super.setOnClickListener(listener)
    }

    fun registerListener(listener: SpeechedTextListener?) {
        speechListener = listener
    }

    private fun startSpeech() {
        if (listening) return
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return fail("VOICE_ERROR_PERMISSIONS", "record_audio_permission_missing")
        }
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            return fail("VOICE_ERROR_GENERAL", "recognition_not_available")
        }
        val speechRecognizer = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(recognitionListener)
            recognizer = it
        }
        listening = true
        speechListener?.onPrepared()
        speechRecognizer.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        })
    }

    /** Stops listening and drops what was heard. */
    fun cancelSpeech() {
        if (!listening) return
        listening = false
        recognizer?.cancel()
        speechListener?.onCancel()
    }

    /** Frees the recognizer; a later click makes a new one. */
    fun release() {
        listening = false
        recognizer?.destroy()
        recognizer = null
    }

    private fun fail(code: String, reason: String) {
        listening = false
        speechListener?.onError(NRError(code, reason))
    }

    private val recognitionListener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
            speechListener?.onReady()
            speechListener?.onStart()
        }

        override fun onBeginningOfSpeech() {
            speechListener?.onActive()
        }

        override fun onRmsChanged(rmsdB: Float) {}

        override fun onBufferReceived(buffer: ByteArray?) {}

        override fun onEndOfSpeech() {
            speechListener?.onIdle()
        }

        override fun onError(error: Int) {
            if (!listening) return
            fail(errorCode(error), "speech_recognizer_error_$error")
            speechListener?.onStop()
        }

        override fun onResults(results: Bundle?) {
            if (!listening) return
            listening = false
            val text = firstResult(results)
            if (text.isNullOrEmpty()) speechListener?.onError(NRError("VOICE_ERROR_NO_RESULTS", "no_results"))
            else speechListener?.onResults(text)
            speechListener?.onStop()
        }

        override fun onPartialResults(partialResults: Bundle?) {
            if (listening) firstResult(partialResults)?.takeIf { it.isNotEmpty() }?.let { speechListener?.onPartialResults(it) }
        }

        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    private fun firstResult(results: Bundle?): String? =
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()

    private fun errorCode(error: Int): String = when (error) {
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "VOICE_ERROR_PERMISSIONS"
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "VOICE_ERROR_TIMEOUT"
        SpeechRecognizer.ERROR_AUDIO -> "VOICE_ERROR_RECORDING"
        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "VOICE_ERROR_RECOGNIZER_BUSY"
        SpeechRecognizer.ERROR_NO_MATCH -> "VOICE_ERROR_NO_RESULTS"
        SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "VOICE_ERROR_NETWORK"
        else -> "VOICE_ERROR_GENERAL"
    }
}
