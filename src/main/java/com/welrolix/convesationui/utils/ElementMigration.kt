/*
 * Declares the listener that history migration fetches chunks from and reports replacements and
 * completion to.
 */
package com.welrolix.convesationui.utils

import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.history.ChatElementListener

interface ElementMigration : ChatElementListener {
    fun onReplace(from: Int, migration: Map<String, StorableChatElement>?)
    fun onDone() {}
}
