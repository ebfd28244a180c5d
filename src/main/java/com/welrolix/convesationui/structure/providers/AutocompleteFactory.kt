/*
 * Gives a default produce that answers any phrase with an empty list.
 */
package com.welrolix.convesationui.structure.providers

interface AutocompleteFactory {

    fun produce(phrase : String, onReady : (AutocompleteResults) -> Unit){
        // The callback runs synchronously, before produce returns.
        onReady(AutocompleteResults(phrase, emptyList()))
    }
}
