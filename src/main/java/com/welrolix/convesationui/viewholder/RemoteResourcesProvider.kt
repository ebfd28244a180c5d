/*
 * Supplies this module's R.id and R.layout constants for RemoteResourcesDefiner, so each getter
 * returns the same value on every call. The class is open, so a subclass can override single
 * getters to point at other views.
 */
package com.welrolix.convesationui.viewholder

import com.welrolix.convesationui.R

open class RemoteResourcesProvider : RemoteResourcesDefiner {

    override fun getTextViewId() =  R.id.viewholder_remote_bubble_message_textview

    override fun getPersistentOptionsContainerViewId() = R.id.vh_remote_inner_options

    /**
     * Unlike the other getters, this returns a layout resource, not a view id.
     */
    override fun getPersistentOptionLayout() = R.layout.viewholder_persistent_option

    override fun getPersistentOptionTextViewId() = R.id.persistent_option_button

    override fun getReadmoreViewId() = R.id.viewholder_bubble_readmore_textview

    override fun getQuickOptionsViewId() = R.id.viewholder_remote_bubble_outbubble_options_recycler

    override fun getFeedbackContainerId() = R.id.feedback_container
}
