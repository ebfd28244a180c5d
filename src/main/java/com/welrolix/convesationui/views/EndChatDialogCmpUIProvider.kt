/*
 * Builds end-chat dialog adapters. A replaceable factory makes an EndChatDialogViewImp with the
 * end-chat callback, and the configure block from UIProvider is applied to it. The base
 * configuration registered at construction presents the dialog with a localized title, an end-chat
 * label and the platform cancel label.
 */
package com.welrolix.convesationui.views

import android.content.Context
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.UIProvider

class EndChatDialogCmpUIProvider (context: Context) : UIProvider<EndChatDialogCmpUIProvider.EndChatDialogFactory, EndChatDialogCmpAdapter, Unit>(){

    /**
     * The create method reads this on every call, so reassigning it changes the dialog view that
     * later calls build.
     */
    override var overrideFactory: EndChatDialogFactory = EndChatDialogFactory.Default()

    /**
     * The configure result is checked as the adapter type, so a configure returning another type
     * throws ClassCastException.
     */
    fun create(context: Context, onEndChat: () -> Unit): EndChatDialogCmpAdapter =
            configure.invoke(overrideFactory.create(context, onEndChat))

    init {

        // The strings come from the constructor's context when this block runs, not from the
        // context passed to create.
        setBaseConfig{
            val titleConfig = UIConfigs().apply {
                text = context.getString(R.string.end_chat_dialog_title)
            }

            val ok = UIConfigs().apply {
                text = context.getString(R.string.end_chat)
            }

            val no = UIConfigs().apply {
                text = context.getString(android.R.string.cancel)
            }

            // The title config becomes the message, end-chat the positive button and cancel the
            // negative one.
            it.apply { presentDialog(positiveConfig = ok,negativeConfig = no,messageConfig =  titleConfig) }
        }
    }

    interface EndChatDialogFactory {

        /**
         * An implementer that overrides nothing still gets a plain EndChatDialogViewImp through
         * Default.
         */
        fun create(context: Context, onEndChat: () -> Unit): EndChatDialogViewImp {

            return Default().create(context, onEndChat)
        }

        class Default : EndChatDialogFactory {
            override fun create(context: Context, onEndChat: () -> Unit): EndChatDialogViewImp {
                return EndChatDialogViewImp(context, onEndChat)
            }

        }

    }
}
