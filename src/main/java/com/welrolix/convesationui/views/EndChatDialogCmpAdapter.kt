/*
 * Adapter contract: presents an end-chat dialog with optional configs and holds its end-chat
 * callback.
 */
package com.welrolix.convesationui.views

interface EndChatDialogCmpAdapter: FloatingTextCmpAdapter<Unit> {
    fun presentDialog(positiveConfig: UIConfigs? = null, negativeConfig: UIConfigs? = null, messageConfig: UIConfigs? = null)
    var onEndChat: () -> Unit
}
