/*
 * Source-only annotation class whose companion holds the EndChatText component key string.
 */
package com.welrolix.convesationui.structure.components

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class ComponentKeys {
    companion object {
        const val EndChatText = "EndChatText"
    }
}
