/*
 * Parses chat elements into readout messages through toReadoutElement, and sets ReadoutMessage
 * defaults from the context on creation.
 */
package com.welrolix.convesationui.bot

import android.content.Context

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.sdkcore.model.Parser

class ChatTTSParser(context: Context): Parser<ChatElement, ReadoutMessage> {

    override fun parse(data: ChatElement): ReadoutMessage? {
        return data.toReadoutElement()
    }

    init {
        ReadoutMessage.setDefaults(context)
    }
}
