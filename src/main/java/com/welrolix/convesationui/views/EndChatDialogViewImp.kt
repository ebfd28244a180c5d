/*
 * Builds and shows an Android AlertDialog that confirms ending a chat, styled from three optional
 * UIConfigs. presentDialog fills the shared builder with a custom title and buttons, then stores
 * the created dialog in alertDialog. enable shows or dismisses that dialog and does nothing until
 * presentDialog has run once. The positive button calls onEndChat and the negative one only
 * dismisses. All styling goes through applyTextConfiguration.
 */
package com.welrolix.convesationui.views

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView

import com.welrolix.convesationui.structure.setStyleConfig

class EndChatDialogViewImp(val context: Context, override var onEndChat: () -> Unit) : EndChatDialogCmpAdapter {

    override var isFloating = false
    /**
     * The builder is kept across presentDialog calls, so a later call with null button text leaves
     * the button set by an earlier call in place.
     */
    var dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
    lateinit var alertDialog: AlertDialog

    /**
     * No view is returned because the dialog appears in its own window through enable.
     */
    override fun getView(): View? = null

    override fun presentDialog(positiveConfig: UIConfigs?, negativeConfig: UIConfigs?, messageConfig: UIConfigs?) {

        dialogBuilder.apply {
            // With a null messageConfig the title is an empty, unstyled TextView.
            setCustomTitle(TextView(context).apply { applyTextConfiguration(this, messageConfig) })

            // A button is added only when its config carries text.
            positiveConfig?.text?.let { positiveText -> setPositiveButton(positiveText) { _, _ -> onEndChat() }}
            negativeConfig?.text?.let { negativeText -> setNegativeButton(negativeText) { dialog, _ ->  dialog.dismiss() }}
        }

        // The dialog is built here and shown by enable(true). Its buttons are only created once it
        // is shown, so they are styled then.
        alertDialog = dialogBuilder.create().apply {

            setOnShowListener {
                getButton(AlertDialog.BUTTON_POSITIVE)?.also {
                    applyTextConfiguration(it, positiveConfig)
                }

                getButton(AlertDialog.BUTTON_NEGATIVE)?.also {
                    applyTextConfiguration(it, negativeConfig)
                }
            }
        }
    }

    override fun enable(enable: Boolean) {
        // Calls made before presentDialog are ignored instead of throwing on the uninitialized
        // lateinit.
        if (!::alertDialog.isInitialized) return
        if (enable) alertDialog.show() else alertDialog.dismiss()
    }

    /**
     * Copies only the non-null fields of value. The start drawable's padding is applied only when
     * a drawable is present.
     */
    private fun applyTextConfiguration(configuredTextView: TextView, value: UIConfigs?) {
        value?.also { uiConfigs ->

            uiConfigs.drawable?.also { drawable ->
                configuredTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

                uiConfigs.compoundDrawablesPadding?.also {
                    configuredTextView.compoundDrawablePadding = it
                }
            }

            uiConfigs.textStyle?.also {
                configuredTextView.setStyleConfig(it)
            }

            uiConfigs.text?.also {
                configuredTextView.text = it
            }

            uiConfigs.gravity?.also {
                configuredTextView.gravity = it
            }
        }
    }
}
