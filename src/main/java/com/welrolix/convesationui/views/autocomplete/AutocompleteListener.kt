/*
 * Error listener that can also be told which suggestion was selected.
 */
package com.welrolix.convesationui.views.autocomplete

import android.text.Spannable

import com.welrolix.nanoengine.ErrorListener

interface AutocompleteListener : ErrorListener {

    fun onSelection(selected : Spannable) {}

}
