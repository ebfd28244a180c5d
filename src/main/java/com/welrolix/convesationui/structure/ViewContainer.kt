/*
 * Non-View implementers must override getView, because its default casts this to View.
 */
package com.welrolix.convesationui.structure

import android.content.Context
import android.view.View

interface ViewContainer {
    fun getView():View = this as View
    fun getViewContext():Context = getView().context
    fun clear() {}
}
