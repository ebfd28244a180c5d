/*
 * Contract for a queued chat component whose style, background and bounds callers set, which can
 * be moved on top, with a wait-cancel callback.
 */
package com.welrolix.convesationui.structure.components

import android.graphics.drawable.Drawable
import com.welrolix.nanoengine.model.configuration.StyleConfig

interface QueueCmpAdapter : ChatComponent<Unit> {
    fun setStyleConfig(styleConfig: StyleConfig)
    fun setBackground(background: Drawable?)
    fun setPosition(left: Int, top: Int, right: Int, bottom: Int)
    fun positionOnTop()
    /**
     * Nullable, so a listener is optional and implementers must null-check it before invoking.
     */
    var onCancelWait: (() -> Unit)?
}
