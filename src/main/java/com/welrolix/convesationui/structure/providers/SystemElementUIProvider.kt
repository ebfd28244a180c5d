/*
 * Supplies layouts and view holders for system messages. The factory's default methods describe a
 * regular and a removable layout, and overrideFactory lets a caller substitute a factory that
 * overrides either one.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.View

import com.welrolix.convesationui.R
import com.welrolix.convesationui.viewholder.SystemMessageViewHolder
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController

class SystemElementUIProvider(context: Context) : UIProvider<SystemElementUIProvider.SystemFactory, SystemElementAdapter, Unit>() {

    override var overrideFactory: SystemFactory = SystemFactory.Defaults()

    interface SystemFactory : UIInfoFactory {

        // Uses the same inner view id as info(); only the layout differs.
        fun removableSystemInfo(): ViewInfo = ViewInfo(R.layout.system_message_removable, R.id.message_textview)

        override fun info(): ViewInfo = ViewInfo(R.layout.system_message_regular, R.id.message_textview)

        open class Defaults : SystemFactory
    }

    @JvmName("internal_getSystemViewHolder")
    internal fun internal_getSystemViewHolder(view: View, controller: UIElementController): ChatElementViewHolder =
            SystemMessageViewHolder(view, controller)
}
