/*
 * Wraps an autocomplete result as a one-argument callback that pushes its suggestions onto the
 * captured text view when data exists and the text still equals the query.
 */
package com.welrolix.convesationui.views.autocomplete

import com.welrolix.convesationui.structure.providers.AutocompleteResults

internal class SuggestionsApplier(private val textView: CustomedAutocompleteTextView, private val result: AutocompleteResults) : Function1<CustomedAutocompleteTextView, Unit> {

    override fun invoke(it: CustomedAutocompleteTextView) {
        // Null data leaves the view's suggestions unchanged.
        result.data?.let { results ->
            // only apply results that still match the current input
            if (textView.text.toString() == result.query) {
                textView.setSuggestions(results)
            }
        }
    }
}
