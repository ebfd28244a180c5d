/*
 * Holds the state of an article screen and hands its actions to observers through SingleLiveData
 * fields. Callers set the response, bot account and feedback settings directly or through
 * setFeedbackData. onEventCall and onPostRequestCall each assign a new value, which an observer of
 * onEvent or onPostRequest then receives.
 */
package com.welrolix.convesationui.fragments

import android.arch.lifecycle.ViewModel
import android.content.Context
import com.welrolix.convesationui.structure.SingleLiveData
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.network.OnDataResponse

internal class ArticleViewModel: ViewModel() {

    var isArticle: Boolean = true
    var articleResponse: StatementResponse? = null
    var botAccount: BotAccount? = null
    var feedbackElement: FeedbackElement? = null
    var feedbackConfig: FeedbackConfiguration? = null

    /**
     * Declared lateinit, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var optionsUIProvider: QuickOptionUIProvider

    val onEvent: SingleLiveData<Event> = SingleLiveData()
    /**
     * Pairs each request with its callback, so an observer gets both in one value.
     */
    val onPostRequest: SingleLiveData<Pair<StatementRequest, OnDataResponse<*>>> = SingleLiveData()

    /**
     * Optional factory that is null until assigned, so callers must check it before building a
     * feedback view.
     */
    var generateFeedbackView : ((context: Context, displayType: Int) -> FeedbackUIAdapter)? = null


    fun setFeedbackData(feedbackElement: FeedbackElement?, configurations: FeedbackConfiguration?) {
        this.feedbackElement = feedbackElement
        this.feedbackConfig = configurations
    }

    fun onEventCall(eventCall: Event){
        onEvent.value = eventCall
    }

    fun onPostRequestCall(request: StatementRequest, callback: OnDataResponse<*>){
        onPostRequest.value = Pair(request, callback)
    }

}
