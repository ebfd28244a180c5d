/*
 * Declares the resource ids a remote view holder looks up: message text, persistent-option
 * container, layout and button, read-more, quick options and feedback container.
 */
package com.welrolix.convesationui.viewholder

interface RemoteResourcesDefiner {
    fun getTextViewId(): Int
    fun getPersistentOptionsContainerViewId(): Int
    fun getPersistentOptionLayout(): Int
    fun getPersistentOptionTextViewId(): Int
    fun getReadmoreViewId(): Int
    fun getQuickOptionsViewId(): Int
    fun getFeedbackContainerId(): Int
}
