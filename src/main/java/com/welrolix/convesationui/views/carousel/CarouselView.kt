/*
 * Shows a carousel chat element made of a bubble, a set of carousel items and options, using
 * ConstraintLayout params. When the view is inflated from XML with autoFill true, init runs a
 * carousel builder: it requests the bubble and items views, prepares holders, applies each holder
 * to the target view, then customizes its display. Option clicks on items are passed to the holder
 * registered under carousel_items_view.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.sdkcore.utils.toPx

class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ChatElementView(context, attrs, defStyleAttr), CarouselViewHolder {

    /**
     * Null when elementData is unset or is another element type, because the safe cast returns
     * null instead of throwing.
     */
    private val carouselChatData: CarouselChatElement?
        get() = elementData as? CarouselChatElement

    companion object {
        const val TAG_CarouselView = "CarouselView"
    }

    init {
        // Only views inflated with attributes can auto-build; views made in code through the
        // one-argument constructor skip this block.
        if (attrs != null) {
            // Yields true, false, or null when reading the attribute throws; finally recycles the
            // typed array in every case.
            val directBuild = context.obtainStyledAttributes(attrs, R.styleable.CarouselView, 0, 0).let { typedArray ->
                try {
                    typedArray.getBoolean(R.styleable.CarouselView_autoFill, false)
                } catch (e: Exception) {
                    Log.d(TAG_CarouselView, "attributes fetching failure: ${e.message}")
                    null
                } finally {
                    typedArray.recycle()
                }
            }

            // Null and false both skip the build, since only an exact true proceeds.
            if (directBuild == true) {
                // The component views are requested before prepareHolders, and the holders list is
                // read only after that call.
                CarouselBuilder(this).run {
                    bubbleView()
                    carouselItemsView()
                    prepareHolders(context)
                    // reuse this view when the builder targets it, otherwise create a new one
                    val view = chatElementView as? CarouselView
                            ?: CarouselView::class.java.getConstructor(Context::class.java).newInstance(context)
                    view.apply {
                        // Entries whose holder is null are skipped; each other holder is applied
                        // under its own id with null as the last argument.
                        holders.forEach { holderData ->
                            holderData.holder?.let { holder ->
                                applyHolder(this, holder, holderData.id, null)
                            }
                        }
                        requestLayout()
                    }
                    customizeDisplay(view)
                }
            }
        }
    }

    /**
     * Returns a new carousel builder bound to this view on each call.
     */
    override fun newBuilder(): Builder = ChatElementView.CarouselBuilder(this)

    /**
     * Does nothing if no holder is registered under carousel_items_view or it is not a
     * CarouselItemsHolder; returns this either way so calls can chain.
     */
    override fun setCarouselItemOptionListener(listener: OptionActionListener?): CarouselView {
        viewHolders[R.id.carousel_items_view]?.let {
            if (it is CarouselItemsHolder) {
                it.setItemsOptionActionListener(listener)
            }
        }
        return this
    }

    /**
     * Creates the view in code without attributes, so no auto-build runs, then fills it from the
     * given element.
     */
    private constructor(context: Context, carouselChatData: CarouselChatElement) : this(context) {
        this.update(carouselChatData)
    }

    /**
     * Each function builds a new params object per call, so changing one result does not affect
     * views using another.
     */
    object ViewsLayoutParams {
        fun getInfoDefaultLayoutParams() = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = 4.toPx()
        }
        /**
         * Stretches between the bubble and options views; if the bubble is gone the top margin
         * stays 8, and if options are gone no bottom margin is kept.
         */
        fun getItemsDefaultLayoutParams() = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = R.id.chat_element_bubble_view
            bottomToTop = R.id.chat_element_options_view
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = 8.toPx()
            goneTopMargin = 8.toPx()
            goneBottomMargin = 0
        }
        /**
         * Constraining both start and end to the parent centres the options horizontally; they sit
         * below the items and are pinned to the parent's bottom.
         */
        fun getOptionsDefaultLayoutParams() = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = R.id.carousel_items_view
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            bottomMargin = 10.toPx()
            topMargin = 3.toPx()
            goneTopMargin = 0
            goneBottomMargin = 0
        }
    }
}
