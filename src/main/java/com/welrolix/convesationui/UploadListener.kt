/*
 * Callback for upload results; errors are ignored unless onError is overridden.
 */
package com.welrolix.convesationui

import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.NRError

interface UploadListener : Completion<Any> {
    fun onError(@Suppress("UNUSED_PARAMETER") error: NRError) {}
}
