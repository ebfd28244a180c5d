/*
 * Adds bot callbacks to AutocompleteListener for a changed conversation id and a chosen article
 * with a fetch function; every method has a default body, so implementers override only what they
 * need.
 */
package com.welrolix.convesationui.views.autocomplete

import android.text.Spannable

import com.welrolix.nanoengine.model.ArticleFetchResult
import com.welrolix.sdkcore.utils.NRError

interface BotAutocompletionListener : AutocompleteListener {

    fun onConversationUpdated(conversationId : String){}

    fun onAutocompleteSelected(articleId : String, selected: Spannable,
                               getArticle : (String, (ArticleFetchResult) -> Unit) -> Unit) {}

    override fun onSelection(selected: Spannable) {
        super.onSelection(selected)
    }

    override fun onError(error : NRError) {
        super.onError(error)
    }
}
