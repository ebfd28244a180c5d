/*
 * Supplies the feedback configuration for the article's feedback view holder, taking it from the
 * article view model or falling back to the base controller's default.
 */
package com.welrolix.convesationui.fragments

import android.content.Context

import com.welrolix.convesationui.viewholder.controllers.UIElementController

internal class ArticleUIElementController(context : Context, val fragment :
ArticleFragment
): UIElementController.Empty(context) {
    override val feedbackConfiguration get() = (fragment.articleViewModel.feedbackConfig ?: super.feedbackConfiguration)
}
