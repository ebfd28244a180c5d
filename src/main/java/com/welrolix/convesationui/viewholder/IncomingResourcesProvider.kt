/*
 * Supplies the incoming-message resource IDs from the convesationui R class, with each getter
 * returning one fixed ID. The class is open, so a subclass can override single getters to point at
 * other views.
 */
package com.welrolix.convesationui.viewholder

import com.welrolix.convesationui.R

@Deprecated("using class was deprecated and is not in use anymore")
open class IncomingResourcesProvider : IncomingResourcesDefiner {

    override val textViewId: Int
        get() = R.id.viewholder_remote_bubble_message_textview

    override fun getPersistentOptionsContainerViewId(): Int {
        return R.id.vh_remote_inner_options
    }

    /**
     * This is the only layout resource here, and getPersistentOptionTextViewId names a view within
     * it.
     */
    override fun getPersistentOptionLayout(): Int {
        return R.layout.viewholder_persistent_option
    }

    override fun getPersistentOptionTextViewId(): Int {
        return R.id.persistent_option_button
    }

    override fun getReadmoreViewId(): Int {
        return R.id.viewholder_bubble_readmore_textview
    }

    override fun getQuickOptionsViewId(): Int {
        return R.id.incoming_options_recycler
    }
}
