/*
 * Declares, as a deprecated contract, which resource IDs an incoming message view holder should
 * use.
 */
package com.welrolix.convesationui.viewholder

@Deprecated("Not in use")
interface IncomingResourcesDefiner {
    val textViewId: Int

    fun getPersistentOptionsContainerViewId(): Int

    fun getQuickOptionsViewId(): Int
    /**
     * Returns a layout resource, unlike the other members, which return view IDs.
     */
    fun getPersistentOptionLayout(): Int
    fun getPersistentOptionTextViewId(): Int

    fun getReadmoreViewId(): Int
}
