/*
 * Robolectric tests of the chat input area. They cover where the send view and components above
 * the input are placed, and how the autocomplete switch survives a new provider. They also check
 * how voice settings reach the microphone, how short or long padding and margin arrays are
 * applied, and how each sent input is tagged with its source. Where a SendView is needed,
 * sendCmpFactory is set before update(); the send view is then read back from send_view_container.
 */
package com.welrolix.convesationui.views

import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.providers.AutocompleteSource
import com.welrolix.convesationui.structure.providers.SendCmpUIProvider
import com.welrolix.convesationui.views.autocomplete.ChatAutocompleteView
import com.welrolix.convesationui.views.autocomplete.ChatInputComponent
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.convesationui.views.autocomplete.ChatInputUIConfig
import com.welrolix.convesationui.views.autocomplete.CustomedAutocompleteTextView
import com.welrolix.convesationui.views.autocomplete.InputViewListener
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.sdkcore.utils.NRError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatInputAreaTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theSendButtonGoesIntoTheInputsSendContainer() {
        val input = ChatAutocompleteView(context)
        input.sendCmpFactory = SendCmpUIProvider(context).overrideFactory
        input.update(ChatInputData().apply { voiceSettings = VoiceSettings() })

        val container = input.findViewById<FrameLayout>(R.id.send_view_container)
        assertTrue(container.getChildAt(0) is SendView)
    }

    @Test
    fun aComponentAboveTheInputGoesRightAboveItEvenWhenTheInputIsFirst() {
        val layout = ChatLinearLayout(context, null)
        val input = ChatAutocompleteView(context)
        layout.addView(input)
        val typing = TypingView(context)

        layout.addCmpView(typing)

        // The typing view is added after the input, yet it ends up at index 0 and the input moves
        // to index 1, directly below it.
        assertEquals(2, layout.childCount)
        assertSame(typing.getView(), layout.getChildAt(0))
        assertSame(input, layout.getChildAt(1))
    }

    @Test
    fun autocompleteTurnedOffBeforeThereAreSuggestionsStaysOff() {
        val field = CustomedAutocompleteTextView(context)
        field.autocompleteEnabled = false

        // The source object overrides nothing. Assigning a provider must still not switch
        // autocomplete back on.
        field.aProvider = AutocompleteProvider(source = object : AutocompleteSource {})

        assertFalse(field.autocompleteEnabled)
    }

    /**
     * Casts the first child of send_view_container, so anything other than a SendView there fails
     * with a ClassCastException.
     */
    private fun ChatAutocompleteView.sendView() = findViewById<FrameLayout>(R.id.send_view_container).getChildAt(0) as SendView

    @Test
    fun voiceSettingsShowTheMicAndHearItOnTheFirstUpdate() {
        // voice to voice, with the permission granted at once (the view's default)
        val input = ChatAutocompleteView(context)
        input.sendCmpFactory = SendCmpUIProvider(context).overrideFactory
        val errors = mutableListOf<NRError>()
        input.inputListener = object : InputViewListener {
            // Only onError is overridden, and it collects errors so their codes can be compared.
            override fun onError(error: NRError) { errors += error }
        }
        input.update(ChatInputData().apply { voiceSettings = VoiceSettings(VoiceSupport.VoiceToVoice) })

        val mic = input.sendView().speecherView!!
        assertEquals(View.VISIBLE, mic.visibility)
        // the input hears the speech input: here, that the microphone is not allowed
        mic.performClick()
        assertEquals(listOf("VOICE_ERROR_PERMISSIONS"), errors.map { it.errorCode })

        // an older host's voice flag, with no voice settings of its own
        val older = ChatAutocompleteView(context)
        older.sendCmpFactory = SendCmpUIProvider(context).overrideFactory
        // voiceEnabled is the deprecated flag. With no voiceSettings given, it alone must still
        // make the mic visible.
        @Suppress("DEPRECATION")
        older.update(ChatInputData().apply { voiceEnabled = true })
        assertEquals(View.VISIBLE, older.sendView().speecherView?.visibility)
    }

    @Test
    fun paddingAndMarginGivenFewerOrMoreThanFourValuesTakeTheFirstFourAndZeros() {
        val input = ChatAutocompleteView(context)
        input.uiConfig = ChatInputUIConfig(context).apply {
            // Values go left, top, right, bottom: the two paddings become 4, 8, 0, 0, and the
            // fifth margin, 5, is dropped.
            padding = intArrayOf(4, 8)
            margin = intArrayOf(1, 2, 3, 4, 5)
        }

        val views = input.findViewById<LinearLayout>(R.id.input_views)
        assertEquals(listOf(4, 8, 0, 0), listOf(views.paddingLeft, views.paddingTop, views.paddingRight, views.paddingBottom))
        // Setting uiConfig must give the input MarginLayoutParams, or this cast fails.
        val params = input.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(1, 2, 3, 4), listOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin))
    }

    @Test
    fun sentInputIsTaggedWithHowItWasEntered() {
        val input = ChatAutocompleteView(context)
        input.sendCmpFactory = SendCmpUIProvider(context).overrideFactory
        val sources = mutableListOf<String>()
        @Suppress("DEPRECATION")
        input.update(ChatInputData().apply { voiceSettings = VoiceSettings(); onSendInput = { sources += it.source } })
        val component = ChatInputComponent(input)

        input.text = "hi"
        // Clicking altSend sends the typed "hi" as the first input.
        input.sendView().altSend.performClick()
        // onSelection acts as the choice of an autocomplete suggestion, which becomes the second
        // input.
        component.onSelection(SpannableString("How do I reset my password?"))

        // Order matters: the typed text comes first, then the chosen suggestion.
        assertEquals(listOf("ManuallyTyped", "Autocomplete"), sources)
    }
}
