// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.bot

import android.util.Base64
import android.text.TextUtils
import com.welrolix.nanoengine.model.NRChannel
import com.welrolix.sdkcore.utils.network.HttpRequest

class WelrolixAPI {

    /** Builds the requests and URLs of the bot engine's server (see [KnowledgeBase]). */
    object ApiFactory {

        /** The request for at most [maxResults] article titles matching [phrase], for DataManager. */
        fun autocompleteRequest(account: BotAccount, phrase: String, maxResults: Int): HttpRequest {
            KnowledgeBase.serve()
            return HttpRequest(KnowledgeBase.url("autocomplete", "phrase" to phrase, "max" to maxResults, "token" to KnowledgeBase.userToken(account)))
        }

        /**
         * The ticket web form of [channel], as a data: URL: name, e-mail and message (filled with
         * [statement]). It submits to "nanoengine:ticket?...", which DataManager hands to the
         * engine's server to record the ticket.
         */
        fun createFormApi(account: BotAccount, channel: NRChannel, articleId: Long, statement: String): String {
            val title = TextUtils.htmlEncode(channel.text)
            val html = """<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1"><title>$title</title></head><body>
<h3>$title</h3>
<form method="get" action="${KnowledgeBase.Scheme}:ticket">
<input type="hidden" name="kb" value="${TextUtils.htmlEncode(account.knowledgeBase ?: KnowledgeBase.name)}">
<input type="hidden" name="articleId" value="$articleId">
<input type="hidden" name="channel" value="${TextUtils.htmlEncode(channel.name ?: "")}">
<p><label>Name<br><input name="name" required></label></p>
<p><label>E-mail<br><input name="email" type="email" required></label></p>
<p><label>Message<br><textarea name="message" rows="5">${TextUtils.htmlEncode(statement)}</textarea></label></p>
<p><button type="submit">Send</button></p>
</form></body></html>"""
            return "data:text/html;charset=utf-8;base64," + Base64.encodeToString(html.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        }
    }
}
