/*
 * Holds one field key's new option, its previous option or null, and a callback that reports
 * whether verification succeeded for that key.
 */
package com.welrolix.convesationui.bold.ui

import com.integration.bold.boldchat.visitor.api.FormFieldOption

class SelectionSpec(val fieldKey:String, val selectedOption: FormFieldOption, val prevOption: FormFieldOption?, val onVerified:(success:Boolean, key: String) -> Unit)
