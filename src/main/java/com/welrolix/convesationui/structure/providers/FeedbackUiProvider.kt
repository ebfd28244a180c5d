package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.abstractViewsAndListeners.NRCustomLikeView
import com.welrolix.nanoengine.FeedbackConfiguration

/**
 * What the article screen (NRArticleFragment) takes for its feedback: the like view and the
 * negative-feedback dialog's layout. ConversationViewsProvider gives both.
 */
interface FeedbackUiProvider {

    val negativeFeedbackDialogLayout: Int

    fun getCustomLikeView(context: Context, feedbackConfig: FeedbackConfiguration): NRCustomLikeView
}
