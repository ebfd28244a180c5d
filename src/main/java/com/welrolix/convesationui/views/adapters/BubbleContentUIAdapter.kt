/*
 * Describes how a chat bubble's content is styled and laid out, covering margins, avatar, text,
 * timestamp, status bar and status icon. Every member except uiContext and setTextStyle has an
 * empty default body, so implementers override only what they support and must provide those two.
 */
package com.welrolix.convesationui.views.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.StyleRes
import com.welrolix.convesationui.views.StatusIconConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface BubbleContentUIAdapter {

    val uiContext: Context

    fun setMargins(left: Int,top: Int, right: Int, bottom: Int) {}

    fun setAvatar(avatar: Drawable?) {}

    /**
     * Callers may pass only the leading sides, and the omitted sides become 0.
     */
    fun setAvatarMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {}

    /**
     * With no argument it receives StyleConfig.empty().
     */
    fun setTextStyle(styleConfig: StyleConfig = StyleConfig.empty())

    fun setTextAlignment(hAlignment: Int, vAlignment: Int) {}

    fun setTextMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {}

    fun setTextPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {}

    fun setDefaultStyle(styleConfig: StyleConfig = StyleConfig.empty(), timestampStyle: TimestampStyle = TimestampStyle.empty()) {}

    fun setLinkTextColor(color: Int) {}

    fun setTimestampStyle(timestampStyle: TimestampStyle = TimestampStyle.empty()) {}

    fun setComponentAlignment(alignment: Int) {}

    fun setBubblePadding(left: Int, top: Int, right: Int,bottom: Int) {}

    fun setStatusbarAlignment(alignment: Int) {}

    fun setStatusbarComponentsAlignment(statusbarComponentsAlignment: Int) {}

    /**
     * Takes a built config, which may be null, while the Int overload below takes a style resource
     * id instead.
     */
    fun setStatusIconConfig(statusIcon: StatusIconConfig?) {}

    fun setStatusIconConfig(@StyleRes styleIdRes: Int) {}

    fun setBackground(background: Drawable?) {}

    fun setStatusViewTextStyle(statusStyle: StyleConfig = StyleConfig.empty()) {}

    fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {}

    fun enableStatusbar(enable: Boolean) {}

    fun enableStatusView(enable: Boolean) {}

    fun enableTimestampView(enable: Boolean) {}

}
