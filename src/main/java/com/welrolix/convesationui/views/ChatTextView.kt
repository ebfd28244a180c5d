/*
 * Shows a chat message as a FrameLayout that inflates a text view and a StatusView (timestamp and
 * status icon), and places the status either beside the text's last line or below the text. Style
 * setters and XML attributes pass a per-message style and a default style to both children, and
 * the default fills whatever the per-message style leaves unset. onMeasure measures both children
 * and compares the width the pair needs side by side with the width allowed. It records the choice
 * in layoutOrientation and the last line width in lastLineWidth, and onLayout checks that width
 * again, switching placement and measuring again with exact sizes when it no longer fits.
 */
package com.welrolix.convesationui.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatTextView
import android.text.Layout.Alignment
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.dp
import com.welrolix.sdkcore.utils.getTypeface
import com.welrolix.sdkcore.utils.toDateFormat
import com.welrolix.sdkcore.utils.toPx

import kotlin.math.max
import kotlin.math.min

/**
 * Implements ElementContentAdapter by sending each setter to one of the two inflated children,
 * looked up by id with findViewById on every access.
 */
class ChatTextView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ElementContentAdapter {

    /**
     * Per-message timestamp style; assigning it restyles the status at once, with
     * defaultTimestampStyle filling unset fields.
     */
    private var timestampStyle: TimestampStyle = TimestampStyle.empty()
        @JvmName("timestampStyle")
        set(value) {field = value; setTimestampStyle()
        }

    /**
     * Fallback timestamp style, first captured in init from the status view's own size, color and
     * typeface with the pattern "HH:mm"; assigning it reapplies the current per-message style on
     * top of it.
     */
    private var defaultTimestampStyle: TimestampStyle = TimestampStyle.empty()
        @JvmName("defaultTimestampStyle")
        set(value) {
            field = value
            setTimestampStyle()
        }

    private var defaultTextStyle: StyleConfig = StyleConfig.empty()

    /**
     * Per-message text style, applied to the inner text with defaultTextStyle as fallback each
     * time it is assigned.
     */
    var textStyle: StyleConfig = StyleConfig.empty()
        set(value) {
            field = value
            setChatTextStyle()
        }

    /**
     * Maps to this frame's background, whose drawable padding onMeasure and onLayout subtract from
     * the width available to the children.
     */
    override var textBackground: Drawable?
        get() = background
        set(value) {
            background = value
        }

    /**
     * Pixel gap above the status when it sits below the text (ALIGN_NORMAL); clear() restores the
     * initial values of both margins.
     */
    private var timestampMarginTop = toPx(2)

    /**
     * Pixel gap left of the status when it sits beside the last line (ALIGN_OPPOSITE); it is also
     * counted in every side-by-side width check.
     */
    private var timestampMarginLeft = toPx(12)

