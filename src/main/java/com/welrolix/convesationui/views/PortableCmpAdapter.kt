/*
 * Describes a chat component whose layout setters do nothing by default and whose position
 * defaults to floating; Defaults is an open class that keeps every default.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import com.welrolix.convesationui.structure.components.ChatComponent

interface PortableCmpAdapter<DATA> : ChatComponent<DATA> {

    // -1 marks a floating component
    @PositionInChat
    var positionInChat: Int
        get() = PositionInChat.Floating
        set(value) {}

    /**
     * Reads true only while positionInChat equals Floating, and its setter discards the value;
     * with the default positionInChat, which also ignores writes, it always reads true.
     */
    @Deprecated(message = "set `positionInChat = PositionInChat.Floating` instead",)
    var isFloating: Boolean
        get()  = positionInChat == PositionInChat.Floating
        set(value) { }

    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) { }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) { }

    fun setBackground(background: Drawable?) { }

    fun layoutGravity(gravity: Int) { }

    fun gravity(gravity: Int) { }

    open class Defaults<DATA>: PortableCmpAdapter<DATA>
}
