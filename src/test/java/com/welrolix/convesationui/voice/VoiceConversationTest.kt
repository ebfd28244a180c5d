/*
 * Runs the whole example activity under Robolectric and stands in for each platform voice service.
 * A package-manager entry provides speech recognition, onInit is called by hand for
 * text-to-speech, and RECORD_AUDIO is granted with its result forwarded manually. Recognizer
 * results are fired through the shadow. Main-looper work runs only when idle() is called, so every
 * step that posts work is followed by it. The outcome is read from the views in the content tree
 * and from the engine's last spoken text.
 */
package com.welrolix.convesationui.voice

import android.Manifest
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.welrolix.accessibility.components.SpeecherView
import com.welrolix.convesationui.example.ExampleActivity
import com.welrolix.convesationui.fragments.NRConversationFragment
import com.welrolix.convesationui.tree
import com.welrolix.sdkcore.utils.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * In the example's bot chat (voice to voice by the knowledge base's configuration), the microphone is
 * asked for through the fragment's permission request; a question spoken into the speech-input button is then
 * sent and its answer read aloud, and "voice_stop_request" stops the reading.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceConversationTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun spokenQuestionIsSentAndItsAnswerReadAloudUntilVoiceStops() {
        val app = RuntimeEnvironment.getApplication()
        // a speech recognition service, so that SpeechRecognizer is available
        val recognition = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        shadowOf(app.packageManager).run {
            // Only the package-manager entry with RecognitionService's interface action is needed.
            // The named component class does not have to exist.
            addServiceIfNotPresent(recognition)
            addIntentFilterForService(recognition, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        }

        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        idle()
        // the text-to-speech service connects (Robolectric's engine never calls back by itself)
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertNotNull("the chat made no voice component", engine)
        // SUCCESS lets the chat treat the engine as ready before anything is spoken.
        shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
        // the chat asks for the microphone through the fragment, and the user allows it
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Robolectric records the request but never answers it, so the result is passed to the
        // activity with the same request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        val root = activity.findViewById<View>(android.R.id.content)

        // Takes the first SpeecherView in tree order. Its click creates the recognizer that the
        // next lines read.
        root.views<SpeecherView>().first().performClick()
        idle()
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnReadyForSpeech(Bundle())
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("opening hours"))
        })
        // the speech input sends after its silence hold time
        Thread.sleep(3500)
        idle()

        // Collects the text of every TextView under the first RecyclerView, so the sent question
        // is found whichever message view shows it.
        val shown = root.views<RecyclerView>().first().views<TextView>().map { it.text.toString() }
        assertTrue(shown.toString(), shown.contains("opening hours"))
        val tts = shadowOf(engine)
        // orEmpty makes a null spoken text fail this assertion instead of throwing.
        assertTrue(tts.lastSpokenText, tts.lastSpokenText.orEmpty().contains("Monday to Friday"))

        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<NRConversationFragment>().first()
        fragment.chatDelegate.notify(Notification("voice_stop_request"))
        assertTrue(tts.isStopped)
    }

    /**
     * reified keeps T at run time for filterIsInstance; the candidates are the views tree()
     * returns for this view.
     */
    private inline fun <reified T : View> View.views(): List<T> = tree().filterIsInstance<T>()
}
