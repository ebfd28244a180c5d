package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.structure.handlers.ChatHandler

internal object DestructAllAction : (ChatHandler) -> Boolean {

    override fun invoke(it: ChatHandler): Boolean {
        it.destruct()
        // Returns true for every handler it destructs, so no handler is ever reported as
        // unhandled.
        return true
    }
}
