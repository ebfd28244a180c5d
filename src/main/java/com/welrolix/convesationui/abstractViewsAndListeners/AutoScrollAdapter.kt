/*
 * Base for a helper tied to a ScrollableView: subclasses handle scroll offsets and visibility, and
 * a button click jumps to the end.
 */
package com.welrolix.convesationui.abstractViewsAndListeners

import android.view.View

abstract class AutoScrollAdapter(val scrollable: ScrollableView){

    protected var clickableView: View? = null
    protected var delta: Int = 3

    abstract fun onScrolled(scrollable: View, dx: Int, dy: Int)

    abstract fun setVisibility(visibility: Int)

    open fun onButtonClicked(){
        scrollable.scrollToEnd()
    }
}
