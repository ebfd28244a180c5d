/*
 * Describes a floating chat component that must supply a possibly null view; its layout and
 * styling setters default to empty bodies, so implementers that don't override them ignore those
 * calls.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import android.view.View
import com.welrolix.convesationui.structure.components.ChatComponent

interface FloatingCmpAdapter : ChatComponent<Unit> {
    override fun getView(): View?

    fun setLocation(left: Int, top: Int, right: Int, bottom: Int) {}
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}
    fun setBackground(background: Drawable?) {}
    fun layoutGravity(gravity: Int) {}
    fun gravity(gravity: Int) {}
}
