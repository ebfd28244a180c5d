/*
 * Declares two top-level compile-time string constants, inlined at each use site.
 */
package com.welrolix.convesationui.bold.ui

const val RequiredField = "requiredField"
const val FieldInputError = "inputError"
