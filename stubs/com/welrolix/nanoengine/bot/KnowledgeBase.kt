// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.bot

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welrolix.nanoengine.FaqGroup
import com.welrolix.nanoengine.LinkedArticleHandler
import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.nanoengine.model.ApprovalResponse
import com.welrolix.nanoengine.model.ArticleResponse
import com.welrolix.nanoengine.model.AutocompleteResponse
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.ChatChannel
import com.welrolix.nanoengine.model.NRChannel
import com.welrolix.nanoengine.model.PhoneChannel
import com.welrolix.nanoengine.model.conversation.ChannelingRequest
import com.welrolix.nanoengine.model.conversation.FeedbackRequest
import com.welrolix.nanoengine.model.conversation.MultiAnswerItem
import com.welrolix.nanoengine.model.conversation.statement.ArticleMeta
import com.welrolix.nanoengine.model.conversation.statement.ArticleRequest
import com.welrolix.nanoengine.model.conversation.statement.PostbackRequest
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.ResponseOptionsHandler
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The bot engine's server, run in process: it answers the "nanoengine:" requests of [BotChat],
 * [WelrolixAPI.ApiFactory] and BotConfigurationSource (through DataManager) from the knowledge
 * base in knowledge_base.json beside this class, and records the feedback, reports and tickets it
 * gets in [feedbackLog], [reportLog] and [ticketLog].
 */
object KnowledgeBase {

    const val Scheme = "nanoengine"

    class FeedbackRecord(
        val eventId: String, val articleId: Long, val type: String, val reason: String?,
        val userText: String?, val prevEventId: String?, val kb: String?
    )

    class ReportRecord(val reportType: String, val articleId: Long, val apiName: String?, val statement: String?)

    val feedbackLog = CopyOnWriteArrayList<FeedbackRecord>()
    val reportLog = CopyOnWriteArrayList<ReportRecord>()
    val ticketLog = CopyOnWriteArrayList<Map<String, String>>()

    private val gson = Gson()
    private val data: Data by lazy {
        val stream = KnowledgeBase::class.java.getResourceAsStream("/com/welrolix/nanoengine/knowledge_base.json")
            ?: throw IllegalStateException("knowledge_base.json is missing from the class path")
        stream.reader(Charsets.UTF_8).use { gson.fromJson(it, Data::class.java) }
    }

    /** The last article answered in each conversation: what a timed feedback rates. */
    private val lastArticle = HashMap<String, Long>()

    @Volatile
    private var serving = false

    /** Lets DataManager hand the "nanoengine:" URLs to this server. */
    fun serve() {
        if (serving) return
        DataManager.registerHandler(Scheme) { request -> answer(request) }
        serving = true
    }

    val name: String
        get() = data.name

    // ---- requests ------------------------------------------------------------------------

    /** The URL of [operation] with [params]. */
    fun url(operation: String, vararg params: Pair<String, Any?>): String =
        "$Scheme:$operation" + params.filter { it.second != null }
            .joinToString("&", prefix = if (params.any { it.second != null }) "?" else "") { (key, value) ->
                key + "=" + URLEncoder.encode(value.toString(), "UTF-8")
            }

    private fun answer(request: HttpRequest): Any? {
        val operation = request.url.substringAfter(':').substringBefore('?')
        val params = request.url.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        return when (operation) {
            "conversation" -> openConversation(request.body as? BotAccount)
            "statement" -> statement(request.body as StatementRequest, params["conversation"])
            "welcome" -> welcome()
            "article" -> article(params["id"]?.toLongOrNull() ?: 0)
            "channels" -> ChannelsList(channelsFor(params["id"]?.toLongOrNull() ?: 0, params["positive"] == "true"))
            "feedback-prompt" -> feedbackPrompt(params["conversation"])
            "report" -> (request.body as ReportRecord).let { reportLog.add(it) }
            "configuration" -> configuration()
            "autocomplete" -> autocomplete(params["phrase"].orEmpty(), params["max"]?.toIntOrNull() ?: 3)
            "ticket" -> ticket(params)
            else -> NRError("request_error", "unknown_operation", request.url)
        }
    }

