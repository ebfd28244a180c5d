package com.welrolix.convesationui.views

import com.welrolix.convesationui.adapter.QuickOptionsAdapter

/**
 * Implemented both by options views and by the view holders that wrap them.
 */
interface ElementOptionsHandler {
    /**
     * Optional hook for supplying the adapter that displays the options; does nothing by default.
     */
    fun setOptionsAdapter(adapter: QuickOptionsAdapter) {}
}
