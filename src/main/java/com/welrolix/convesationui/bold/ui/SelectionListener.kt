/*
 * Callback that receives a chosen form option as a SelectionSpec.
 */
package com.welrolix.convesationui.bold.ui

interface SelectionListener {

    fun onSelectedOption(selectionSpec: SelectionSpec)
}