    init {
        // onMeasure casts layoutParams to MarginLayoutParams, so a view created in code without
        // params gets FrameLayout params, which are margin params.
        if (layoutParams == null) {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        View.inflate(getContext(), R.layout.chat_text_view, this)
        findViewById<StatusView>(R.id.timestamp_status).alignment = Gravity.END
        // Defaults are read back from the freshly inflated children, so the layout resource's look
        // becomes the fallback for any unset style field.
        defaultTimestampStyle = TimestampStyle("HH:mm", findViewById<StatusView>(R.id.timestamp_status).textSize.toInt(),
                findViewById<StatusView>(R.id.timestamp_status).currentTextColor, findViewById<StatusView>(R.id.timestamp_status).typeface)
        setDefaultTextStyle(StyleConfig(findViewById<AppCompatTextView>(R.id.chat_text).textSize.toInt(),
                findViewById<AppCompatTextView>(R.id.chat_text).currentTextColor, findViewById<AppCompatTextView>(R.id.chat_text).typeface))
        // XML attributes run last so that they can override the defaults captured above.
        if (attrs != null) {
            applyAttributes(context, attrs)
        }
    }

    override var text: CharSequence?
        get() = findViewById<AppCompatTextView>(R.id.chat_text).text
        set(value) {
            // The text decides the bubble's size, so a new layout pass is requested after each
            // change.
            findViewById<AppCompatTextView>(R.id.chat_text).text = value
            resetLayout()
        }

    override var time: Long = 0
        set(value) {
            field = value
            // When the timestamp text is disabled, the value is stored but nothing is shown or
            // laid out again.
            if (findViewById<StatusView>(R.id.timestamp_status).enableText) {
                // The per-message pattern wins, then the default pattern; if neither exists or
                // formatting gives null, the raw millisecond number is shown.
                findViewById<StatusView>(R.id.timestamp_status).text = (timestampStyle.timePattern ?: defaultTimestampStyle.timePattern)?.let { pattern ->
                    value.toDateFormat(pattern) ?: value.toString()
                } ?: value.toString()
                resetLayout()
            }
        }

    /**
     * Null until the first measure or after clear(); ALIGN_NORMAL puts the status below the text
     * and ALIGN_OPPOSITE puts it beside the last line.
     */
    private var layoutOrientation: Alignment? = null


    private fun setDefaultTextStyle(value: StyleConfig) {
        defaultTextStyle = value
        setChatTextStyle()
    }

    @SuppressLint("SwitchIntDef")
    override fun setTextAlignment(alignment: Int) {
        findViewById<AppCompatTextView>(R.id.chat_text).gravity = alignment
    }

    /**
     * Changes margins only when the inner text already has margin layout params; otherwise the
     * call does nothing.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        (findViewById<AppCompatTextView>(R.id.chat_text).layoutParams as? MarginLayoutParams)?.setMargins(left, top, right, bottom)
    }

    /**
     * Padding set through this method goes on the inner text, not on this frame, so the
     * paddingLeft/paddingRight that onMeasure subtracts stay unchanged by it.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<AppCompatTextView>(R.id.chat_text).setPadding(left, top, right, bottom)
    }

    override fun setLinkTextColor(color: Int) {
        findViewById<AppCompatTextView>(R.id.chat_text).setLinkTextColor(color)
    }

    override fun setStatusbarAlignment(alignment: Int) {
        findViewById<StatusView>(R.id.timestamp_status).alignment = alignment
    }

    override fun enableStatus(enable: Boolean) {
        findViewById<StatusView>(R.id.timestamp_status).enableIcon = enable
    }

    override fun enableTimestamp(enable: Boolean) {
        findViewById<StatusView>(R.id.timestamp_status).enableText = enable
    }

    /**
     * The status view's enabled flag decides whether the status is measured and whether any width
     * is reserved for it.
     */
    private var statusbarEnabled: Boolean
        get() = findViewById<StatusView>(R.id.timestamp_status).isEnabled
        set(value) {
            findViewById<StatusView>(R.id.timestamp_status).isEnabled = value
        }

    override fun enableStatusbar(enable: Boolean) {
        statusbarEnabled = enable
    }

    /**
     * Applies the given style to the status with the default as fallback without storing it, so a
     * later change to either timestamp style property reapplies timestampStyle and replaces it.
     */
    override fun setStatusTextStyle(textStyle: StyleConfig) {
        findViewById<StatusView>(R.id.timestamp_status).setStyleConfig(textStyle, defaultTimestampStyle)
    }

    override fun setStatusIconConfig(statusIconStyle: Int) {
        findViewById<StatusView>(R.id.timestamp_status).setStatusIconConfig(statusIconStyle)
    }

    override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        findViewById<StatusView>(R.id.timestamp_status).setStatusIconConfig(statusIcon)
    }

    override fun setStatus(status: Int, statusText: String?) {
        findViewById<StatusView>(R.id.timestamp_status).setStatus(status, statusText)
    }

