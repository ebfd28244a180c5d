/*
 * Adapter hooks for finding, laying out and binding the header rows of a list.
 */
package com.welrolix.convesationui.views

import android.view.View

interface AdapterAccess {

    fun getHeaderPositionForItem(position: Int, direction: Int = -1): Int
    fun getHeaderLayoutId(headerPosition: Int): Int
    fun bindHeader(header: View, headerPosition: Int)
    fun isHeader(position: Int): Boolean
}
