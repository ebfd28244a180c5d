/*
 * Links a ChatInputViewProvider to an EventListener. It registers itself as the provider's input
 * and autocomplete listener and turns typing, upload, speech and error callbacks into
 * "user_action", "error" and "actionRequest" events. Text to send goes back out through the
 * provider's onSend or onSendInput hooks. Status messages appear in an optional snack TextView
 * whose timed dismissal is posted on a main-looper Handler. The field source holds the last input
 * method reported, and it labels the UserInput that is sent next.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.integration.core.ErrorEvent
import com.integration.core.UserEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.PermissionActionEvent
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.UserInputEvent
import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.nanoengine.model.conversation.statement.UserInput
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.softRef
import java.lang.ref.SoftReference

class ChatInputComponent(viewProvider: ChatInputViewProvider, var eventListener: EventListener? = null)
    : ChatComponent<ChatInputData> by viewProvider, InputViewListener, AutocompleteListener {

    companion object {
        private const val SNACK_TIMEOUT = 3000
        private const val NO_TIMEOUT = -1
    }

    internal val handler: Handler

    private val refViewProvider: SoftReference<ChatInputViewProvider> = softRef(viewProvider)
    private val viewProvider: ChatInputViewProvider? = refViewProvider.get()

    private val snackSync = Any()
    private var source: InputMethod = InputMethod.none
    /**
     * Returns null whenever the provider has speech notifications turned off, so every snack show
     * or hide does nothing in that case.
     */
    var snackView: TextView? = null
        get() {
            return if (viewProvider?.isSpeechNotificationsEnabled == true) field else null
        }

    init {
        // The Handler is bound to the main looper, which is prepared first if none exists, so work
        // posted through it runs on that thread.
        var looper = Looper.getMainLooper()
        if (looper == null) {
            Looper.prepareMainLooper()
            looper = Looper.getMainLooper()
        }
        handler = Handler(looper)
        // Inside init this name refers to the non-null constructor parameter and not to the
        // nullable property.
        viewProvider.inputListener = this
        viewProvider.listener = this
        // The permission request is posted to the handler so the "actionRequest" event, which
        // carries the caller's callback, is raised on the main looper.
        viewProvider.requestPermissions = { _, callback ->
            handler.post {
                this@ChatInputComponent.eventListener?.handleEvent("actionRequest",
                        PermissionActionEvent(UiConfigurations.FeaturesDefaults.getPermissionRequest("SpeechRecognition")!!, callback))
            }
        }
    }

    private val context: Context?
        get() {
            // Prefers the snack's context and falls back to the component's view, so the string
            // lookups below may still use their literal fallbacks.
            return this.snackView?.context ?: (getView()?.context)
        }

    override fun uploadTriggered() {
        eventListener?.handleEvent("user_action", UserEvent("file_upload"))
    }

    override fun inputStarted(method: InputMethod) {
        source = method
        eventListener?.handleEvent("user_action", UserInputEvent(method, UserInputEvent.InputInProgress))
    }

    override fun inputEnded() {
        eventListener?.handleEvent("user_action", UserInputEvent(status = UserInputEvent.InputStopped))
    }

    /**
     * Blank or whitespace-only text sends nothing. "  hi " becomes "hi". When onSend is missing or
     * returns null, the text goes to onSendInput instead, labelled with the current source's name.
     */
    override fun sendTriggered(text: String) {
        text.trim().let { if (it.isEmpty()) null else it }?.let { statement ->
            viewProvider?.run {
                if (onSend?.invoke(statement) == null) {
                    onSendInput?.invoke(UserInput(statement, source.name))
                }
            }

        }
    }

    override fun inputSourceChanged(method: InputMethod) {
        source = method
        eventListener?.handleEvent("user_action", UserInputEvent(method, UserInputEvent.SourceChanged))
    }

    override fun speechPreparing() {
        Log.d("autocomplete", "voice recognition prepare")

        snackMessage(this.context?.getString(R.string.notify_preparing)?: "Preparing..", NO_TIMEOUT)
    }

    override fun speechStarted() {
        Log.d("autocomplete", "voice recognition start")
        snackMessage(this.context?.getString(R.string.notify_recording)?: "Recording..", NO_TIMEOUT)
    }

    /**
     * Only a true result switches the source to voice, and null or false just hide the snack.
     */
    override fun speechEnded(withResults: Boolean?) {
        Log.d("autocomplete", "voice recognition ended")
        this.dismissSnack()
        if (withResults == true) {
            inputSourceChanged(InputMethod.voice)
        }
    }

    /**
     * Codes that have a message show it for SNACK_TIMEOUT and raise no event.
     * VOICE_ERROR_NO_RESULTS hides the snack quietly. Any other code hides the snack and is
     * forwarded as an "error" event.
     */
    override fun onError(error: NRError) {

        Log.e("chatInput", "onError: error = $error")

        error.let {
            var handled = false
            var msg: String? = null
            when (it.errorCode) {
                "VOICE_ERROR_PERMISSIONS" -> {
                    msg = "Something went wrong, please try again"
                    handled = true
                }

                "VOICE_ERROR_TIMEOUT" -> {
                    msg = "Something went wrong, please try again"
                    handled = true
                }
                "VOICE_ERROR_RECORDING" -> {
                    msg = "Recording failed, please try again"
                    handled = true
                }
                "VOICE_ERROR_GENERAL" -> {
                    msg = "Something went wrong, please try again"
                    handled = true
                }
                "VOICE_ERROR_RECOGNIZER_BUSY" -> {
                    msg = "Something went wrong, please try again"
                    handled = true
                }
                "VOICE_ERROR_NO_RESULTS" -> {
                    handled = true
                }
                "VOICE_ERROR_NETWORK" -> {
                    msg = "Something went wrong, please try again"
                    handled = true
                }
            }

            // With a message, speechEnded is not called, and the error text replaces the status
            // text until its timer hides it.
            if (msg != null)
                snackMessage(msg, SNACK_TIMEOUT)
            else {
                speechEnded()
                if (!handled)
                    eventListener?.handleEvent("error", ErrorEvent(error))
            }
        }
    }

    private val dismissRunnable = Runnable { dismissSnack() }

    /**
     * A pending dismissal is cancelled first so an earlier timer cannot hide the new text. With
     * NO_TIMEOUT the message stays until dismissSnack runs.
     */
    private fun snackMessage(msg: String, timeout: Int) {
        synchronized(snackSync) {

            handler.removeCallbacks(dismissRunnable)

            try {
                Log.v("input", "displaySnackMessage:$msg")
                snackView?.let { snack ->

                    // keep the snack above the input view, including its bottom margin
                    val inputHeight = getView()?.let {
                        val height = it.height
                        val margin = viewProvider?.uiConfig?.margin
                        // Index 3 of the margin is added as the bottom margin, so a height of 120
                        // with a margin of 16 lifts the snack by 136, and with no view the lift is
                        // 0.
                        height + (margin?.get(3) ?: 0)
                    } ?: 0

                    (snack.layoutParams as? FrameLayout.LayoutParams)?.setMargins(0,0,0,inputHeight)
                    snack.text = msg
                    snack.visibility = View.VISIBLE
                    if (timeout > 0) {
                        // Only a positive timeout schedules a dismissal, and nothing is scheduled
                        // while the snack has no handler.
                        snack.handler?.postDelayed(dismissRunnable, timeout.toLong())
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun dismissSnack() {

        handler.removeCallbacks(dismissRunnable)

        synchronized(snackSync) {
            try {
                snackView?.visibility = View.GONE
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onSelection(selected: Spannable) {
        // A chosen suggestion first reports the autocomplete source and then goes through the same
        // trim-and-send path as typed text.
        inputSourceChanged(InputMethod.autocomplete)
        sendTriggered(selected.toString())
    }

    /**
     * After this call events are no longer forwarded, because eventListener is null and the soft
     * reference is cleared.
     */
    override fun clear() {
        eventListener = null
        viewProvider?.clear()
        refViewProvider.clear()
    }
}
