/*
 * Immutable record of a chosen suggestion, with a callback that fetches an article by id.
 */
package com.welrolix.convesationui.views.autocomplete

import android.text.Spannable

import com.welrolix.nanoengine.model.ArticleFetchResult

data class Selection(val articleId:String,
                     val selected: Spannable,
                     val getArticle:(String, (ArticleFetchResult)->Unit)->Unit
)
