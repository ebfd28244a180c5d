/*
 * Shows the form of a FormEvent; when no provider is set, ChatController completes the callback
 * with null.
 */
package com.welrolix.convesationui.structure.controller

import com.integration.bold.boldchat.core.FormData
import com.welrolix.convesationui.bold.ui.FormListener

interface FormProvider {

    fun presentForm(formData: FormData, callback: FormListener)
}
