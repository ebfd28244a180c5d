/*
 * Defines a suggestion source whose default answers any phrase with no items.
 */
package com.welrolix.convesationui.structure.providers

interface AutocompleteSource {
    fun produce(phrase: String, onReady: (quickItems: AutocompleteResults) -> Unit) = onReady(AutocompleteResults(phrase, emptyList()))
}
