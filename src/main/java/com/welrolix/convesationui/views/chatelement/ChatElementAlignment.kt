/*
 * Declares ChatElementAlignment, a memberless annotation kept only in source.
 */
package com.welrolix.convesationui.views.chatelement

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class ChatElementAlignment
