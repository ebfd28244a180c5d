@file:JvmName("ChatAutocompleteViewKt")

package com.welrolix.convesationui.views.autocomplete

/**
 * Matches the platform line separator, such as "\n" on Android, to detect a trailing Enter.
 */
internal fun String.endsWithNewLine() =
    this.endsWith(System.getProperty("line.separator") ?: System.lineSeparator() ?: "")
