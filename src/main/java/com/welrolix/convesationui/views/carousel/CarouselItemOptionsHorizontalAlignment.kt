/*
 * Marker annotation with no members, kept only in source, not in compiled classes.
 */
package com.welrolix.convesationui.views.carousel

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class CarouselItemOptionsHorizontalAlignment