    @SuppressLint("ResourceType")
    private fun applyAttributes(context: Context, attrs: AttributeSet) {
        // The enable_timestamp attribute falls back to the status view's current enabled state
        // when absent.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ChatTextView, 0, 0)
        try {
            statusbarEnabled = a.getBoolean(R.styleable.ChatTextView_enable_timestamp, statusbarEnabled)
            // Timestamp attributes and icon style are read only when the status is enabled;
            // otherwise both margins become 0 so the status adds no spacing.
            if (statusbarEnabled) {
                setTimestampConfigs(a, context)
                // A resource id of -1 means no icon style attribute was given.
                val iconStyle = a.getResourceId(R.styleable.ChatTextView_chat_status_icon_style, -1)
                if (iconStyle != -1) {
                    findViewById<StatusView>(R.id.timestamp_status).setStatusIconConfig(iconStyle)
                }
            } else {
                timestampMarginTop = 0
                timestampMarginLeft = 0
            }
            setAttrsTextStyle(a, context)
        } catch (e: Exception) {
            // invalid attributes are ignored
        } finally {
            // Recycling in finally frees the TypedArray even when an attribute read throws and is
            // swallowed above.
            a.recycle()
        }
    }

    private fun setAttrsTextStyle(a: TypedArray, context: Context) {
        val textTypeface = a.getString(R.styleable.ChatTextView_android_typeface)?.let {
            getTypeface(context, it)
        }
        // The defaults given to getDimensionPixelSize and getColor are compared afterwards to tell
        // whether any text attribute was set; when none was, textStyle keeps its value.
        val textSize = a.getDimensionPixelSize(R.styleable.ChatTextView_android_textSize, -1)
        val textColor = a.getColor(R.styleable.ChatTextView_android_textColor, -666)
        if (textTypeface != null || textSize != -1 || textColor != -666) {
            // An unset size stays -1; converting it would give 0 on dense screens.
            textStyle = StyleConfig(textSize.takeIf { it != -1 }?.dp ?: -1, textColor, textTypeface)
        }
    }

    private fun setTimestampConfigs(a: TypedArray, context: Context) {
        // Margin attributes default to the current margins, so absent ones keep the
        // toPx(2)/toPx(12) values.
        timestampMarginTop = a.getDimensionPixelSize(R.styleable.ChatTextView_timestamp_margin_top, timestampMarginTop)
        timestampMarginLeft = a.getDimensionPixelSize(R.styleable.ChatTextView_timestamp_margin_left, timestampMarginLeft)
        val typeface = a.getString(R.styleable.ChatTextView_timestamp_font)?.let {
            getTypeface(context, it)
        }
        val textSize = a.getDimensionPixelSize(R.styleable.ChatTextView_timestamp_textSize, -1)
        val textColor = a.getColor(R.styleable.ChatTextView_timestamp_textColor, -666)
        val stampPattern = a.getString(R.styleable.ChatTextView_timestamp_pattern)
        // Any one timestamp attribute, pattern included, creates a full TimestampStyle; the unset
        // fields carry the sentinel or null and fall back to defaultTimestampStyle when applied.
        if (stampPattern != null || typeface != null || textSize != -1 || textColor != -666) {
            timestampStyle = TimestampStyle(stampPattern, textSize.takeIf { it != -1 }?.dp ?: -1, textColor, typeface)
        }
    }

    override fun setDefaultStyle(defaultTextStyle: StyleConfig, defaultTimestampStyle: TimestampStyle) {
        // Empty configs are skipped, so a caller can update one default without erasing the other.
        if (!defaultTextStyle.isEmpty()) {
            setDefaultTextStyle(defaultTextStyle)
        }
        if (!defaultTimestampStyle.isEmpty()) {
            this.defaultTimestampStyle = defaultTimestampStyle
        }
    }
    override fun setStyle(textStyle: StyleConfig, timestampStyle: TimestampStyle) {
        // Same rule as setDefaultStyle: an empty style leaves the current per-message style in
        // place.
        if (!textStyle.isEmpty()) {
            this.textStyle = textStyle
        }
        if (!timestampStyle.isEmpty()) {
            this.timestampStyle = timestampStyle
        }
    }

    private fun setTimestampStyle() {
        findViewById<StatusView>(R.id.timestamp_status).setStyleConfig(timestampStyle, defaultTimestampStyle)
    }

