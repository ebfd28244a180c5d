/*
 * Source-only marker annotation with no members, dropped at compile time.
 */
package com.welrolix.convesationui.structure

@Retention(AnnotationRetention.SOURCE)
internal annotation class ContentAlignment
