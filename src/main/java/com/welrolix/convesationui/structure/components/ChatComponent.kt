/*
 * Declares a chat UI component that receives DATA through update and can be enabled, paused and
 * cleared. It may also expose a view, a Notifiable and a notice dispatcher, and every member has a
 * no-op default.
 */
package com.welrolix.convesationui.structure.components

import android.view.View
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable

interface ChatComponent<DATA> {

    fun enable(enable: Boolean) {}
    fun update(data: DATA) {}
    fun getNotifier(): Notifiable? = null

    fun setListener(listener: ((CmpEvent) -> Unit)? = null) {}
    fun clear() {}
    fun pause() {}
    fun getView(): View? = null
    var noticeDispatcher: DispatchContinuation?
        get() = null
        set(value) {}

    /**
     * Adds nothing of its own, so it gives a concrete instance built from the interface defaults.
     */
    open class Defaults<DATA> : ChatComponent<DATA>
}
