/*
 * Picks the input control for the send area by voice support. None and SpeechRecognition give a
 * SendView, and any other value gives a ReadoutSendView.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.views.ReadoutSendView
import com.welrolix.convesationui.views.SendView
import com.welrolix.nanoengine.model.configuration.VoiceSupport

class SendCmpUIProvider(context: Context): UIProvider<SendCmpUIProvider.SendCmpUIProviderFactory, Unit, Unit>() {

    var uiConfig = SendUIConfig(context)
    /**
     * Calls the interface default and then applies uiConfig as it is at create time. A replacement
     * factory that skips setUIConfig leaves the control unconfigured.
     */
    override var overrideFactory: SendCmpUIProviderFactory =  object : SendCmpUIProviderFactory {
        override fun create(context: Context, voiceSupport: VoiceSupport): InputControlersHandler {
            return super.create(context, voiceSupport).apply {
                setUIConfig(uiConfig)
            }
        }
    }

    interface SendCmpUIProviderFactory {
        fun create(context: Context, voiceSupport: VoiceSupport): InputControlersHandler {
            return when(voiceSupport) {
                VoiceSupport.None, VoiceSupport.SpeechRecognition -> SendView(context)
                else -> ReadoutSendView(context)
            }
        }
    }
}
