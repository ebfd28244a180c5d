/*
 * A marker annotation, kept only in source, placed on String parameters such as
 * FormComponent.onError's errorType.
 */
package com.welrolix.convesationui.bold.ui

@Retention(AnnotationRetention.SOURCE)
annotation class FormFieldErrorType
