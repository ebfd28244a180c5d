@file:JvmName("ComponentKt")

package com.welrolix.convesationui.structure.components

/**
 * Applies action to each component in map value iteration order.
 */
internal fun Map<String, ChatComponent>.forAll(action: (ChatComponent) -> Unit) {
    values.forEach {
        action(it)
    }
}
