/*
 * Extends ViewContainer with item-list, listener and notify hooks whose default bodies do nothing,
 * so implementers override only what they need.
 */
package com.welrolix.convesationui.structure

import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import com.welrolix.convesationui.views.OptionActionListener

interface OptionsContainer<T>: ViewContainer{

    /**
     * This overload is hidden from callers; it forwards an array as a list and a null array as
     * null.
     */
    @Deprecated("will be removed on version 1.5.5", level = DeprecationLevel.HIDDEN, replaceWith = ReplaceWith(""))
    fun setItems( dataItems: Array<T>? ){
        setItems(dataItems?.toList())
    }
    fun setItems( dataItems: List<T>? ){}

    fun setOptionActionListener(listener: OptionActionListener?) {}

    fun notifyChanges(){}
}
