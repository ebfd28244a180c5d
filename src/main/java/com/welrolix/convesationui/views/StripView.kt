/*
 * Abstract base for strip components in which one container ViewGroup, assigned by a subclass,
 * receives every styling call: background, padding and margins converted with toPx, FrameLayout
 * gravity and visibility. A listener passed to setListener is only stored here, in eventListener.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

abstract class StripView<Container : ViewGroup, DATA> : PortableCmpAdapter<DATA> {

    companion object {
        const val TAG = "StripView"

        // Creates an instance of the reified type through its no-arg constructor
        private inline fun <reified Container> instance(): Container = Container::class.java.newInstance()
    }

    var eventListener: ((CmpEvent) -> Unit)? = null

    /**
     * Must be assigned before getView or any setter runs, since reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal open lateinit var stripContainer: Container

    override fun getView(): View? = stripContainer
    override fun setBackground(background: Drawable?) {
        stripContainer.background = background
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Each value goes through toPx, so callers pass unconverted units.
        stripContainer.setPadding(toPx(left), toPx(top), toPx(right), toPx(bottom))
    }

    /**
     * Only FrameLayout.LayoutParams are updated, and so does layoutGravity; with any other params
     * type, or none, the call does nothing.
     */
    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (stripContainer.layoutParams as? FrameLayout.LayoutParams)?.apply {
            bottomMargin = toPx(bottom)
            leftMargin = toPx(left)
            rightMargin = toPx(right)
            topMargin = toPx(top)
        }
    }

    override fun layoutGravity(gravity: Int) {
        (stripContainer.layoutParams as? FrameLayout.LayoutParams)?.apply {
            this.gravity = gravity
        }
    }

    override fun enable(enable: Boolean) {
        visibility(stripContainer, enable)
    }

    override fun setListener(listener: ((CmpEvent) -> Unit)?) {
        this.eventListener = listener
    }

    /**
     * Like pause, this only writes a log line under TAG and leaves the container and listener
     * unchanged.
     */
    override fun clear() {
        Log.i(TAG, "activating clear")
    }

    override fun pause() {
        Log.i(TAG, "activating pause")
    }

}
