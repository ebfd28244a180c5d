/*
 * Phrase-keyed suggestion cache in which every method except isEmpty defaults to a no-op.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable

interface Storage {
    fun clear() {}
    fun store(phrase: String, suggestions: List<Spannable>) {}
    fun get(phrase: String): List<Spannable>? { return null }
    fun isEmpty(): Boolean
}