    private fun openConversation(account: BotAccount?): Any {
        if (account == null || account.apiKey().isBlank())
            return NRError("conversation_error", "missing_params_error", "an api key is needed to open a conversation")
        account.knowledgeBase = data.name
        return UUID.randomUUID().toString()
    }

    /** A user token for [account]: the same one for the same api key. */
    fun userToken(account: BotAccount): String =
        UUID.nameUUIDFromBytes((data.name + ":" + account.apiKey()).toByteArray()).toString()

    private fun statement(request: StatementRequest, conversationId: String?): Any {
        val response: Any = when (request) {
            is FeedbackRequest -> return recordFeedback(request)
            is ChannelingRequest -> return ChannelsList(channelsFor(request.articleId, request.clientState == "positiveFeedback"))
            is ArticleRequest -> articleById(request.getArticleId())?.let { toResponse(it, request) }
                ?: NRError("statement_error", "article_not_found", request)
            is PostbackRequest -> postback(request, conversationId)
            else -> toResponse(bestMatch(request.text) ?: noAnswer(), request)
        }
        if (response is StatementResponse && conversationId != null && response.articleId != 0L)
            synchronized(lastArticle) { lastArticle[conversationId] = response.articleId }
        return response
    }

    private fun postback(request: PostbackRequest, conversationId: String?): Any {
        val postback = request.postback.orEmpty()
        if (postback.startsWith("feedback:")) {
            val type = postback.substringAfter("feedback:")
            val articleId = conversationId?.let { synchronized(lastArticle) { lastArticle[it] } } ?: 0L
            feedbackLog.add(FeedbackRecord(UUID.randomUUID().toString(), articleId, type, "timed", null, null, data.name))
            return data.feedbackPrompt?.replies?.get(type)?.let { articleById(it) }?.let { toResponse(it, request) }
                ?: NRError("statement_error", "article_not_found", request)
        }
        val article = request.postbackArticleId.takeIf { it != 0L }?.let { articleById(it) }
            ?: bestMatch(postback.ifBlank { request.text })
            ?: noAnswer()
        return toResponse(article, request)
    }

    private fun welcome(): StatementResponse =
        configuration().welcomeArticleId?.toLongOrNull()?.let { articleById(it) }?.let { toResponse(it, null) }
            ?: StatementResponse()

    private fun article(id: Long): Any = articleById(id)?.let {
        ArticleResponse(it.id, it.title, LinkedArticleHandler.updateLinkedArticles(it.body), ChannelsList(channels(it.channels)))
    } ?: NRError("article_error", "article_not_found", "article $id")

    private fun feedbackPrompt(conversationId: String?): Any {
        val prompt = data.feedbackPrompt ?: return NRError("feedback_error", "no_feedback_prompt")
        if (conversationId == null || synchronized(lastArticle) { lastArticle[conversationId] } == null)
            return NRError("feedback_error", "nothing_to_rate")
        return StatementResponse(prompt.text).apply {
            optionsHandler = ResponseOptionsHandler().withQuickOptions(prompt.options.map { option ->
                QuickOption(option.text, "postback", "feedback", "feedback:${option.feedback}", 0)
            })
        }
    }

    private fun recordFeedback(request: FeedbackRequest): ApprovalResponse {
        if (articleById(request.articleId) == null || request.type !in setOf("positive", "negative"))
            return ApprovalResponse(false, null)
        val eventId = UUID.randomUUID().toString()
        feedbackLog.add(FeedbackRecord(eventId, request.articleId, request.type, request.reason, request.userText, request.prevEventId, request.kb))
        return ApprovalResponse(true, eventId)
    }

    private fun ticket(params: Map<String, String>): String {
        ticketLog.add(params)
        return "Ticket ${ticketLog.size} received"
    }

    // ---- configuration and FAQs -----------------------------------------------------------

    /** A new copy of the configuration accounts get, with the FAQ groups filled in. */
    fun configuration(): NRConfiguration = gson.fromJson(data.configuration ?: JsonObject(), NRConfiguration::class.java).apply {
        faqGroups = data.faqGroups.map { group ->
            FaqGroup(group.title, group.articleIds.mapNotNull { id -> articleById(id)?.let { FaqGroup.Faq(id, it.title) } })
        }
    }

