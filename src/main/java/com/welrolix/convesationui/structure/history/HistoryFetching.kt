/*
 * Names the two history fetch directions and a source-only annotation marking them.
 */
package com.welrolix.convesationui.structure.history

object HistoryFetching {

    const val Older = -1
    const val Newer = 1

    @Retention(AnnotationRetention.SOURCE)
    annotation class FetchDirection
}
