package com.welrolix.convesationui.viewholder.base

/**
 * Both members default to no-ops, so implementers override only what they need.
 */
interface BindableViewHolder {

    /**
     * Binding the [ChatElement] to the component views.
     */
    fun bind() {}

    /**
     * Clearing any un released object from the screen and bindings.
     */
    fun clear() {}

}
