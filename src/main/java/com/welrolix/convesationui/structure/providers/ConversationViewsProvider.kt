/*
 * Supplies the layouts, drawables and view holders the conversation screen uses, and picks the
 * feedback like view by feedback configuration type. The builder-style setters assign a field and
 * return the same instance, so calls can be chained. Subclasses customize the screen through the
 * open properties and getChannelResourceName.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.LayoutRes
import android.view.View

import com.welrolix.convesationui.R
import com.welrolix.convesationui.abstractViewsAndListeners.NRCustomLikeView
import com.welrolix.convesationui.viewholder.ProgressViewHolder
import com.welrolix.convesationui.viewholder.UserInputViewHolder
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder
import com.welrolix.convesationui.views.NRLikeViewIcons
import com.welrolix.convesationui.views.NRLikeViewText
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.sdkcore.utils.getDrawableResource

const val ResourceNotSet = -1

@Deprecated("Don't user it!", level = DeprecationLevel.WARNING)
open class ConversationViewsProvider : FeedbackUiProvider {

    /**
     * Fixed at true and not open, so subclasses cannot change the history ordering.
     */
    val isHistoryDisplayNewToOld: Boolean get() = true

    var carouselUIProvider: CarouselViewsProvider = CarouselViewsProvider()

    /**
     * Must be assigned, through botUiProvider(...) or directly, before it is read, or the lateinit
     * access throws.
     */
    lateinit var botUiProvider: BotUiProvider

    open val fragmentBackground: Int get() = R.drawable.bg

    @get:LayoutRes
    open val loadingProgressLayout: Int get() = R.layout.progress_item_viewholder

    fun carouselUIProvider(provider: CarouselViewsProvider): ConversationViewsProvider {
        carouselUIProvider = provider
        return this
    }

    fun botUiProvider(provider: BotUiProvider): ConversationViewsProvider {
        botUiProvider = provider
        return this
    }

    /**
     * Only a subclass that overrides getChannelResourceName supplies a name; this base class
     * passes null on to getDrawableResource.
     */
    fun getOptionImage(context: Context, optionChannelType: Int): Drawable? {
        val resourceName = getChannelResourceName(optionChannelType)
        return getDrawableResource(context, resourceName)
    }

    protected open fun getChannelResourceName(optionChannelType: Int): String? {
        return null
    }

    fun getUserInputViewHolder(view: View, inputController: UserInputViewHolder.UserInputController)
            : ChatComponentViewHolder = UserInputViewHolder(view, inputController)

    fun getProgressViewHolder(view: View): ChatComponentViewHolder
            = ProgressViewHolder(view)

    override val negativeFeedbackDialogLayout: Int get() = R.layout.dialog_negative_feedback

    /**
     * The layout comes from getCustomLikeViewLayout with the same type, so the type mapping here
     * and there must stay in step; for example, type 2 gives NRLikeViewText inflated from
     * like_view_text.
     */
    override fun getCustomLikeView(context: Context, feedbackConfig: FeedbackConfiguration): NRCustomLikeView {

        // type 0 is the icons like view, any other type uses texts
        return when (feedbackConfig.type) {
            0 -> NRLikeViewIcons(context, getCustomLikeViewLayout(feedbackConfig.type), feedbackConfig)
            else -> NRLikeViewText(context, getCustomLikeViewLayout(feedbackConfig.type), feedbackConfig)
        }
    }

    /**
     * Maps 0 to like_view_icons and any other value, negatives such as -1 included, to
     * like_view_text.
     */
    fun getCustomLikeViewLayout(likeViewType: Int): Int {
        return when (likeViewType) {
            0 -> R.layout.like_view_icons
            else -> R.layout.like_view_text
        }
    }

    companion object {

        const val NOT_SET = -1
    }
}
