package com.welrolix.convesationui.bold.ui

import com.integration.bold.boldchat.visitor.api.Form
import com.welrolix.sdkcore.utils.Completion

/**
 * Delivers the filled Form on completion. onCancel reports a cancelled form by type, which may be
 * null.
 */
interface FormListener : Completion<Form> {

    // When Form have been canceled.
    fun onCancel(formType: String?)
}