    private fun setChatTextStyle() {
        findViewById<AppCompatTextView>(R.id.chat_text).setStyleConfig(textStyle, defaultTextStyle)
    }

    /**
     * Returns the view to its post-init layout state for reuse; the styles are kept.
     */
    override fun clear() {
        findViewById<AppCompatTextView>(R.id.chat_text).text = ""
        findViewById<StatusView>(R.id.timestamp_status).clear()
        timestampMarginTop = toPx(2)
        timestampMarginLeft = toPx(12)
        layoutOrientation = null
        resetLayout()
    }

    private fun resetLayout() {
        (parent as? ViewGroup)?.let {
            it.requestLayout()
        } ?: run {
            requestLayout()
        }
    }

    override fun setMovementMethod(movement: MovementMethod?) {
        findViewById<AppCompatTextView>(R.id.chat_text).movementMethod = movement
    }

    @SuppressLint("SwitchIntDef", "DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val specHeightSize = MeasureSpec.getSize(heightMeasureSpec)
        val specWidthSize =  MeasureSpec.getSize(widthMeasureSpec)
        // Only an EXACTLY dimension is fixed; UNSPECIFIED and AT_MOST both need the content
        // measured.
        val widthNeedMeasure = widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST
        val heightNeedMeasure = heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST
        if (!widthNeedMeasure && !heightNeedMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val backPaddings = Rect()
        background?.getPadding(backPaddings)
        // Background padding is subtracted only when that leaves a positive width, then own
        // padding is subtracted and clamped at 0; for example spec 300, drawable padding 10+10 and
        // padding 8+8 leave 264.
        var chatWidthForMeasure = (specWidthSize - backPaddings.left - backPaddings.right).takeIf { it > 0 } ?: specWidthSize
        val ceParams = layoutParams as MarginLayoutParams
        chatWidthForMeasure = max(chatWidthForMeasure - (paddingRight + paddingLeft), 0)
        Log.v("chatTextView", "onMeasure - chatWidthForMeasure = $chatWidthForMeasure")
        // An EXACTLY width is passed to the text as AT_MOST, so the text takes only what it needs
        // and the status can fit beside it.
        val chatSpecWidth = MeasureSpec.makeMeasureSpec(chatWidthForMeasure, widthMode.takeIf { widthNeedMeasure } ?: MeasureSpec.AT_MOST)
        val chatSpecHeight = MeasureSpec.makeMeasureSpec(specHeightSize, heightMode.takeIf { heightNeedMeasure } ?: MeasureSpec.AT_MOST)
        findViewById<AppCompatTextView>(R.id.chat_text).measure(chatSpecWidth, chatSpecHeight)
        Log.v("chatTextView", "onMeasure - chat_text measured to [${findViewById<AppCompatTextView>(R.id.chat_text).measuredWidth}, ${findViewById<AppCompatTextView>(R.id.chat_text).layout.ellipsizedWidth}]")
        if (statusbarEnabled) {
            // The status gets the same limits as the text; its measured width is then used in
            // desiredWidth.
            findViewById<StatusView>(R.id.timestamp_status).measure(MeasureSpec.makeMeasureSpec(chatWidthForMeasure, widthMode.takeIf { widthNeedMeasure } ?: MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(specHeightSize, heightMode.takeIf { heightNeedMeasure } ?: MeasureSpec.AT_MOST))
            Log.v("chatTextView", "onMeasure - timestamp measured to [${findViewById<StatusView>(R.id.timestamp_status).measuredWidth}, ${findViewById<StatusView>(R.id.timestamp_status).measuredHeight}]")
        }
        // With no text and no status the bubble collapses to nothing.
        if (findViewById<AppCompatTextView>(R.id.chat_text).text.isEmpty() && !statusbarEnabled) {
            setMeasuredDimension(0, 0)
            return
        }

        val lastLineInfo = getLastLineInfo()
        // Saved so that onLayout can tell whether the final text layout changed the last line.
        lastLineWidth = lastLineInfo.length.toInt()

        // When the last line is ellipsized, its drawn width is taken from the layout's
        // ellipsizedWidth instead of the measured width.
        val ellipsizeWidth = (if (findViewById<AppCompatTextView>(R.id.chat_text).layout.getEllipsisCount(lastLineInfo.number) > 0) {
            findViewById<AppCompatTextView>(R.id.chat_text).layout.ellipsizedWidth
        } else  {
            0
        })

        val chatMeasuredWidth = max(findViewById<AppCompatTextView>(R.id.chat_text).measuredWidth, ellipsizeWidth)
        Log.v("chatTextView", "onMeasure - chatMeasuredWidth = $chatMeasuredWidth")
        val paddingExtras = paddingLeft + paddingRight + backPaddings.left + backPaddings.right
        var desiredWidth = when {
            !statusbarEnabled -> chatMeasuredWidth + paddingExtras
            // A last line whose right edge is 0 leaves no text to sit beside, so the width only
            // has to hold the wider of the text and the status with its margin.
            chatMeasuredWidth > 0 && lastLineInfo.isEmpty ->
                max(chatMeasuredWidth, findViewById<StatusView>(R.id.timestamp_status).measuredWidth + timestampMarginLeft) + paddingExtras
            else -> chatMeasuredWidth + findViewById<StatusView>(R.id.timestamp_status).measuredWidth + timestampMarginLeft + paddingExtras
        }
        // For example text 200, status 60, margin 12 and paddings 36 give desiredWidth 308; under
        // AT_MOST 300, finalWidth is 300.
        val finalWidth = when (widthMode) {
            MeasureSpec.UNSPECIFIED -> desiredWidth
            MeasureSpec.EXACTLY -> specWidthSize
            else -> min(specWidthSize, desiredWidth)
        }
        // When side by side does not fit, only the last line has to share its row, so the text
        // width is swapped for the last line width: 308 - 200 + 120 = 228 fits in 300, while a
        // last line of 250 gives 358 and does not.
        if (finalWidth < desiredWidth && lastLineWidth > 0) {
            desiredWidth = desiredWidth - chatMeasuredWidth + lastLineWidth
        }
        // An UNSPECIFIED width always gives finalWidth equal to desiredWidth and so places the
        // status beside the text.
        layoutOrientation = if (statusbarEnabled && finalWidth < desiredWidth) {
            Alignment.ALIGN_NORMAL
        } else {
            Alignment.ALIGN_OPPOSITE
        }
        Log.v("chatTextView", "onMeasure - desiredWidth = $desiredWidth, layoutOrientation = $layoutOrientation")
        val finalHeight = when (layoutOrientation) {
            Alignment.ALIGN_NORMAL -> applyNormalOrientation()
            else -> applyOppositeOrientation()
        }
        Log.v("chatTextView", "onMeasure - finalWidth = $finalWidth, finalHeight = $finalHeight")
        // Making the height the minimum stops a later pass from shrinking the bubble below it.
        minimumHeight = finalHeight
        setMeasuredDimension(finalWidth, finalHeight)
    }

    /**
     * Sets up the status beside the last line and returns the bubble height.
     */
    private fun applyOppositeOrientation(): Int {
        layoutOrientation = Alignment.ALIGN_OPPOSITE
        (findViewById<StatusView>(R.id.timestamp_status).layoutParams as MarginLayoutParams).apply {
            leftMargin = timestampMarginLeft
            topMargin = 0
        }
        // The last row is as tall as the taller of a text line and the status; for example three
        // 40px lines (120) with a 50px status give 120 - 40 + 50 = 130 plus padding.
        val bottomElementHeight = max(findViewById<AppCompatTextView>(R.id.chat_text).lineHeight, findViewById<StatusView>(R.id.timestamp_status).measuredHeight)
        return findViewById<AppCompatTextView>(R.id.chat_text).measuredHeight -
                findViewById<AppCompatTextView>(R.id.chat_text).lineHeight +
                bottomElementHeight + paddingTop + paddingBottom
    }

    /**
     * Sets up the status below the text and returns the text height plus the status height, top
     * margin and padding.
     */
    private fun applyNormalOrientation(): Int {
        layoutOrientation = Alignment.ALIGN_NORMAL
        (findViewById<StatusView>(R.id.timestamp_status).layoutParams as MarginLayoutParams).apply {
            leftMargin = 0
            topMargin = timestampMarginTop
        }
        return findViewById<AppCompatTextView>(R.id.chat_text).measuredHeight + findViewById<StatusView>(R.id.timestamp_status).measuredHeight + timestampMarginTop +
                paddingTop + paddingBottom
    }

    /**
     * Last line width recorded at measure time; onLayout compares it with the current layout.
     */
    private var lastLineWidth = 0

    private fun getLastLineInfo(): LastLineInfo {
        // Reads the text's layout, so it must run after the text has been measured.
        val chatTextLastLine = findViewById<AppCompatTextView>(R.id.chat_text).lineCount - 1
        val lineLeft = findViewById<AppCompatTextView>(R.id.chat_text).layout.getLineLeft(chatTextLastLine)
        val lineRight = findViewById<AppCompatTextView>(R.id.chat_text).layout.getLineRight(chatTextLastLine)
        return LastLineInfo(chatTextLastLine, lineRight == 0f, lineRight - lineLeft)
    }

    /**
     * number is the line index, isEmpty marks a right edge of 0, and length is the drawn width in
     * pixels.
     */
    inner class LastLineInfo(val number: Int = -1, val isEmpty: Boolean = true, val length: Float = 0f)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val lastLineInfo = getLastLineInfo()
        /**
         * Placement is checked again only when the last line width differs from what onMeasure saw
         * or the bounds changed.
         */
        if (lastLineWidth.toFloat() != lastLineInfo.length || changed) {
            Log.v("chatTextView", "[${formatTextForLog()}] onLayout: need re-measure! lastLineWidth=${lastLineWidth}, lastLineInfo.length = ${lastLineInfo.length}, changed = $changed")
            var newHeight = b - t
            var newWidth = r - l
            var newMeasure = false
            // The status goes below when the last line cannot fit beside it and its left margin
            // within the measured width less the paddings, as onMeasure counts them.
            val backPaddings = Rect().also { background?.getPadding(it) }
            // The same padding total is subtracted here as in onMeasure's paddingExtras, so both
            // passes judge the fit alike.
            if (!lastLineInfo.isEmpty && lastLineInfo.length > measuredWidth - findViewById<StatusView>(R.id.timestamp_status).measuredWidth - timestampMarginLeft -
                    (paddingLeft + paddingRight + backPaddings.left + backPaddings.right)) {
                // Measuring again is needed only when the placement actually changes; if it
                // already matches, the current sizes stand.
                if (layoutOrientation != Alignment.ALIGN_NORMAL) {
                    newHeight = applyNormalOrientation()
                    newMeasure = true
                }
            } else if (layoutOrientation != Alignment.ALIGN_OPPOSITE) {
                newHeight = applyOppositeOrientation()
                newMeasure = true
            }

            if (newMeasure) {
                Log.v("chatTextView", "onLayout: measure to [$newWidth, $newHeight]")
                // Both specs are EXACTLY, so onMeasure takes the super path and keeps the margins
                // just set; layout() then runs this method again for the new bounds.
                measure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY))
                layout(l, t, l + newWidth, t + newHeight)
                return
            } else {
                Log.v("chatTextView", "onLayout: same measures [$newWidth, $newHeight]")
            }
        }
        super.onLayout(changed, l, t, r, b)//only if no need for re-measure & layout
    }

    private fun formatTextForLog(): CharSequence {
        // Logs at most the first 50 characters of the message.
        return findViewById<AppCompatTextView>(R.id.chat_text).text.subSequence(0, min(findViewById<AppCompatTextView>(R.id.chat_text).text.length, 50))
    }

    companion object {
        const val TAG = "ChatTextView"
    }

}
