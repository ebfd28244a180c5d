// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine

import com.welrolix.nanoengine.model.configuration.ConversationSettings
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.ResponseOptionsHandler
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.StatementScope

/** The configuration an account gets from the bot engine. */
class NRConfiguration {
    var eventTrackingSamplingLevel: Int = 0
    var conversationSettings: ConversationSettings = ConversationSettings()
    val kbLanguageCode: String? = null
    val initialText: String? = null
    var faqGroups: List<FaqGroup>? = null
    val welcomeArticleId: String? = null
    /** Milliseconds allowed to each request. */
    val requestTimeout: Int = 15000
}

/** A titled group of frequently asked questions, each leading to its article. */
class FaqGroup(val title: String = "", val faqs: List<Faq> = emptyList()) {

    class Faq(val articleId: Long = 0, val text: String = "")

    fun isEmpty(): Boolean = faqs.isEmpty()

    /** The group as a bot answer: its title, with one in-bubble option per question. */
    fun toStatementResponse(): StatementResponse = StatementResponse(title, scope = StatementScope.NanoBotScope).apply {
        optionsHandler = ResponseOptionsHandler().withPersistentOptions(faqs.map { faq ->
            QuickOption(faq.text, "welcome", "other", "article:${faq.articleId}", faq.articleId)
        })
    }
}
