/*
 * Answers autocomplete requests from a phrase-keyed cache first and falls back to a wrapped
 * source, caching only successful non-empty results. Cached and empty-phrase answers arrive on the
 * caller's thread, while source answers are posted to the main dispatcher.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Provides autocomplete results, taken from [storage] when available and fetched from [source] otherwise.
 *
 * @param storage A [Storage] for [AutocompleteResults] data.
 */
class AutocompleteProvider(internal var storage: Storage = SuggestionsStorage(), var source: AutocompleteSource? = null): AutocompleteSource {

    internal var paused = false

    override fun produce(phrase: String, onReady: (AutocompleteResults) -> Unit) {

        Log.d("AutocompleteProvider", "got requests for autocomplete for $phrase")

        // While paused, the request is dropped and onReady is never called.
        if (paused)
            return

        if (phrase.isEmpty()) {

            onReady(AutocompleteResults(phrase, mutableListOf()))

            return
        }

        val results : List<Spannable>? = storage.get(phrase)

        if (results != null) {

            Log.d("AutocompleteProvider", "found [phrase: $phrase] in storage")

            onReady(AutocompleteResults(phrase, results))

            return
        }

        Log.d("AutocompleteProvider", "[phrase: $phrase], not in storage, fetching from source")

        source?.produce(phrase) { results ->

            val data = results.data
            // Errors and empty lists are not cached, so the same phrase is fetched again next
            // time.
            if (results.error == null && data != null && data.isNotEmpty()) {

                storage.store(phrase, data)
            }

            GlobalScope.launch {
                withContext(Dispatchers.Main) {

                    onReady(results)
                }
            }
        } ?: onReady(AutocompleteResults(phrase, mutableListOf()))
    }

    /**
     * After clear, any uncached phrase gets empty results until a new source is set.
     */
    fun clear() {

        storage.clear()
        source = null
    }
}
