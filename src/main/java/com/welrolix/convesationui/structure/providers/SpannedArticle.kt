/*
 * A SpannableStringBuilder that also carries an article id string.
 */
package com.welrolix.convesationui.structure.providers

import android.text.SpannableStringBuilder

class SpannedArticle(val articleId: String) : SpannableStringBuilder()
