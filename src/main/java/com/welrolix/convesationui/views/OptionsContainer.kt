/*
 * Holds option items, an action listener and change notices for a view container; every member has
 * a default body, so an implementer overrides only what it needs.
 */
package com.welrolix.convesationui.views

import com.welrolix.convesationui.structure.ViewContainer

interface OptionsContainer<T> : ViewContainer {

    @Deprecated("We are now using OptionsContainer.setItems(List)", replaceWith = ReplaceWith("OptionsContainer.setItems(List<T>)"), DeprecationLevel.HIDDEN)
    fun setItems(dataItems: Array<T>?) {
        this.setItems(dataItems?.toList())
    }

    fun setItems(dataItems: List<T>?) { /* default NOP*/ }

    fun setOptionActionListener(listener: OptionActionListener?) { /* default NOP*/ }

    fun notifyChanges() { /* default NOP*/ }
}
