package com.welrolix.convesationui.structure.providers

import android.text.Spannable

import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError

/**
 * Pairs the suggestion list and an optional error with the phrase they were produced for.
 */
class AutocompleteResults(val query: String, results: List<Spannable>, error: NRError? = null): DataStructure<List<Spannable>>(results, error)
