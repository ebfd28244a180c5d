/*
 * Lets a holder receive a quick options adapter; by default the adapter is ignored.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.adapter.QuickOptionsAdapter

interface ElementOptionsHandler {
    fun setOptionsAdapter(adapter: QuickOptionsAdapter){}
}
