/*
 * Event named data that carries form data and a listener. formData casts the stored data back to
 * FormData on each read.
 */
package com.welrolix.convesationui.structure

import com.integration.bold.boldchat.core.FormData
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.sdkcore.utils.Event

class FormEvent(formData: FormData, val callback: FormListener) : Event("data", formData) {

    val formData: FormData
        get() = data as FormData

}
