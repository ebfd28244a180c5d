/*
 * Adapts a BotChat session to the shared chat-handler contract. Outgoing statements go through
 * post, which cancels pending feedback, records them in a StatementTrace, forwards them to BotChat
 * and reports the post status to the listener. Responses come back through an internal
 * BotChatListener, which updates the trace, hands them to the FeedbackHandler and republishes them
 * as message or error events. Article and channel requests are bridged to Completion callbacks by
 * ResponseCompletion, which recodes errors. Configuration changes reach both BotChat and the
 * feedback handler through onConfigurationUpdate.
 */
package com.welrolix.convesationui.bot

import android.util.Log
import com.integration.core.AccountEvent
import com.integration.core.ErrorEvent
import com.integration.core.MessageEvent
import com.integration.core.StatusEvent
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.handlers.BaseChatHandler
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotChat
import com.welrolix.nanoengine.bot.BotChatListener
import com.welrolix.nanoengine.model.ArticleResponse
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.configuration.FeedbackFtr
import com.welrolix.nanoengine.model.conversation.statement.ArticleRequest
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.EventTrackerHandler
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type

class BotChatHandler(account: BotAccount) : BaseChatHandler() {

    companion object {
        const val TAG_BotChatHandler = "BotChatHandler"
    }

    internal var botChat: BotChat
    /**
     * Holds the current statement thread, from the last new statement onward, plus the last
     * article id seen.
     */
    private var statementTrace: StatementTrace
    private val feedbackHandler: FeedbackHandler
    private var internalListener: BotChatListener
    /**
     * BotChat's token fetcher, copied once at construction.
     */
    internal val getUserToken: (onToken: (String?) -> Unit) -> Unit

    init {

        botChat = BotChat(account = account)
        statementTrace = StatementTrace()

        feedbackHandler = FeedbackHandler().apply {
            // Feedback responses are requested only while BotChat has a session, and going through
            // onPost cancels any pending feedback first.
            requestFeedbackResponse = { onResponse ->
                if (botChat.hasSession) {
                    onPost {
                        botChat.createFeedbackResponse(onResponse)
                    }
                }
            }
            // Feedback events come back to this handler, so they pass through handleEvent.
            listener = this@BotChatHandler
        }

        internalListener = object : BotChatListener {
            // Runs when BotChat receives a conversation id; it announces the chat as started and
            // republishes the account.
            override fun conversationIdUpdated(conversationId: String) {
                passStateEvent("started")
                passEvent(AccountEvent(botChat.account))
            }

            override fun onResponse(response: StatementResponse) {

                // Only non-empty, error-free responses are traced and forwarded. Anything else
                // becomes an error event, built as statement_error from the request when the
                // response carries no error.
                if (!response.isEmpty() && response.getError() == null) {

                    // An article id of 0 counts as absent and leaves the traced id unchanged.
                    response.getArticleId()?.takeIf { it != 0L }?.let { statementTrace.traceArticleId(it) }
                    // A non-blank statement that differs from the current starting one begins a
                    // new trace, seeded with its request, before the response is added. Two
                    // responses to the same statement therefore share one trace.
                    response.getStatement()?.takeIf { it.isNotBlank() && it != statementTrace.getStartingStatement() }?.let {
                        statementTrace.startTrace()
                        response.getStatementRequest()?.let { statementTrace.addTrace(it) }
                    }

                    statementTrace.addTrace(response)

                    feedbackHandler.onResponse(response)

                    listener?.also {
                        // The response is stamped with the bot scope before it is published.
                        response.setScope(scope)
                        it.handleEvent("message", MessageEvent(response))
                    }

                } else {
                    listener?.handleEvent("error", ErrorEvent(response.getError() ?: NRError("statement_error", "empty_response_error", response.getStatementRequest())))
                }
            }

            override fun onError(error: NRError) {
                listener?.handleEvent("error", ErrorEvent(error))
            }

        }

        // The listener is attached only after the trace and the feedback handler exist, because
        // its callbacks use both.
        botChat.setBotChatListener(internalListener)
        getUserToken = botChat.getUserToken
    }

    val account
        get() = botChat.account

    override fun isLiveChat(): Boolean = false

    /**
     * Setting a provider also pushes its feedback config to the feedback handler and notifies
     * BotChat.
     */
    override var configurationProvider: ChatConfigurationProvider?
        get() = botChat.configurationProvider
        set(value) {
            botChat.configurationProvider = value
            onConfigurationUpdate()
        }

    override var eventTracker: EventTrackerHandler?
        get() = botChat.botEventTrackerHandler
        set(value) {
            botChat.botEventTrackerHandler = value
        }

    val tracedArticleId
        get() = statementTrace.tracedArticleId

    val tracedStatement
        get() = statementTrace.getStartingStatement()

    /**
     * Requires both the base condition and a live BotChat session.
     */
    override val isActive: Boolean
        get() = super.isActive && botChat.hasSession

    /**
     * The accountInfo argument is ignored; the conversation uses the account given at
     * construction.
     */
    override fun startChat(accountInfo: AccountInfo?) {
        chatStarted = true
        botChat.initConversation()
    }

    /**
     * Only clears the flag and publishes the ended state; it does not touch the BotChat session.
     */
    override fun endChat(forceClose: Boolean) {
        chatStarted = false
        passStateEvent("ended")
    }

    override fun destruct() {
        super.destruct()
        Log.d(TAG_BotChatHandler, ":destruct")

        feedbackHandler.destruct()
        botChat.destruct()
    }

