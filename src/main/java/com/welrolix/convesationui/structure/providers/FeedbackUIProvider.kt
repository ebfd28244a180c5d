/*
 * Builds feedback views for the conversation UI by display type: the provider holds a replaceable
 * FeedbackFactory, which picks between an iconic and a textual view.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.views.FeedbackIconicView
import com.welrolix.convesationui.views.FeedbackTextualView

class FeedbackUIProvider : UIProvider<FeedbackUIProvider.FeedbackFactory, FeedbackUIAdapter, FeedbackElement>() {

    /**
     * Starts as Defaults; assigning another FeedbackFactory changes which views are built.
     */
    override var overrideFactory: FeedbackFactory = FeedbackFactory.Defaults()

    interface FeedbackFactory {

        // Overrides nothing, so it uses the interface's default create.
        class Defaults : FeedbackFactory

        // display type 0 is iconic, any other type is textual
        fun create(context: Context, feedbackDisplayType : Int): FeedbackUIAdapter =  when(feedbackDisplayType) {
                // Each call constructs a new view for the given context.
                0 -> FeedbackIconicView(context)
                else -> FeedbackTextualView(context)
        }
    }
}
