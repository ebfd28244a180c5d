package com.welrolix.convesationui.structure.history

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Marks the direction in which history elements are fetched.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class FetchDirection
