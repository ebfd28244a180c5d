/*
 * Supplies a RecyclerView with one CarouselItemView per MultiAnswerItem, all built and bound with
 * a single map-backed ItemProperties object that the public setters fill with sizes, styles,
 * alignments and option settings. setData stores the items, and the dataItems setter then works
 * out the largest option count and redraws the list. Each bind passes the item, the properties and
 * that count to the holder, then sets margins that depend on the item's position. Option taps come
 * back through the adapter's own onSelected, which forwards them to the listener given to
 * setOptionActionListener. None of the style setters trigger a redraw themselves.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.conversation.MultiAnswerItem
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.notNull
import com.welrolix.sdkcore.utils.toPx
import java.lang.ref.WeakReference

/**
 * The context is only read once, in calculateItemSize during construction, to fetch the window
 * service.
 */
internal class CarouselItemsViewAdapter(val weakContext: WeakReference<Context>):
        RecyclerView.Adapter<CarouselItemHolder>(), OptionActionListener, CarouselItemsAdapter {

    /**
     * Keys match the property names in ItemProperties. Values whose type differs from the declared
     * property type are set to null by its init, so the Int zeros given for itemRoundedCorners and
     * itemElevation become null there. The adapter places itself under optionsListener so that
     * selections pass through its onSelected.
     */
    private var itemProperties = ItemProperties(
            mutableMapOf(
                    "itemWidth" to 0,
                    "itemMargin" to 0,
                    "startingItemMargin" to 0,
                    "itemBackground" to ColorDrawable(Color.TRANSPARENT),
                    "singleItemMargin" to 0,
                    "itemRoundedCorners" to 0,
                    "itemElevation" to 0,
                    "infoTextAlignment" to CarouselItemConfiguration.ItemInfoAlignment.AlignThumbBottom,
                    /*infoTitle*/
                    "infoTitleMinLines" to 1,
                    "infoSubTitleMinLines" to 2,
                    /*options*/
                    "optionsHorizontalAlignment" to Gravity.CENTER_HORIZONTAL,
                    "optionsVerticalAlignment" to Gravity.TOP,
                    "optionsLineCount" to 1,
                    "optionsListener" to this)
    )

    internal var dataItems : List<MultiAnswerItem> = ArrayList()
        set(value) {
            field = value

            // Takes the largest persistentOptions size, and null lists sort last. For sizes [2,
            // null, 3] the sorted order is [3, 2, null], so maxOptions is 3. With an empty list,
            // takeIf stops before it[0], and all-null lists give 0.
            maxOptions = field.takeIf {it.isNotEmpty()}?.sortedByDescending { it.persistentOptions?.size }?.let {
                it[0].persistentOptions?.size } ?: 0

            // Every item is rebound so that each one receives the new maxOptions.
            notifyDataSetChanged()
        }

    private var maxOptions = 0

    /**
     * While null, holders keep their own option layout, and onCreateViewHolder leaves it
     * untouched.
     */
    @LayoutRes
    private var optionLayoutRes: Int? = null

    private var optionsListener: OptionActionListener? = null
    private var articleId: Long = 0

    init{
        calculateItemSize()
    }

    private fun calculateItemSize(){
        val displaymetrics = DisplayMetrics()
        // The context must still be reachable here, because a null result fails the non-null cast
        // to WindowManager and construction throws.
        val wm = weakContext.get()?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay?.getMetrics(displaymetrics)

        val width = displaymetrics.widthPixels
        // Overwrites the zero defaults with fixed sizes passed through toPx. These values are
        // later read by every view and by the margin logic in onBindViewHolder.
        itemProperties.itemWidth = (220).toPx()
        itemProperties.singleItemMargin = (56).toPx()
        itemProperties.itemMargin = (10).toPx()
        itemProperties.startingItemMargin = (15).toPx()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselItemHolder {
        // Every view gets this adapter's one itemProperties instance, the same one later handed to
        // bindData.
        return CarouselItemHolder(CarouselItemView(parent.context, itemProperties)).apply {
             // The override reaches a holder only here, at creation, so a later
             // overrideOptionsLayoutResource call affects only holders created after it.
             this@CarouselItemsViewAdapter.optionLayoutRes.notNull { this.optionLayoutRes = it }
        }
    }

    override fun onViewRecycled(holder: CarouselItemHolder) {
        // Lets the holder drop its bound content before RecyclerView reuses it.
        holder.clear()
    }

    override fun onBindViewHolder(holder: CarouselItemHolder, position: Int) {
        holder.itemView.tag = position
        holder.bindData(dataItems[position], itemProperties, maxOptions)

        var startMargin: Int
        var endMargin = 0
        // Margin rules, traced for three items: position 0 gets startingItemMargin with end 0,
        // position 1 gets itemMargin with end 0, and position 2 gets itemMargin on both sides. A
        // lone item gets singleItemMargin at the start only. Null properties fall back to 0.
        if (itemCount == 1) {
            startMargin = itemProperties.singleItemMargin ?: 0
        } else {
            startMargin = when (position == 0) {
                true -> itemProperties.startingItemMargin
                false -> itemProperties.itemMargin ?: 0
            } ?: 0

            // Only the last item of a list with several items gets an end margin, equal to its
            // start margin.
            if (position == itemCount - 1 && position > 0) {
                endMargin = startMargin
            }
        }

        holder.setItemMargins(startMargin, endMargin)
        // Asks for a new layout pass so that the margins just set take effect on a reused view.
        holder.itemView.requestLayout()
    }

    override fun getItemCount(): Int {
        return dataItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // There is only one view type, so any holder can be reused for any position.
        return 0
    }

    override fun clear() {
        // Goes through the dataItems setter, which resets maxOptions to 0 and redraws the list.
        // The styling in itemProperties is kept.
        dataItems = emptyList()
        optionsListener = null
        articleId = 0
    }

    override fun setOptionsHorizontalAlignment(gravity: Int) {
        itemProperties.optionsHorizontalAlignment = gravity
    }

    override fun setOptionsVerticalAlignment(gravity: Int) {
        itemProperties.optionsVerticalAlignment = gravity
    }

    override fun setOptionsTextStyle(styleConfig: StyleConfig) {
        itemProperties.optionsTextSize = styleConfig.size?.toFloat()
        // A color of -1 counts as unset and is stored as null. A null size stays null.
        itemProperties.optionsTextColor = styleConfig.color?.let {  if (it != -1) it else null }
        itemProperties.optionsFont = styleConfig.font
    }

    override fun setOptionsBackground(background: Drawable?) {
        itemProperties.optionsBackground = background
    }

    override fun setOptionsLineCount(count: Int) {
        itemProperties.optionsLineCount = count
    }

    override fun overrideOptionsLayoutResource(optionLayoutRes: Int?) {
        this.optionLayoutRes = optionLayoutRes
    }

    override fun setOptionsPadding(left: Int, top: Int, right: Int, bottom: Int){
        // Values are stored in the order left, top, right, bottom, each converted with toPx.
        itemProperties.optionsPadding = intArrayOf(left.toPx(),top.toPx(), right.toPx(), bottom.toPx())
    }

    /*info*/
    override fun setInfoTextAlignment(alignment: Int) {
        itemProperties.infoTextAlignment = alignment
    }

    override fun setInfoTextBackground(background: Drawable?) {
        itemProperties.infoTextBackground = background
    }

    override fun setInfoTitleTextStyle(styleConfig: StyleConfig) {
        itemProperties.infoTitleTextSize = styleConfig.size?.toFloat()
        itemProperties.infoTitleFont = styleConfig.font
        // As for the option text, a color of -1 is stored as null.
        itemProperties.infoTitleColor = styleConfig.color?.let {  if (it != -1) it else null }
    }

    override fun setInfoTextStyle(styleConfig: StyleConfig) {
        itemProperties.infoTextSize = styleConfig.size?.toFloat()
        itemProperties.infoFont = styleConfig.font
        itemProperties.infoTextColor = styleConfig.color?.let {  if (it != -1) it else null }
    }

    override fun setInfoTitleMinLines(lines: Int) {
        itemProperties.infoTitleMinLines = lines
    }

    override fun setInfoSubTitleMinLines(lines: Int) {
        itemProperties.infoSubTitleMinLines = lines
    }

    /*item*/
    override fun setItemBackground(background: Drawable?) {
        itemProperties.itemBackground = background
    }

    override fun setCardStyle( radius : Float, elevation : Float) {
        // Stores Float values, which replace the null left by the Int defaults.
        itemProperties.itemRoundedCorners = radius
        itemProperties.itemElevation = elevation
    }

    override fun setOptionActionListener(listener : OptionActionListener?){
        optionsListener = listener
    }

    override fun setData(dataItems: List<MultiAnswerItem>?, articleId: Long) {
        this.articleId = articleId
        // articleId is written before dataItems because the dataItems setter triggers the redraw.
        // A null list becomes empty.
        this.dataItems = dataItems ?: emptyList()
    }

    override fun onSelected(option: QuickOption, position: Int) {
        // When no listener is set, selections are dropped.
        optionsListener?.onSelected(option, position)
    }

    /**
     * Every property reads and writes an entry of the same map, and that map is also passed up to
     * OptionsProperties.
     */
    internal class ItemProperties(map: MutableMap<String, Any?>):
            OptionsProperties(map) {

        var itemWidth: Int? by map
        var itemMargin: Int? by map
        var startingItemMargin: Int? by map
        var itemBackground: Drawable? by map
        var singleItemMargin : Int? by map

        var itemRoundedCorners : Float? by map
        var itemElevation : Float? by map

        /*infoTitle*/
        var infoTextAlignment: Int? by map
        var infoTitleTextSize: Float? by map
        var infoTextSize: Float? by map
        var infoTextBackground: Drawable? by map
        var infoFont : Typeface? by map
        var infoTitleFont : Typeface? by map
        var infoTextColor: Int? by map
        var infoTitleColor: Int? by map
        var infoTitleMinLines: Int by map
        var infoSubTitleMinLines: Int by map

        // re-stores the initial values, dropping those that are not of the property's type
        init {
            // A map-delegated property throws when its key is missing. Writing each property here
            // makes sure every key exists afterwards, even when the stored value is null.
            itemWidth = map["itemWidth"] as? Int
            itemMargin = map["itemMargin"] as? Int
            startingItemMargin = map["startItemMargin"] as? Int
            itemBackground = map["itemBackground"] as? Drawable
            singleItemMargin = map["singleItemMargin"] as? Int
            itemRoundedCorners = map["itemRoundedCorners"] as? Float
            itemElevation = map["itemElevation"] as? Float
            infoTextAlignment = map["infoTextAlignment"] as? Int
            infoTitleTextSize = map["infoTitleTextSize"] as? Float
            infoTextSize = map["infoTextSize"] as? Float
            infoTextBackground = map["infoTextBackground"] as? Drawable
            infoFont = map["infoFont"] as? Typeface
            infoTitleFont = map["infoTitleFont"] as? Typeface
            infoTextColor = map["infoTextColor"] as? Int
            infoTitleColor = map["infoTitleColor"] as? Int
            // Unlike the others, these two use a hard cast, so the map must hold Int values under
            // both keys or construction throws.
            infoTitleMinLines = map["infoTitleMinLines"] as Int
            infoSubTitleMinLines = map["infoSubTitleMinLines"] as Int
        }
    }
}
