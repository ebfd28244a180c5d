package com.welrolix.convesationui.views

import android.widget.FrameLayout
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.providers.AutocompleteSource
import com.welrolix.convesationui.structure.providers.SendCmpUIProvider
import com.welrolix.convesationui.views.autocomplete.ChatAutocompleteView
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.convesationui.views.autocomplete.CustomedAutocompleteTextView
import com.welrolix.nanoengine.model.configuration.VoiceSettings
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

        assertEquals(2, layout.childCount)
        assertSame(typing.getView(), layout.getChildAt(0))
        assertSame(input, layout.getChildAt(1))
    }

    @Test
    fun autocompleteTurnedOffBeforeThereAreSuggestionsStaysOff() {
        val field = CustomedAutocompleteTextView(context)
        field.autocompleteEnabled = false

        field.aProvider = AutocompleteProvider(source = object : AutocompleteSource {})

        assertFalse(field.autocompleteEnabled)
    }
}
