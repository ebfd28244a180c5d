/*
 * Singleton function object that calls destruct on the given ChatHandler.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.structure.handlers.ChatHandler

internal object DestructAllAction : (ChatHandler) -> Boolean {

    override fun invoke(handler: ChatHandler): Boolean {
        handler.destruct()
        // Reports true whenever destruct returns without throwing.
        return true
    }
}
