/*
 * Checks the suggestion cache keyed by phrase: storing again under a phrase replaces its earlier
 * list instead of adding to it, a phrase never stored reads as null, and clear() drops every entry
 * so get() gives null and isEmpty() is true.
 */
package com.welrolix.convesationui.structure.providers

import android.text.SpannableString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuggestionsStorageTest {

    @Test
    fun autocompleteCacheKeepsTheLatestSuggestionsOfAPhraseUntilCleared() {
        val storage = SuggestionsStorage()
        storage.store("pass", listOf(SpannableString("password reset")))
        storage.store("pass", listOf(SpannableString("passport"), SpannableString("password")))

        assertEquals(listOf("passport", "password"), storage.get("pass")!!.map { it.toString() })
        assertNull(storage.get("other"))

        storage.clear()
        assertNull(storage.get("pass"))
        assertTrue(storage.isEmpty())
    }
}
