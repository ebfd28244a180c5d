/*
 * Groups the providers for incoming, outgoing, upload and system chat elements, and gives layout
 * info for date headers and the waiting indicator. Only the incoming and system providers receive
 * the constructor's context. Replacing overrideFactory changes which layouts are used.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.View
import com.welrolix.convesationui.R
import com.welrolix.convesationui.viewholder.ProgressViewHolder
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder
import kotlin.jvm.JvmName

class ChatElementsUIProvider(context: Context) : UIProvider<ChatElementsUIProvider.ChatElementsFactory, Unit ,Unit>() {

    val incomingUIProvider: IncomingElementUIProvider = IncomingElementUIProvider(context)

    val outgoingUIProvider: OutgoingElementUIProvider = OutgoingElementUIProvider()

    val uploadUIProvider: UploadElementUIProvider = UploadElementUIProvider()

    val systemUIProvider = SystemElementUIProvider(context)

    override var overrideFactory: ChatElementsFactory = ChatElementsFactory.Defaults()

    interface ChatElementsFactory {
        fun datestampInfo(): ViewInfo = ViewInfo(R.layout.chat_header_view, R.id.header_text)

        fun waitingProgressInfo(): ViewInfo = ViewInfo(R.layout.progress_item_viewholder)

        class Defaults: ChatElementsFactory
    }

    @JvmName("internal_getProgressViewHolder")
    internal fun getProgressViewHolder(view: View): ChatComponentViewHolder = ProgressViewHolder(view)
}
