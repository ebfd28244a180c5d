/*
 * Contract for a view that can jump to either end of its content.
 */
package com.welrolix.convesationui.abstractViewsAndListeners

interface ScrollableView {

    fun scrollToEnd()

    fun scrollToStart()
}
