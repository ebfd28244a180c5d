/*
 * Open, so a subclass overrides only the callbacks it needs. The nullable parameters accept
 * whatever the platform passes, with no check here.
 */
package com.welrolix.convesationui.views.autocomplete

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose callbacks do nothing, so users override only the ones they need.
 */
open class DefaultTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
