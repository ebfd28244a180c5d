/*
 * Fetches autocomplete suggestions for a phrase from the bot account's API and turns each answer
 * into styled text. produce sends one request through DataManager and passes either the parsed
 * results or an error, wrapped in AutocompleteResults, to onReady. formatResult splits each answer
 * into words, strips the star markers and bolds marked words that are missing from the query.
 */
package com.welrolix.convesationui.structure.providers

import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.style.StyleSpan
import android.util.Log

import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.WelrolixAPI
import com.welrolix.nanoengine.model.AutocompleteResponse
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

import java.lang.reflect.Type

class AutocompleteBot(var account: BotAccount): AutocompleteSource {

    /**
     * Sent as the result limit with every request, so a change takes effect on the next produce
     * call.
     */
    var maxResults = 3

    override fun produce(phrase: String, onReady: (AutocompleteResults) -> Unit) {

        DataManager.getInstance().fetchData(WelrolixAPI.ApiFactory.autocompleteRequest(account, phrase, maxResults),
            object: OnDataResponse<AutocompleteResponse> {

                override fun onResponse(response: Response<AutocompleteResponse>) {

                    // The return inside let leaves onResponse, so the empty-response error below
                    // is only reported when data is null.
                    response.data?.let { data ->

                        return onReady(AutocompleteResults(query = phrase, results = parseResponse(data)))
                    }

                    return onReady(AutocompleteResults(query = phrase, results = listOf(), error = NRError("Empty response", "Autocomplete results came empty")))
                }

                override fun onError(error: NRError) {

                    Log.e("AutocompleteBot", "failed to fetch results for $phrase")

                    // Failures also answer with the phrase and an empty list.
                    onReady(AutocompleteResults(phrase, listOf(), error = error))
                }

                override fun getType(): Type {

                    return AutocompleteResponse::class.java
                }
            }
        )
    }

    internal fun parseResponse(response: AutocompleteResponse): List<Spannable> {

        return response.answers.map { result ->

            ResultFormatter.formatResult(response.query, result.words, result.articleId)
        }
    }

    companion object ResultFormatter {

        /**
         * Formats the result string, providing proper spans and filters asterisks.
         * words are split by '|', best matching parts are split by ','
         */
        fun formatResult(query: String, text: String, articleId: String = "0"): Spannable {

            val result = SpannedArticle(articleId)

            // The query is split on runs of whitespace, and a marked word is bold only if it
            // matches none of these tokens exactly, case included.
            val querySplit = query.split("""\s+""".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val words = text.split("""\|""".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Example: query "hello wor" and text "hello*|world*" give "hello " in normal style
            // and "world" in bold, since only "hello" is a query token.
            words.forEachIndexed { index, word ->

                val subWords = word.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                var styledString = subWords[0]
                // A word can be bold only when its last comma part ends in an asterisk; unmarked
                // words always get a NORMAL span.
                val style =
                    if (subWords[subWords.size - 1].endsWith("*")) {

                        // Find if the query contains the word.
                        styledString = styledString.removeSuffix("*")

                        StyleSpan(
                            if (querySplit.contains(styledString))
                                Typeface.NORMAL else Typeface.BOLD
                        )
                    } else
                        StyleSpan(Typeface.NORMAL)

                // Add whitespace to separate the words, unless this is the last word
                if (index < words.size - 1)
                    styledString += " "

                // On API 21 and later the span is attached during append; older releases span from
                // the length before the append to the new length.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    result.append(
                        styledString,
                        style,
                        0
                    )
                else {
                    val startIndex = result.length
                    result.append(styledString)
                    result.setSpan(style, startIndex, result.length, 0)
                }
            }
            return result
        }
    }
}
