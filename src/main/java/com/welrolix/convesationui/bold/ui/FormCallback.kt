/*
 * Callback through which a pre-chat form hands back its collected data, possibly null.
 */
package com.welrolix.convesationui.bold.ui

import com.integration.bold.boldchat.core.PreChatData

/**
 * @suppress
 */

interface FormCallback {

    fun onPreChatResult(formData: PreChatData?)
}
