/*
 * Checks how SendView switches between the microphone and the send button as voice support, state
 * requests and the state listener change. A second test checks that a read-aloud view restarts
 * listening once reading ends.
 */
package com.welrolix.convesationui.views

import android.view.View
import com.welrolix.convesationui.structure.providers.InputCmpState
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SendViewTest {

    @Test
    fun speechSupportShowsTheMicAndTypedTextTheSendButton() {
        val send = SendView(RuntimeEnvironment.getApplication())
        // Hidden until a voice support or a state gives it something to show.
        assertEquals(View.GONE, send.visibility)

        send.voiceSupport = VoiceSupport.SpeechRecognition
        val mic = send.speecherView!!
        assertSame(send, mic.parent)
        assertEquals(View.VISIBLE, send.visibility)
        assertEquals(View.VISIBLE, mic.visibility)
        assertEquals(View.GONE, send.altSend.visibility)

        // the older input bar's call for typed text
        send.setState(SendView.State.Send)
        assertEquals(View.VISIBLE, send.altSend.visibility)
        assertEquals(View.GONE, mic.visibility)

        // the state listener may replace the state asked for
        send.onStateChange = { if (it == InputCmpState.Send) InputCmpState.Idle else it }
        send.pause()
        assertEquals(View.VISIBLE, mic.visibility)
        assertEquals(View.GONE, send.altSend.visibility)
    }

    @Test
    fun aHandsFreeReadoutEndTapsTheMicForTheNextQuestion() {
        val send = ReadoutSendView(RuntimeEnvironment.getApplication())
        send.enableSpeech(true)
        // Speech is enabled and the view is put in Readout first, because onReadoutEnd follows a
        // readout.
        send.applyState(InputCmpState.Readout, false)

        send.onReadoutEnd()
        // the mic's tap selects the view and starts listening
        assertTrue(send.isSelected)
    }
}
