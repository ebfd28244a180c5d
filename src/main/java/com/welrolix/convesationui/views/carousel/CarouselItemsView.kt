/*
 * Horizontal, page-snapping RecyclerView that displays carousel items and fulfils the carousel
 * adapter contract by forwarding every data and styling call to its own CarouselItemsViewAdapter.
 * The init block installs the layout manager, the adapter and the snap helper; getItemsAdapter
 * depends on that adapter being in place. setData scrolls back to the first item once the adapter
 * reports the new data. onMeasure turns a wrap-content height into a fixed one taken from the
 * larger of the default measurement and an item that has options.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View.MeasureSpec
import android.widget.LinearLayout

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.conversation.MultiAnswerItem
import com.welrolix.sdkcore.utils.children
import com.welrolix.sdkcore.utils.weakRef

import kotlin.math.max

open class CarouselItemsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0):
        RecyclerView(context, attrs, defStyleAttr), CarouselItemsAdapter {

    init {

        // Default layout params are applied only when none exist yet at construction time.
        if (layoutParams == null) layoutParams = CarouselView.ViewsLayoutParams.getItemsDefaultLayoutParams()

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        clipChildren = false
        adapter = CarouselItemsViewAdapter(weakRef(context))
        // PagerSnapHelper makes scrolling settle on one item at a time, giving the carousel a
        // paged feel.
        PagerSnapHelper().attachToRecyclerView(this)
    }

    private fun getItemsAdapter() : CarouselItemsViewAdapter {
        // This relies on the adapter assigned in init; replacing it with a different adapter type
        // makes this cast throw.
        return (adapter as CarouselItemsViewAdapter)
    }

    override fun clear() {
        // Attached child views are dropped first, then a layout pass is requested, and the
        // adapter's data is cleared.
        removeAllViews()
        requestLayout()
        getItemsAdapter().clear()
    }

    override fun setItems(dataItems:List<MultiAnswerItem>?) {
        // A null list becomes an empty one, and this path always passes article id 0.
        getItemsAdapter().setData(dataItems ?: ArrayList(),0)
    }

    override fun setData(dataItems:List<MultiAnswerItem>?, articleId:Long) {
        getItemsAdapter().run {
            // One-shot observer: on the first full change notification it removes itself and
            // scrolls to position 0, so new data does not open at the old scroll offset.
            registerAdapterDataObserver(object : AdapterDataObserver(){

                override fun onChanged() {
                    unregisterAdapterDataObserver(this)
                    scrollToPosition(0)
                }
            })
            setData(dataItems ?: ArrayList(), articleId)
        }

    }

    /**
     * This setter and the ones below forward their arguments unchanged to the items adapter.
     */
    override fun setOptionsHorizontalAlignment(gravity: Int) {
        getItemsAdapter().setOptionsHorizontalAlignment(gravity)
    }

    override fun setOptionsVerticalAlignment(gravity: Int) {
        getItemsAdapter().setOptionsVerticalAlignment(gravity)
    }

    override fun setOptionsTextStyle(styleConfig: StyleConfig) {
        getItemsAdapter().setOptionsTextStyle(styleConfig)
    }

    override fun setOptionsBackground(background: Drawable?) {
        getItemsAdapter().setOptionsBackground(background)
    }

    override fun setOptionsLineCount(count: Int) {
        getItemsAdapter().setOptionsLineCount(count)
    }

    override fun overrideOptionsLayoutResource(optionLayoutRes: Int?) {
        getItemsAdapter().overrideOptionsLayoutResource(optionLayoutRes)
    }

    override fun setOptionsPadding(left: Int, top: Int, right: Int, bottom: Int) {
        getItemsAdapter().setOptionsPadding(left, top, right, bottom)
    }

    override fun setInfoTextAlignment(alignment: Int) {
        getItemsAdapter().setInfoTextAlignment(alignment)
    }

    override fun setInfoTextBackground(background: Drawable?) {
        getItemsAdapter().setInfoTextBackground(background)
    }

    override fun setInfoTextStyle(styleConfig: StyleConfig) {
        getItemsAdapter().setInfoTextStyle(styleConfig)
    }

    override fun setInfoTitleTextStyle(styleConfig: StyleConfig) {
        getItemsAdapter().setInfoTitleTextStyle(styleConfig)
    }

    override fun setInfoSubTitleMinLines(lines: Int) {
        getItemsAdapter().setInfoSubTitleMinLines(lines)
    }

    override fun setInfoTitleMinLines(lines: Int) {
        getItemsAdapter().setInfoTitleMinLines(lines)
    }

    override fun setItemBackground(background: Drawable?) {
        getItemsAdapter().setItemBackground(background)
    }

    override fun setCardStyle(radius: Float, elevation: Float) {
        getItemsAdapter().setCardStyle(radius, elevation)
    }

    override fun notifyChanges() {
        // Triggers a full rebind of every item through a data-set change notification.
        adapter?.notifyDataSetChanged()
    }

    override fun setOptionActionListener(listener: OptionActionListener?) {
        getItemsAdapter().setOptionActionListener(listener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Only wrap-content style specs (UNSPECIFIED or AT_MOST) are recomputed; an EXACTLY height
        // from the parent is used as is.
        val finalHeightSpec = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {

            // The first pass measures normally, so measuredHeight gives the baseline height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            var maxItemHeight = measuredHeight

            takeIf { childCount > 0 }?.apply {
                // the height is fitted to the first item that has options
                children?.firstOrNull {it.findViewById<LinearLayout>(R.id.c_item_options_container).tag != null}?.let { maxHeightChild ->
                    measureChildWithMargins(maxHeightChild, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), maxItemHeight)
                    val verticalStylingMeasurement = 0
                    // Example: with a baseline of 300px and the options item measuring 420px at
                    // unbounded height, the result is 420; if that item measured 250, the baseline
                    // of 300 would stay.
                    maxItemHeight = max(maxHeightChild.measuredHeightAndState + verticalStylingMeasurement, maxItemHeight)
                }
            }

            // The chosen height is fixed as EXACTLY, so the final pass cannot shrink or grow it.
            MeasureSpec.makeMeasureSpec(maxItemHeight, MeasureSpec.EXACTLY)
        } else {
            heightMeasureSpec
        }

        // The second pass measures the children against the chosen height spec.
        super.onMeasure(widthMeasureSpec, finalHeightSpec)
    }
}
