/*
 * Adds text and end-drawable setters, both empty by default, for Unit data.
 */
package com.welrolix.convesationui.views

interface TypingUIAdapter: FloatingTextCmpAdapter<Unit> {
    fun setDrawable(drawableRes: Int, compoundDrawablePadding: Int) {}
    fun setText(text: String) {}
}
