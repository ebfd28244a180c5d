/*
 * The contract for one form field: validate itself, show a typed error, and return its value.
 */
package com.welrolix.convesationui.bold.ui

interface FormComponent {
    fun validate(): Boolean
    fun onError(@FormFieldErrorType errorType: String)
    fun getData(): String?
}
