package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.configuration.StyleConfig

/**
 * All defaults are resolved from the given context's resources at construction. The default text
 * style sets only the color, and the hint and send text both use R.string.send.
 */
class SendUIConfig(context: Context) {
    /**
     * Holds the speaker and microphone settings. It is built from the same context as the rest of
     * this config.
     */
    var speecherUIConfig = SpeecherUIConfig(context)

    /**
     * Send button image.
     * Set color selector drawable for setting pressed and enable states.
     */
    var sendImage: Drawable? = ContextCompat.getDrawable(context, R.drawable.send_selector)

    /**
     * Keyboard button image.
     * Set color selector drawable for setting pressed and enable states.
     */
    var keyboardImage: Drawable? = ContextCompat.getDrawable(context, R.drawable.keyboard)

    /**
     * Text input text style configuration.
     * Set color, text size and font.
     */
    var textStyle: StyleConfig? = StyleConfig(null, ContextCompat.getColor(context, R.color.send_text), null)

    /**
     * Hint text for text input field.
     */
    var altHint: String? = context.getString(R.string.send)

    /**
     * This text indicates the send button content.
     */
    var sendText: String? = context.getString(R.string.send)

    /**
     * These defaults apply to voice-enabled send views. A SendCmpUIProvider builds one whenever
     * voiceSupport is not None.
     */
    class SpeecherUIConfig(context: Context) {
        /**
         * Set a non-none voiceSupport for voice support.
         * Set speaker on/off mode images.
         */
        var speakerImage: Drawable? = ContextCompat.getDrawable(context, R.drawable.speaker_on)

        /**
         * Speech to text mic button image.
         * Set color selector drawable for setting pressed and enable states.
         */
        var micImage: Drawable? = ContextCompat.getDrawable(context, R.drawable.speech_mic_selector)

        /**
         * Speech mic button accessibility description
         */
        var speechContentDescription: String = context.resources.getString(R.string.record)
    }
}
