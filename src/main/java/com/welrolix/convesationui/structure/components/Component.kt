/*
 * Helpers that run an action over every component in a map and add a component to a ViewGroup.
 */
package com.welrolix.convesationui.structure.components

import android.view.ViewGroup
import com.welrolix.convesationui.views.ChatLinearLayout

fun Map<String, ChatComponent<*>>.forAll(action: (ChatComponent<*>)->Unit) {

    for (cmp in values) {
        action(cmp)
    }
}

fun ViewGroup.addView(adapter: ChatComponent<*>?) {

    adapter?.let {
        // A null adapter adds nothing, and outside ChatLinearLayout a null view adds nothing
        // either.
        if (this is ChatLinearLayout) {
            addCmpView(it)
        } else {
            it.getView()?.let {
                addView(it)
            }
        }
    }
}
