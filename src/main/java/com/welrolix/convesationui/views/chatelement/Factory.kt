/*
 * Maps a component id to a newly built view wrapped in its matching holder, and gives the view
 * that same id. Unknown ids yield null. When no layout params are passed, each view type falls
 * back to its own default from ViewsLayoutParams.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.support.constraint.ConstraintLayout
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.carousel.CarouselItemsHolder
import com.welrolix.convesationui.views.carousel.CarouselItemsView
import com.welrolix.sdkcore.utils.ViewHolder

object Factory{

    fun createComponent(id: Int, context:Context, layoutParams: ConstraintLayout.LayoutParams?): ViewHolder? =

        when(id) {

            R.id.chat_element_extended_bubble_view -> {
                // Passing false turns off the bottom status bar for the extended bubble. The plain
                // bubble below keeps the default of true.
                ExtendedBubbleContentView(context, false).apply {
                    this.layoutParams = layoutParams ?: ViewsLayoutParams.bubbleDefaultLayoutParams
                    this.id = id
                }.run {
                    // run hands the configured view to the holder constructor and makes the holder
                    // the value of this branch.
                    ExtendedBubbleContentHolder(this)
                }
            }
            R.id.chat_element_bubble_view -> {
                BubbleContentView(context).apply {
                    this.layoutParams = layoutParams ?: ViewsLayoutParams.bubbleDefaultLayoutParams
                    this.id = id
                }.run {
                    BubbleContentHolder(this)
                }
            }
            R.id.carousel_items_view -> {
                CarouselItemsView(context).apply {
                    this.layoutParams = layoutParams ?: ViewsLayoutParams.itemsDefaultLayoutParams
                    this.id = id
                }.run {
                    CarouselItemsHolder(this)
                }
            }
            R.id.chat_element_options_view -> {
                ChatElementOptionsView(context).apply {
                    this.layoutParams = layoutParams ?: ViewsLayoutParams.optionsDefaultLayoutParams
                    this.id = id
                }.run {
                    ElementOptionsViewHolder(this)
                }
            }
            else -> null
        }
}
