package com.welrolix.convesationui.structure.components

import com.welrolix.convesationui.bot.ReadoutMessage

/**
 * readoutMessage is mutable, so an unassigned result follows later message replacements.
 */
class ReadRequest(var readoutMessage: ReadoutMessage, val readReqId: String) {

    // falls back to the message readout without caching it
    var readoutResult: String? = null
        get() = field ?: readoutMessage.toReadout()
}