    /** The first FAQ group that has questions, as a bot answer. */
    fun faqs(): StatementResponse? = configuration().faqGroups?.firstOrNull { !it.isEmpty() }?.toStatementResponse()

    // ---- matching -------------------------------------------------------------------------

    private val stopWords = setOf(
        "a", "an", "the", "to", "of", "in", "on", "at", "for", "and", "or", "is", "are", "am", "be", "it", "i",
        "my", "me", "you", "your", "we", "do", "does", "did", "can", "could", "how", "what", "when", "where",
        "why", "which", "with", "there", "this", "that", "want", "need", "please"
    )

    private fun words(text: String): List<String> =
        Regex("[\\p{L}\\p{N}]+").findAll(text.replace(Regex("<[^>]*>"), " ").lowercase()).map { it.value }.toList()

    /** Same word, or one a prefix of the other when both have 4 letters or more. */
    private fun sameWord(typed: String, word: String): Boolean =
        typed == word || (minOf(typed.length, word.length) >= 4 && (word.startsWith(typed) || typed.startsWith(word)))

    /**
     * The searchable article whose title (3 points a word), keywords (2) and body (1) best match
     * the query's words; the first one of the file on a tie, null when no word matches.
     */
    private fun bestMatch(query: String): Article? {
        val queryWords = words(query).filterNot { it in stopWords }.distinct()
        if (queryWords.isEmpty()) return null
        return data.articles.filter { it.searchable }.map { article ->
            val title = words(article.title)
            val keywords = article.keywords.flatMap { words(it) }
            val body = words(article.body)
            article to queryWords.sumOf { typed ->
                when {
                    title.any { sameWord(typed, it) } -> 3
                    keywords.any { sameWord(typed, it) } -> 2
                    body.any { sameWord(typed, it) } -> 1
                    else -> 0
                }
            }
        }.filter { it.second > 0 }.maxByOrNull { it.second }?.first
    }

    /**
     * The titles of searchable articles with a word starting with a typed word, best first: each
     * as its words split by '|', a matching word marked with '*'.
     */
    fun autocomplete(phrase: String, maxResults: Int): AutocompleteResponse {
        val typed = words(phrase).let { all -> all.filterNot { it in stopWords }.ifEmpty { all } }
        val answers = if (typed.isEmpty()) emptyList() else data.articles.filter { it.searchable }.mapNotNull { article ->
            val titleWords = article.title.split(Regex("\\s+")).filter { it.isNotEmpty() }
            val marked = titleWords.map { word ->
                val plain = words(word).firstOrNull().orEmpty()
                word to (plain.isNotEmpty() && typed.any { plain.startsWith(it) })
            }
            val score = typed.count { t -> marked.any { (word, _) -> words(word).firstOrNull()?.startsWith(t) == true } }
            if (score == 0) null
            else score to AutocompleteResponse.Answer(marked.joinToString("|") { (word, hit) -> if (hit) "$word*" else word }, article.id.toString())
        }.sortedByDescending { it.first }.take(maxResults).map { it.second }
        return AutocompleteResponse(phrase, answers)
    }

    // ---- articles -------------------------------------------------------------------------

    private fun articleById(id: Long): Article? = data.articles.firstOrNull { it.id == id }

    private fun noAnswer(): Article = articleById(data.noAnswerArticleId)
        ?: throw IllegalStateException("the knowledge base has no \"no answer\" article ${data.noAnswerArticleId}")

    private fun channels(ids: List<String>): List<NRChannel> = ids.mapNotNull { id -> data.channels.firstOrNull { it.id == id } }.map { it.toChannel() }

    /** After a positive rating the knowledge base's own choice; else the article's channels, or that choice. */
    private fun channelsFor(articleId: Long, positive: Boolean): List<NRChannel> {
        val forState = data.feedbackChannels[if (positive) "positiveFeedback" else "negativeFeedback"].orEmpty()
        val own = articleById(articleId)?.channels.orEmpty()
        return channels(if (positive || own.isEmpty()) forState else own)
    }

