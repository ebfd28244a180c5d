/*
 * Configures outgoing upload bubbles: the base setup applies the standard outgoing styling and
 * centers the text both ways, and the content holder wraps a configured adapter from the factory.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.Gravity

import com.welrolix.convesationui.views.chatelement.BubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentHolder
import com.welrolix.convesationui.views.chatelement.BubbleFactory
import com.welrolix.convesationui.views.chatelement.UploadElementViewHolder

class UploadElementUIProvider : OutgoingElementUIProvider() {

    init {
        baseConfig = {
            it.also {
                BubbleFactory.applySDKOutgoingCustomization(it)
                it.setTextAlignment(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL)
            }
        }
    }

    override fun internal_getBubbleContentHolder(context: Context): BubbleContentHolder {
        // The cast throws ClassCastException if the factory's adapter is not a
        // BubbleContentAdapter.
        return UploadElementViewHolder(configure(overrideFactory.createOutgoing(context)) as BubbleContentAdapter)
    }
}
