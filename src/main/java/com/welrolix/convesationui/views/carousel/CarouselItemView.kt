/*
 * A card view for one carousel item. It inflates a layout holding an image, an info text block and
 * an options container, then applies optional styling from the adapter's item properties. The info
 * alignment picked there rewires the constraint layout and is remembered, and the image corner
 * rounding applied later depends on it. When the height is not exact, onMeasure adds up the image,
 * options and info heights plus paddings into an exact spec, and getInfoHeight may give the
 * description extra lines to fill space left by missing options. clear resets the content for
 * reuse.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.makeramen.roundedimageview.RoundedImageView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.carousel.CarouselItemConfiguration.ItemInfoAlignment
import com.welrolix.sdkcore.utils.toPx
import kotlin.math.cos
import kotlin.math.max

internal class CarouselItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : CardView(context, attrs, defStyleAttr), CarouselItemViewContainer {

    /**
     * Set only by the properties constructor; clear and getInfoHeight read it, so on a view built
     * with the primary constructor they throw UninitializedPropertyAccessException.
     */
    private lateinit var itemProperties: CarouselItemsViewAdapter.ItemProperties
    /**
     * Written by setInfoAlignment and read by applyProperties to decide whether the image gets
     * rounded top corners; it keeps this default when no alignment is given.
     */
    private var infoAlignmentStatus = ItemInfoAlignment.AlignThumbBottom

    /**
     * The primary constructor and init run first, so the layout is already inflated when
     * applyProperties looks up the child views.
     */
    constructor(context: Context, itemProperties: CarouselItemsViewAdapter.ItemProperties): this(context) {

        this.itemProperties = itemProperties
        applyProperties(itemProperties)
    }

    /**
     * Each property that is null leaves the layout's own value. Alignment must come before corner
     * rounding, because the rounding branch reads infoAlignmentStatus.
     */
    private fun applyProperties(itemProperties: CarouselItemsViewAdapter.ItemProperties) {

        itemProperties.infoTextAlignment?.also {
            setInfoAlignment(it)
        }

        itemProperties.infoTextBackground?.run {
            findViewById<LinearLayout>(R.id.c_item_text_container).background = this
        }

        setInfoTextProperties(itemProperties)
        setInfoTextMaxLines(itemProperties.infoTitleMinLines, itemProperties.infoSubTitleMinLines)

        // Runs on the FrameLayout params created in init, which are margin params, so the
        // setMargins call below finds them.
        itemProperties.itemWidth?.run {
            setLayoutWidth(this)
        }

        itemProperties.itemMargin?.run {
            // Only a left margin is applied; the other sides are set to zero.
            setMargins(this, 0, 0, 0)
        }

        itemProperties.itemRoundedCorners?.run {

            this.also {
                radius = it.toFloat()
                // the image is on top of the card for these alignments, so only its top corners are rounded
                when (infoAlignmentStatus) {
                    ItemInfoAlignment.AlignThumbTop, ItemInfoAlignment.AlignThumbBottom, ItemInfoAlignment.AlignBelowThumb -> {
                        findViewById<RoundedImageView>(R.id.c_item_thumb).setCornerRadius(it.toFloat(), it.toFloat(), 0f, 0f)
                    }
                    else -> {}
                }
            }
        }

        itemProperties.itemBackground?.run {

            // A plain color goes to the card, which draws it with its own rounded shape, and the
            // inner layout is made transparent so it does not paint over it. Any other drawable
            // goes on the inner layout, and the card's own background is left as it is.
            if (this is ColorDrawable) {
                setCardBackgroundColor(this.color)
                findViewById<ConstraintLayout>(R.id.c_item_constraint).setBackgroundColor(Color.TRANSPARENT)

            } else {
                findViewById<ConstraintLayout>(R.id.c_item_constraint).background = this
            }
        }

        itemProperties.itemElevation?.run {
            // Both values are set to the same number; getCardStylingMeasure later reads
            // maxCardElevation.
            cardElevation = this.toFloat()
            maxCardElevation = this.toFloat()
        }
    }

    /**
     * setLines fixes the text height at exactly this many lines, so items with short text still
     * get the same info height. clear calls this again to undo extra lines added by getInfoHeight.
     */
    private fun setInfoTextMaxLines(titleMinLines: Int, subTitleMinLines: Int) {

        findViewById<AppCompatTextView>(R.id.c_item_title).setLines(titleMinLines)
        findViewById<AppCompatTextView>(R.id.c_item_description).setLines(subTitleMinLines)
    }

    init {
        // The width may later be replaced by setLayoutWidth.
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.carousel_item_view, this)

        setContentPadding(0, 0, 0, 0)
        setPadding(0, 0, 0, 0)

        // Default maximum elevation of 30 passed through toPx; applyProperties overrides it when
        // an elevation is given.
        maxCardElevation = 30.toPx().toFloat()
        // With compat padding, CardView reserves room for the shadow inside the view's bounds on
        // all API levels.
        useCompatPadding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        // Content is not inset to keep clear of the rounded corners.
        preventCornerOverlap = false
    }

    /**
     * A null id clears the image. clear calls this with no argument, so the default value comes
     * from the interface declaration.
     */
    override fun setDefaultImage(resourceId: Int?) {

        if (resourceId == null)
            findViewById<RoundedImageView>(R.id.c_item_thumb).setImageDrawable(null)
        else
            findViewById<RoundedImageView>(R.id.c_item_thumb).setImageResource(resourceId)
    }

    /**
     * A missing bitmap shows the placeholder drawable rather than an empty image.
     */
    override fun setImage(bitmap: Bitmap?) {

        if (bitmap == null)
            setDefaultImage(R.drawable.placeholder)
        else
            findViewById<RoundedImageView>(R.id.c_item_thumb).setImageBitmap(bitmap)
    }

    /**
     * The current constraints are cloned, so connections not touched here keep their layout
     * values. A value that matches no branch reapplies the constraints unchanged but is still
     * stored.
     */
    private fun setInfoAlignment(alignment: Int) {
        infoAlignmentStatus = alignment

        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.c_item_constraint))

        when (alignment) {
            // info drawn over the image, at its top (1) or bottom (2)
            ItemInfoAlignment.AlignThumbTop, ItemInfoAlignment.AlignThumbBottom -> {
                val img = findViewById<RoundedImageView>(R.id.c_item_thumb)
                constraintSet.connect(img.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                findViewById<LinearLayout>(R.id.c_item_text_container).also {
                    constraintSet.connect(it.id, ConstraintSet.BOTTOM, img.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(it.id, ConstraintSet.TOP, img.id, ConstraintSet.TOP)
                    // With top and bottom tied to the image and a matched height, the text block
                    // covers the whole image, and gravity moves the text to its top or bottom
                    // edge.
                    constraintSet.constrainHeight(it.id, ConstraintSet.MATCH_CONSTRAINT)
                    it.gravity = if (alignment == ItemInfoAlignment.AlignThumbTop) Gravity.TOP else Gravity.BOTTOM
                }

                findViewById<LinearLayout>(R.id.c_item_options_container).also {
                    // The options fill the space from the image bottom down to the parent bottom.
                    constraintSet.connect(it.id, ConstraintSet.TOP, img.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraintSet.constrainHeight(it.id, ConstraintSet.MATCH_CONSTRAINT)
                }
            }

            // info below the image, options below the info
            ItemInfoAlignment.AlignBelowThumb -> {

                val img = findViewById<RoundedImageView>(R.id.c_item_thumb)
                constraintSet.connect(img.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                findViewById<LinearLayout>(R.id.c_item_text_container).also {
                    // The bottom link is cleared so that the wrap_content height is not stretched
                    // between two anchors.
                    constraintSet.clear(it.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(it.id, ConstraintSet.TOP, img.id, ConstraintSet.BOTTOM)
                    constraintSet.constrainHeight(it.id, ConstraintSet.WRAP_CONTENT)
                }

                findViewById<LinearLayout>(R.id.c_item_options_container).also {
                    constraintSet.connect(it.id, ConstraintSet.TOP, findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.BOTTOM)
                    constraintSet.connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraintSet.constrainHeight(it.id, ConstraintSet.MATCH_CONSTRAINT)
                }
            }

            // info above the image, options below the image
            ItemInfoAlignment.AlignAboveThumb -> {

                findViewById<LinearLayout>(R.id.c_item_text_container).also {
                    constraintSet.connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet.clear(it.id, ConstraintSet.BOTTOM)
                    constraintSet.constrainHeight(it.id, ConstraintSet.WRAP_CONTENT)
                }

                findViewById<RoundedImageView>(R.id.c_item_thumb).also {
                    constraintSet.connect(it.id, ConstraintSet.TOP, findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.BOTTOM)
                }

                findViewById<LinearLayout>(R.id.c_item_options_container).also {
                    constraintSet.connect(it.id, ConstraintSet.TOP, findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.BOTTOM)
                    constraintSet.connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraintSet.constrainHeight(it.id, ConstraintSet.MATCH_CONSTRAINT)
                }
            }

            // options below the image, info below the options
            ItemInfoAlignment.AlignBelowOptions -> {

                findViewById<RoundedImageView>(R.id.c_item_thumb).also {
                    constraintSet.connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                }

                findViewById<LinearLayout>(R.id.c_item_options_container).also {
                    constraintSet.connect(it.id, ConstraintSet.TOP, findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.BOTTOM)
                    constraintSet.clear(it.id, ConstraintSet.BOTTOM)
                    constraintSet.constrainHeight(it.id, ConstraintSet.WRAP_CONTENT)
                }

                findViewById<LinearLayout>(R.id.c_item_text_container).also {
                    // In this order the info text, not the options, takes the space left down to
                    // the parent bottom.
                    constraintSet.connect(it.id, ConstraintSet.TOP, findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.BOTTOM)
                    constraintSet.connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraintSet.constrainHeight(it.id, ConstraintSet.MATCH_CONSTRAINT)
                }
            }
        }

        // Nothing above changes the layout until the set is applied here.
        constraintSet.applyTo(findViewById(R.id.c_item_constraint))
    }

    /**
     * Sizes are read in sp units. Title and description are styled separately, and any null field
     * keeps the layout's value.
     */
    private fun setInfoTextProperties(itemProperties: CarouselItemsViewAdapter.ItemProperties) {

        itemProperties.infoTitleTextSize?.run {
            findViewById<AppCompatTextView>(R.id.c_item_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, this)
        }

        itemProperties.infoTextSize?.run {
            findViewById<AppCompatTextView>(R.id.c_item_description).setTextSize(TypedValue.COMPLEX_UNIT_SP, this)
        }

        itemProperties.infoTitleColor?.run {
            findViewById<AppCompatTextView>(R.id.c_item_title).setTextColor(this)
        }

        itemProperties.infoTextColor?.run {
            findViewById<AppCompatTextView>(R.id.c_item_description).setTextColor(this)
        }

        itemProperties.infoTitleFont?.run {
            findViewById<AppCompatTextView>(R.id.c_item_title).typeface = this
        }

        itemProperties.infoFont?.run {
            findViewById<AppCompatTextView>(R.id.c_item_description).typeface = this
        }
    }

    /**
     * The image height is 48% of the card width, using integer math: a width of 500 gives 240, and
     * 333 gives 159.
     */
    private fun setLayoutWidth(width: Int) {

        layoutParams.width = width
        findViewById<RoundedImageView>(R.id.c_item_thumb).run {
            layoutParams.height = width * 48 / 100
        }
    }

    /**
     * as? yields null for params that are not margin params, and then no margin is set.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {

        (layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(left, top, right, bottom)
    }

    /**
     * Besides clearing text, image, tag and options, this restores the base line counts, because
     * getInfoHeight may have raised the description's lines for the previous content.
     */
    override fun clear() {

        this.tag = null
        setDefaultImage()
        findViewById<LinearLayout>(R.id.c_item_options_container).removeAllViews()
        findViewById<AppCompatTextView>(R.id.c_item_title).run { text = "" }
        findViewById<AppCompatTextView>(R.id.c_item_description).run { text = "" }
        setInfoTextMaxLines(itemProperties.infoTitleMinLines, itemProperties.infoSubTitleMinLines)
    }

    /**
     * Returns the extra space the card shadow and corners take. The corner part is (1 − cos 45°) ≈
     * 0.293 times the radius, and only the max value scales elevation by screen density. For
     * example, elevation 10, radius 20 and density 2 give (15.86, 25.86).
     */
    fun getCardStylingMeasure(): Pair<Double, Double> {

        val cElevation = maxCardElevation
        val cRadius = radius

        val minIncrease = cElevation + (1 - cos(Math.toRadians(45.0))) * cRadius
        val maxIncrease = cElevation * Resources.getSystem().displayMetrics.density + (1 - cos(Math.toRadians(45.0))) * cRadius

        return Pair(minIncrease, maxIncrease)
    }

    /**
     * Only UNSPECIFIED and AT_MOST heights are replaced with a computed exact height; an EXACTLY
     * spec passes straight to the last super call.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var heightMeasureSpec = heightMeasureSpec
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {

            // This first pass measures the children, so the image's measuredHeight can be read
            // below.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            // exact height: image + options + info, plus the paddings of the content and the card
            var h = findViewById<RoundedImageView>(R.id.c_item_thumb).measuredHeight
            val optionsContainer = findViewById<LinearLayout>(R.id.c_item_options_container)
            optionsContainer.measure(widthMeasureSpec, heightMeasureSpec)
            val optionsMeasuredHeight = optionsContainer.measuredHeight

            // This is the average height per option. max(…, 1) avoids dividing by zero when there
            // are no options, and in that case the whole container height is used.
            val optionHeight = optionsMeasuredHeight/ max(optionsContainer.childCount, 1)
            // The container tag is read as the expected number of options; space for the missing
            // ones is passed on to the info block. For example, tag 3, one child and a height of
            // 40 give a delta of 80. A tag that is not an Int gives 0.
            val optionsHeightDelta =  max((optionsContainer.tag as? Int ?: 0)- optionsContainer.childCount, 0) * optionHeight
            h += optionsMeasuredHeight
            // For alignments that overlay the info on the image, only the delta is added, since
            // the info adds no height of its own.
            h += getInfoHeight(optionsHeightDelta, widthMeasureSpec)
            val contentConstraint = findViewById<ConstraintLayout>(R.id.c_item_constraint)
            h += contentConstraint.paddingBottom + contentConstraint.paddingTop

            h += paddingBottom + paddingTop
            h += contentPaddingBottom + contentPaddingTop

            // The card is measured again at this exact height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Returns the info block's height plus any leftover options space. For example, with a delta
     * of 80, a line height of 30, text 500 wide and a view 200 wide, it adds min(3, 2) = 2
     * description lines, leaving 20, then returns 20 plus the measured container height. A null or
     * overlay alignment returns only the delta.
     */
    private fun getInfoHeight(optionsHeightDelta: Int, widthMeasureSpec: Int): Int {

        var optionsDelta = optionsHeightDelta

        when (itemProperties.infoTextAlignment) {

            ItemInfoAlignment.AlignBelowThumb, ItemInfoAlignment.AlignAboveThumb, ItemInfoAlignment.AlignBelowOptions -> {

                if (optionsDelta > 0) {

                    val subTitle = findViewById<AppCompatTextView>(R.id.c_item_description)

                    // Extra lines are added only when at least one whole line fits in the spare
                    // space.
                    if (subTitle.lineHeight <= optionsDelta) {

                        var optionsLines = optionsDelta / subTitle.lineHeight
                        val textWidth = subTitle.paint.measureText(subTitle.text.toString())
                        // Estimates the wrapped line count: the quotient plus one, truncated, so
                        // 2.5 gives 3 and exactly 2.0 also gives 3.
                        val lines = (textWidth / subTitle.measuredWidth +1).toInt()

                        optionsLines = Math.min(lines, optionsLines)

                        findViewById<AppCompatTextView>(R.id.c_item_description).setLines(itemProperties.infoSubTitleMinLines + optionsLines)
                        optionsDelta -= optionsLines * subTitle.lineHeight
                    }
                }

                // The container is measured again with an unbounded height so its measuredHeight
                // reflects the new line count.
                findViewById<LinearLayout>(R.id.c_item_text_container).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

                return optionsDelta + findViewById<LinearLayout>(R.id.c_item_text_container).measuredHeight
            }
        }

        return optionsDelta
    }
}