    /** [article] as the answer to [request]. */
    private fun toResponse(article: Article, request: StatementRequest?): StatementResponse {
        val body = LinkedArticleHandler.updateLinkedArticles(article.body)
        return (if (request != null) StatementResponse(body, request) else StatementResponse(body)).apply {
            scope = StatementScope.NanoBotScope
            statement = article.title
            articleId = article.id
            if (article.carousel.isNotEmpty()) {
                responseType = "carousel"
                multiAnswers = ArrayList(article.carousel.map { item ->
                    MultiAnswerItem(item.title, item.subtitle, item.imageUrl, item.options.map { it.toOption("other") })
                })
            }
            optionsHandler = ResponseOptionsHandler()
                .withQuickOptions(article.quickOptions.map { it.toOption("other") } +
                        article.inlineOptions.map { it.toOption("inlineChoice") } +
                        channels(article.channels).map { QuickOption(it, "postback") })
                .withPersistentOptions(article.persistentOptions.map { it.toOption("other") })
            articleMeta = ArticleMeta(article.escalation, article.visibility)
        }
    }

    // ---- the file's shapes (read with Gson) -----------------------------------------------

    private class Data(
        val name: String = "",
        val noAnswerArticleId: Long = 0,
        val configuration: JsonObject? = null,
        val faqGroups: List<FaqGroupData> = emptyList(),
        val channels: List<ChannelData> = emptyList(),
        val feedbackChannels: Map<String, List<String>> = emptyMap(),
        val feedbackPrompt: FeedbackPromptData? = null,
        val articles: List<Article> = emptyList()
    )

    private class FaqGroupData(val title: String = "", val articleIds: List<Long> = emptyList())

    private class FeedbackPromptData(
        val text: String = "",
        val options: List<OptionData> = emptyList(),
        val replies: Map<String, Long> = emptyMap()
    )

    /** A channel; [type] 1 a ticket form or, with [linkUrl], a link; 3 a live chat; 5 a phone. */
    private class ChannelData(
        val id: String = "", val type: Int = 0, val text: String = "", val buttonText: String? = null,
        val icon: String? = null, val linkUrl: String? = null, val phoneNumber: String? = null, val chatProvider: String? = null
    ) {
        fun toChannel(): NRChannel = when (type) {
            3 -> ChatChannel(id, text, buttonText, icon, chatProvider)
            5 -> PhoneChannel(id, text, buttonText, icon, phoneNumber)
            else -> NRChannel(type, id, text, buttonText, icon, linkUrl)
        }
    }

    /** An option: a postback to [article], a "url" to open, a "clickToCall" to [phoneNumber], or a rating. */
    private class OptionData(
        val text: String = "", val type: String = "postback", val article: Long = 0,
        val url: String? = null, val phoneNumber: String? = null, val feedback: String? = null
    ) {
        fun toOption(kind: String): QuickOption = when (type) {
            "url", "clickToCall" -> QuickOption.link(text, type, url, phoneNumber)
            else -> QuickOption(text, type, kind, "article:$article", article)
        }
    }

    private class CarouselItemData(
        val title: String? = null, val subtitle: String? = null, val imageUrl: String? = null,
        val options: List<OptionData> = emptyList()
    )

    /**
     * An article: its options, the ids of its channels, its carousel items, its escalation (4 pushes
     * a live chat) and visibility bits (2: instant feedback); [searchable] false keeps it out of
     * answers to questions and out of autocomplete.
     */
    private class Article(
        val id: Long = 0,
        val title: String = "",
        val body: String = "",
        val keywords: List<String> = emptyList(),
        val searchable: Boolean = true,
        val quickOptions: List<OptionData> = emptyList(),
        val inlineOptions: List<OptionData> = emptyList(),
        val persistentOptions: List<OptionData> = emptyList(),
        val channels: List<String> = emptyList(),
        val carousel: List<CarouselItemData> = emptyList(),
        val escalation: Int? = null,
        val visibility: Int = 255
    )
}
