/*
 * Describes what a chat element exposes so it can be stored and rebuilt later, with defaults for
 * status, storage readiness and text.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.StatementScope

interface StorableChatElement {
    val type: Int
    val storageKey: ByteArray
    val timestamp: Long

    /**
     * -1 means no status was stored; the factory copies a stored status onto a rebuilt element
     * only when it is not -1.
     */
    val status: Int
        get() = -1

    val scope: StatementScope

    val id: String
    val isStorageReady: Boolean
        get() = true

    val text: String
        get() = ""
}
