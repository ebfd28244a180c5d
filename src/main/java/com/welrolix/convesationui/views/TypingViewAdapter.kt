/*
 * Defines the setters a view adapter accepts, and implementers must supply only setVisibility.
 */
package com.welrolix.convesationui.views

import com.welrolix.nanoengine.model.configuration.StyleConfig

interface TypingViewAdapter {

    fun setVisibility(visibility: Int)

    /**
     * This setter and the ones below have empty default bodies, so any an implementer doesn't
     * override are silently ignored.
     */
    fun setTextStyle(styleConfig: StyleConfig){}

    fun setText(text: String){}

    fun setDrawable(drawableRes: Int){}

    fun setLocation(top: Int, left: Int, right: Int, bottom: Int){}

    fun setGravity(gravity: Int){}

}
