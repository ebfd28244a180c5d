// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

/** Holds the annotation that marks a tracking-query parameter prefix. */
object TrackParamsConstants {
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class TrackQueryParameters
}