    /**
     * Pausing cancels any pending feedback request.
     */
    override fun onPause() {
        super.onPause()
        feedbackHandler.cancel()
    }

    override val scope
        get() = StatementScope.NanoBotScope

    /**
     * Message events go straight to the listener; every other name goes to the base handler.
     */
    override fun handleEvent(name: String, event: Event) {
        when (name) {
            "message" -> listener?.handleEvent("message", event)
            else -> super.handleEvent(name, event)
        }
    }

    fun report(reportType: String, articleId: Long, apiName: String?, statement: String?) {
        this.botChat.report(reportType, articleId, apiName, statement)
    }

    fun getArticle(articleId: Long, completion: Completion<DataStructure<ArticleResponse>>) {
        // Any error is recoded as article_error by ResponseCompletion.
        this.botChat.getArticle(articleId, ResponseCompletion("article_error", ArticleResponse::class.java, completion))
    }

    fun getArticleChannels(articleId: Long, forPositiveFeedback: Boolean, completion: Completion<DataStructure<ChannelsList>>) {
        this.botChat.getArticleChannels(articleId, forPositiveFeedback, ResponseCompletion("article_error", ChannelsList::class.java, completion))
    }

    internal fun onPost(postFun: () -> Unit) {

        feedbackHandler.cancel()
        postFun()
    }

    fun <T> postRequest(request: StatementRequest, callback: OnDataResponse<T>? = null) {

        // OnStatementResponse callbacks are routed to postStatement. Any other callback, including
        // null, goes to postRequest.
        if (callback is OnStatementResponse) {
            this.botChat.postStatement(request, callback)
        } else {
            this.botChat.postRequest(request, callback)
        }

    }
    override fun post(message: ChatStatement) {

        feedbackHandler.cancel()

        // Article requests also update the traced article id before the statement is traced.
        if (message is ArticleRequest) {
            statementTrace.traceArticleId(message.getArticleId())
        }
        statementTrace.addTrace(message)

        val statementRequest = StatementFactory.create(message).apply {
            scope = this@BotChatHandler.scope
        }

        val postStatus = this.botChat.postStatement(statementRequest)
        // The post status is reported right away, tagged with the message timestamp and the
        // request that was built.
        listener?.handleEvent("statement_status", StatusEvent(message.getTimestamp(), postStatus, statementRequest))
    }


    override fun isEnabled(featureName: String): Boolean {
        // The default from UiConfigurations is used when there is no provider, and it is passed to
        // the provider as its fallback otherwise.
        val defaultStatus = UiConfigurations.FeaturesDefaults.isEnabled(featureName)
        return configurationProvider?.isEnabled(featureName, defaultStatus) ?: defaultStatus
    }

    fun setEntitiesProvider(provider: EntitiesProvider?) {
        this.botChat.setEntitiesProvider(provider)
    }

    /**
     * Replaces the traced article id directly without starting a new trace.
     */
    fun updateArticleId(articleId: Long) {
        statementTrace.tracedArticleId = articleId
    }

    fun registerFeedback(articleId: Long, feedbackType: String) {
        feedbackHandler.registerFeedback(articleId, feedbackType)
    }

    fun getRegisteredFeedback(articleId: Long): String? {
        return feedbackHandler.getRegisteredFeedback(articleId)
    }

    /**
     * @return a FAQs statement response or null if faq list is not available
     */
    fun getFAQs(): StatementResponse? {
        return this.botChat.getFAQs()
    }

    /**
     * Fetches the welcome article and passes it to [callback]
     */
    fun getWelcomeArticle(callback: OnStatementResponse) {
        return this.botChat.getWelcomeArticle(callback)
    }

    fun getFeedbackConfig(): FeedbackConfiguration {
        // Uses a default FeedbackFtr when there is no provider or the provider returns no config.
        val feedbackFtr = configurationProvider?.getFeedbackConfig() ?: FeedbackFtr()
        return feedbackFtr.getFeedbackConfig()
    }

    fun onConfigurationUpdate() {
        feedbackHandler.feedbackConfig = configurationProvider?.getFeedbackConfig()
        botChat.onConfigurationUpdated()
    }

    /**
     * Adapts OnDataResponse to a Completion. It reports clazz as the response type and wraps
     * either the data or the error in a DataStructure.
     */
    inner class ResponseCompletion<T>(val erCode: String, private val clazz: Class<*>, private val completion: Completion<DataStructure<T>>?) : OnDataResponse<T> {

        override fun getType(): Type {
            return clazz
        }

        override fun onError(error: NRError) {
            completion?.onComplete(DataStructure(error = getError(error)))
        }

        override fun onResponse(response: Response<T>) {
            // Success needs data present and no error; anything else is reported as an error.
            if (response.getData() != null && response.getError() == null) {
                completion?.onComplete(DataStructure(data = response.getData()))
            } else {
                completion?.onComplete(DataStructure(error = getError(response.getError())))
            }
        }

        /**
         * Mutates the given error, moving its code into reason and setting erCode. For example,
         * code "net_fail" under article_error becomes errorCode article_error with reason
         * "net_fail". A null error is replaced by a new empty_response_error.
         */
        private fun getError(error: NRError?): NRError {
            return if (error != null) {
                error.reason = error.errorCode
                error.errorCode = erCode
                error
            } else {
                NRError(erCode, "empty_response_error", "data is missing from response")
            }
        }
    }

}
