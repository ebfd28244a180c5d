// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine

/**
 * Links between articles. An article body links to another article as href="article:ID"; in the
 * chat these links read "nanoreplinkid://ID", a scheme the conversation opens as that article.
 */
object LinkedArticleHandler {

    const val LinkedArticle = "nanoreplinkid"

    private val articleLink = Regex("""href\s*=\s*(["'])article:(\d+)\1""", RegexOption.IGNORE_CASE)

    /** [html] with every article link rewritten to the linked-article scheme. */
    @JvmStatic
    fun updateLinkedArticles(html: String): String =
        articleLink.replace(html) { match -> "href=\"$LinkedArticle://${match.groupValues[2]}\"" }
}
