// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.bot

import com.welrolix.nanoengine.model.ArticleResponse
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.conversation.Conversation
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.EventTrackerHandler
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type

/**
 * A conversation with the bot engine for [account]. Requests go through DataManager to the
 * engine's server ([KnowledgeBase], in process); answers arrive on the main thread, to the
 * request's callback or else to the [BotChatListener].
 */
class BotChat(val account: BotAccount) {

    private var listener: BotChatListener? = null
    private var conversationId: String? = null
    private var entitiesProvider: EntitiesProvider? = null

    var configurationProvider: ChatConfigurationProvider? = null
    var botEventTrackerHandler: EventTrackerHandler? = null

    /** True once a conversation was opened, until [destruct]. */
    val hasSession: Boolean
        get() = conversationId != null

    /** Hands the engine's user token for this account to the given callback. */
    val getUserToken: ((String?) -> Unit) -> Unit = { onToken -> onToken(KnowledgeBase.userToken(account)) }

    init {
        KnowledgeBase.serve()
    }

    fun setBotChatListener(listener: BotChatListener) {
        this.listener = listener
    }

    /** Opens a conversation; its id reaches the listener's conversationIdUpdated. */
    fun initConversation() {
        fetch(request("conversation", body = account), String::class.java, { id ->
            conversationId = id
            account.setLastConversation(Conversation(id))
            listener?.conversationIdUpdated(id)
        }, { error -> listener?.onError(error) })
    }

    fun destruct() {
        listener = null
        conversationId = null
        entitiesProvider = null
    }

    /** Nothing to refresh: the provider is read when it is needed. */
    fun onConfigurationUpdated() {}

    fun setEntitiesProvider(provider: EntitiesProvider?) {
        entitiesProvider = provider
    }

    /**
     * Sends [request]: its answer goes to [callback], or to the listener without one. Returns 1
     * when sent, -1 when there is no conversation or nothing to send.
     */
    @JvmOverloads
    fun postStatement(request: StatementRequest, callback: OnStatementResponse? = null): Int {
        val error = when {
            !hasSession -> NRError("statement_error", "no_session_error", request)
            request.javaClass == StatementRequest::class.java && request.text.isBlank() ->
                NRError("statement_error", "empty_statement_error", request)
            else -> null
        }
        if (error != null) {
            callback?.onError(error) ?: listener?.onError(error)
            return -1
        }
        DataManager.getInstance().fetchData(statementRequest(request), callback ?: object : OnStatementResponse {
            override fun onResponse(response: StatementResponse) {
                listener?.onResponse(response)
            }

            override fun onError(error: NRError) {
                listener?.onError(error)
            }
        })
        return 1
    }

    /** Sends [request] (a feedback or channeling request, say); its answer goes to [callback]. */
    fun <T> postRequest(request: StatementRequest, callback: OnDataResponse<T>?) {
        when {
            !hasSession -> callback?.onError(NRError("statement_error", "no_session_error", request))
            callback != null -> DataManager.getInstance().fetchData(statementRequest(request), callback)
            else -> DataManager.getInstance().fetchData(statementRequest(request), object : OnDataResponse.Defaults<Any>() {})
        }
    }

    fun getArticle(articleId: Long, callback: OnDataResponse<ArticleResponse>) {
        DataManager.getInstance().fetchData(request("article", "id" to articleId), callback)
    }

    fun getArticleChannels(articleId: Long, forPositiveFeedback: Boolean, callback: OnDataResponse<ChannelsList>) {
        DataManager.getInstance().fetchData(request("channels", "id" to articleId, "positive" to forPositiveFeedback), callback)
    }

    /** The timed feedback prompt about the last answer of this conversation. */
    fun createFeedbackResponse(callback: OnStatementResponse) {
        DataManager.getInstance().fetchData(request("feedback-prompt", "conversation" to conversationId), callback)
    }

    /** Records that channel [apiName] (report type "1" ticket, "3" chat, "5" phone) was used. */
    fun report(reportType: String, articleId: Long, apiName: String?, statement: String?) {
        DataManager.getInstance().fetchData(
            request("report", body = KnowledgeBase.ReportRecord(reportType, articleId, apiName, statement)),
            object : OnDataResponse.Defaults<Any>() {})
    }

    /** The first group of frequently asked questions, or null when there is none. */
    fun getFAQs(): StatementResponse? = KnowledgeBase.faqs()

    /** The welcome article; an empty answer when there is none. */
    fun getWelcomeArticle(callback: OnStatementResponse) {
        DataManager.getInstance().fetchData(request("welcome"), callback)
    }

    private fun statementRequest(request: StatementRequest) =
        request("statement", "conversation" to conversationId, body = request)

    private fun request(operation: String, vararg params: Pair<String, Any?>, body: Any? = null): HttpRequest =
        HttpRequest(KnowledgeBase.url(operation, *params), body = body)

    private fun <T> fetch(request: HttpRequest, type: Class<T>, onData: (T) -> Unit, onFailure: (NRError) -> Unit) {
        DataManager.getInstance().fetchData(request, object : OnDataResponse<T> {
            override fun getType(): Type = type

            override fun onResponse(response: Response<T>) {
                response.data?.let(onData) ?: onFailure(response.error ?: NRError("request_error", "empty_response_error"))
            }

            override fun onError(error: NRError) = onFailure(error)
        })
    }
}
