/*
 * Builds a chat bubble: an optional avatar next to a bubble that holds the message text and, when
 * bottomStatusBar is true, a status bar below the bubble. The constructor inflates the base layout
 * and then fills the text stub, so chatTextAdapter and avatarView exist before any setter runs.
 * Text, style, status and timestamp calls are forwarded to chatTextAdapter. Layout calls edit a
 * ConstraintSet cloned from the current constraints and apply it back. setAvatarMargins reads
 * contentAlignment, so call setComponentAlignment first for the margins to land on the right
 * sides.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.Barrier
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.AppCompatTextView
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout

import com.welrolix.convesationui.R
import com.welrolix.convesationui.TextViewLinkHandler
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.StatusbarAdapter
import com.welrolix.convesationui.structure.ConstraintEndCompat as constraintEndCompat
import com.welrolix.convesationui.structure.ConstraintStartCompat as constraintStartCompat
import com.welrolix.convesationui.views.BottomStatusbarView
import com.welrolix.convesationui.views.BottomedStatusbarElementAdapter
import com.welrolix.convesationui.views.ChatTextView
import com.welrolix.convesationui.views.StatusIconConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.hasUrlSpan
import com.welrolix.sdkcore.utils.inflate

open class BubbleContentView : ConstraintLayout, BubbleContentAdapter {

    /**
     * Stores the last gravity given to setComponentAlignment, BOTTOM|START by default;
     * isAlignedRTL and isAlignedTop compare it against exact combined gravity values.
     */
    protected var contentAlignment: Int = 0
        @JvmName("contentAlignment") set
    protected var chatTextAdapter:  ElementContentAdapter? = null
    protected var avatarView: ImageView? = null
    private var bottomStatusBar: Boolean = false
    /**
     * Stays null when bottomStatusBar is false, so the alignment methods then skip every status
     * bar constraint.
     */
    private var bottomStatusbarView: View? = null

    /**
     * Looked up on each access rather than cached, so it always reflects the inflated bubble
     * background view.
     */
    private val bubbleView: View get() = findViewById<LinearLayout>(R.id.ce_bubble_back)

    /**
     * Order matters: avatarView must be found and the text content inflated before inflateExtras,
     * which subclasses may use to add views around the existing content.
     */
    protected fun inflateBubbleContent(){

        avatarView = findViewById(R.id.ce_bubble_icon)
        inflateStatusbar()
        inflateExtras()
        requestLayout()
    }

    private fun inflateStatusbar() {

        // The layout chosen here must match the view ids prepareContentAdapter looks up for that
        // mode.
        val inflateRes = if (bottomStatusBar) R.layout.unified_bubble_text else R.layout.unified_bubble_chat_text

        inflate(findViewById<ViewStub>(R.id.ce_bubble_text_stub), inflateRes, findViewById<LinearLayout>(R.id.ce_bubble_back), true)

        chatTextAdapter = prepareContentAdapter()
    }

    /**
     * With a bottom status bar, the plain text view and the inflated status bar are wrapped
     * together in one adapter; otherwise the ChatTextView is used directly as the adapter.
     */
    private fun prepareContentAdapter(): ElementContentAdapter? =
            if (bottomStatusBar) {

                bottomStatusbarView = findViewById<ViewStub>(R.id.ce_bubble_details_stub).apply {
                    layoutResource = R.layout.unified_bubble_bottom_statusbar
                }.inflate() as? BottomStatusbarView

                BottomedStatusbarElementAdapter(findViewById<AppCompatTextView>(R.id.ce_bubble_content_text_view), bottomStatusbarView as StatusbarAdapter)
            } else findViewById<ChatTextView>(R.id.ce_bubble_content_chat_text)

    @JvmOverloads
    constructor (context: Context, bottomStatusBar: Boolean = true, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Kotlin runs the property initializers before this constructor body, so the false default
        // is overwritten here before inflateBubbleContent reads the flag.
        this.bottomStatusBar = bottomStatusBar
        this.contentAlignment = Gravity.BOTTOM or Gravity.START

        // The base layout has to be in place first, because every findViewById below and in
        // inflateBubbleContent depends on it.
        inflate(context, R.layout.unified_bubble_content_view, this)

        // Caller-supplied layout params are kept; the bubble defaults apply only when none are set
        // yet.
        if (this.layoutParams == null) {
            this.layoutParams = ViewsLayoutParams.bubbleDefaultLayoutParams
        }

        inflateBubbleContent()
    }

    /**
     * Delegates to the main constructor with a bottom status bar enabled.
     */
    private constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : this(context, true, attrs, defStyleAttr)

    /**
     * No-op hook that runs after the text and status bar are inflated, before requestLayout.
     */
    protected open fun inflateExtras() {
    }

    override fun setText(text: Spanned, onLinkPress: ((String) -> Unit)?) {

        chatTextAdapter?.text = text

        // A link handler is installed only for text with URL spans; with a null onLinkPress, link
        // taps do nothing. The handler stays in place until clear() resets it.
        if (text.hasUrlSpan()) {

            chatTextAdapter?.setMovementMethod(object : TextViewLinkHandler() {

                override fun onLinkClick(url: String) {

                    onLinkPress?.invoke(url)
                }
            })
        }
    }

    /**
     * Redirects the background to the inner bubble view, so the avatar area stays uncovered.
     */
    override fun setBackground(background: Drawable?) {

        findViewById<LinearLayout>(R.id.ce_bubble_back).background = background
    }

    /**
     * Kotlin's infix or binds tighter than ==, so each side compares against one combined gravity
     * value.
     */
    protected fun isAlignedRTL(): Boolean =
            contentAlignment == Gravity.BOTTOM or Gravity.END  || contentAlignment == Gravity.END or Gravity.TOP

    protected fun isAlignedTop(): Boolean = contentAlignment == Gravity.TOP or Gravity.END || contentAlignment == Gravity.TOP or Gravity.START

    /**
     * The side margins swap with direction. For example, setAvatarMargins(8, 0, 16, 0) with
     * END|BOTTOM gives the icon an end margin of 16 and the bubble an end margin of 8; with
     * START|BOTTOM, the icon gets a start margin of 8 and the bubble a start margin of 16.
     */
    override fun setAvatarMargins(left: Int, top: Int, right: Int, bottom: Int) {

        avatarView?.let { iconView ->
            ConstraintSet().also { set ->
                set.clone(this)
                set.setMargin(iconView.id, ConstraintSet.BOTTOM, bottom)
                set.setMargin(iconView.id, ConstraintSet.TOP, top)

                if (isAlignedRTL()) {
                    set.setMargin(iconView.id, constraintEndCompat, right)
                    set.setMargin(iconView.id, constraintStartCompat, 0)

                    set.setMargin(bubbleView.id, constraintEndCompat, left)
                    set.setMargin(bubbleView.id, constraintStartCompat, 0)
                } else {
                    set.setMargin(iconView.id, constraintStartCompat, left)
                    set.setMargin(iconView.id, constraintEndCompat, 0)

                    set.setMargin(bubbleView.id, constraintStartCompat, right)
                    set.setMargin(bubbleView.id, constraintEndCompat, 0)
                }

                // Top alignment ties the bubble's bottom to the icon and the icon to the
                // bubble-bottom barrier. Otherwise the icon follows the bubble's bottom and the
                // bubble is held by the icon-bottom barrier.
                if (isAlignedTop()) {
                    set.connect(bubbleView.id, ConstraintSet.BOTTOM, iconView.id, ConstraintSet.BOTTOM)
                    set.connect(iconView.id, ConstraintSet.BOTTOM, findViewById<Barrier>(R.id.barrier_bubble_bottom).id, ConstraintSet.BOTTOM)
                } else {
                    set.connect(iconView.id, ConstraintSet.BOTTOM, bubbleView.id, ConstraintSet.BOTTOM)
                    set.connect(bubbleView.id, ConstraintSet.BOTTOM, findViewById<Barrier>(R.id.barrier_icon_bottom).id, ConstraintSet.BOTTOM)
                }

                set.applyTo(this)
            }
        }
    }

    /**
     * Only the four START/END with TOP/BOTTOM combinations change constraints. Any other value is
     * still stored in contentAlignment, but the unchanged set is reapplied.
     */
    override fun setComponentAlignment(alignment: Int) {
        contentAlignment = alignment
        val set = ConstraintSet().apply { clone(this@BubbleContentView) }

        when (alignment) {
            Gravity.START or Gravity.TOP -> {
                addLTRAlignment(set)
                addTopAlignment(set)
            }
            Gravity.END or Gravity.TOP -> {
                addRTLAlignment(set)
                addTopAlignment(set)
            }

            Gravity.START or Gravity.BOTTOM -> {
                addLTRAlignment(set)
                addBottomAlignment(set)
            }
            Gravity.END or Gravity.BOTTOM -> {
                addRTLAlignment(set)
                addBottomAlignment(set)
            }
        }
        set.applyTo(this)
    }

    /**
     * The avatar is pinned to the parent start with its end cleared. The bubble spans from the
     * icon-end barrier to the parent end, and a bias of 0 keeps it next to the icon.
     */
    private fun addLTRAlignment(set: ConstraintSet) {

        avatarView?.let { iconView ->

            set.connect(iconView.id, constraintStartCompat, ConstraintSet.PARENT_ID, constraintStartCompat)
            set.clear(iconView.id, constraintEndCompat)
            set.setHorizontalBias(iconView.id, 0f)
        }

        set.connect(bubbleView.id, constraintStartCompat, findViewById<Barrier>(R.id.barrier_icon_end).id, constraintEndCompat)
        set.connect(bubbleView.id, constraintEndCompat, ConstraintSet.PARENT_ID, constraintEndCompat)
        set.setHorizontalBias(bubbleView.id, 0f)

        // The status bar starts under the bubble's start edge and can grow toward the parent end.
        bottomStatusbarView?.let { statusbarView ->

            set.connect(statusbarView.id, constraintStartCompat, bubbleView.id, constraintStartCompat)
            set.connect(statusbarView.id, constraintEndCompat, ConstraintSet.PARENT_ID, constraintEndCompat)

            set.setHorizontalBias(statusbarView.id, 0f)
        }
    }

    /**
     * Mirror of addLTRAlignment: a bias of 1 pushes the icon, bubble and status bar toward the end
     * side.
     */
    private fun addRTLAlignment(set: ConstraintSet) {

        avatarView?.let { iconView ->

            set.connect(iconView.id, constraintEndCompat, ConstraintSet.PARENT_ID, constraintEndCompat)
            set.clear(iconView.id, constraintStartCompat)
            set.setHorizontalBias(iconView.id, 1f)
        }

        set.connect(bubbleView.id, constraintEndCompat, findViewById<Barrier>(R.id.barrier_icon_start).id, constraintStartCompat)
        set.connect(bubbleView.id, constraintStartCompat, ConstraintSet.PARENT_ID, constraintStartCompat)
        set.setHorizontalBias(bubbleView.id, 1f)

        bottomStatusbarView?.let { statusbarView ->

            set.connect(statusbarView.id, constraintStartCompat, ConstraintSet.PARENT_ID, constraintStartCompat)
            set.connect(statusbarView.id, constraintEndCompat, bubbleView.id, constraintEndCompat)

            set.setHorizontalBias(statusbarView.id, 1f)
        }
    }

    override fun setTextAlignment(hAlignment: Int, vAlignment: Int) {
        // Combines the horizontal and vertical gravity into one value for the adapter.
        chatTextAdapter?.setTextAlignment(hAlignment or vAlignment)
    }

    override fun setTextMargins(left: Int, top: Int, right: Int, bottom: Int) {
        chatTextAdapter?.setMargins(left, top, right, bottom)
    }

    override fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int) {
        chatTextAdapter?.setPadding(left, top, right, bottom)
    }

    /**
     * A vertical bias of 0 moves the views to the top of their constraint range;
     * addBottomAlignment uses 1 for the bottom.
     */
    private fun addTopAlignment(set: ConstraintSet) {

        avatarView?.let { iconView ->
            set.setVerticalBias(iconView.id, 0f)
        }
        set.setVerticalBias(bubbleView.id, 0f)
    }

    private fun addBottomAlignment(set: ConstraintSet) {

        avatarView?.let { iconView ->
            set.setVerticalBias(iconView.id, 1f)
        }
        set.setVerticalBias(bubbleView.id, 1f)
    }

    override fun setStatusbarComponentsAlignment(statusbarComponentsAlignment: Int) {
        chatTextAdapter?.setStatusbarAlignment(statusbarComponentsAlignment)
    }

    /**
     * Has no effect without a bottom status bar. Both the start/end and left/right pairs are set
     * so the result holds in either layout direction.
     */
    override fun setStatusbarAlignment(alignment: Int) {

        bottomStatusbarView?.let { statusbarView ->

            val set = ConstraintSet().apply { clone(this@BubbleContentView) }

            when (alignment) {
                // Constraining both sides to the bubble with a bias of 0.5 centres the status bar
                // under it.
                Gravity.CENTER_HORIZONTAL -> {
                    set.connect(statusbarView.id, constraintStartCompat, bubbleView.id, constraintStartCompat)
                    set.connect(statusbarView.id, ConstraintSet.LEFT, bubbleView.id, ConstraintSet.LEFT)

                    set.connect(statusbarView.id, constraintEndCompat, bubbleView.id, constraintEndCompat)
                    set.connect(statusbarView.id, ConstraintSet.RIGHT, bubbleView.id, ConstraintSet.RIGHT)

                    set.setHorizontalBias(statusbarView.id, 0.5f)
                }
                // Clearing the end side lets the status bar hug the bubble's start edge; END below
                // does the reverse.
                Gravity.START -> {
                    set.connect(statusbarView.id, ConstraintSet.LEFT, bubbleView.id, ConstraintSet.LEFT)
                    set.connect(statusbarView.id, constraintStartCompat, bubbleView.id, constraintStartCompat)

                    set.clear(statusbarView.id, ConstraintSet.RIGHT)
                    set.clear(statusbarView.id, constraintEndCompat)
                }
                Gravity.END -> {

                    set.connect(statusbarView.id, ConstraintSet.RIGHT, bubbleView.id, ConstraintSet.RIGHT)
                    set.connect(statusbarView.id, constraintEndCompat, bubbleView.id, constraintEndCompat)

                    set.clear(statusbarView.id, ConstraintSet.LEFT)
                    set.clear(statusbarView.id, constraintStartCompat)
                }
            }

            set.applyTo(this)
        }
    }

    override fun enableStatusbar(enable: Boolean) {
        chatTextAdapter?.enableStatusbar(enable)
    }

    override fun enableStatusView(enable: Boolean) {
        chatTextAdapter?.enableStatus(enable)
    }

    override fun enableTimestampView(enable: Boolean) {
        chatTextAdapter?.enableTimestamp(enable)
    }

    override fun setStatusViewTextStyle(statusStyle: StyleConfig) {
        chatTextAdapter?.setStatusTextStyle(statusStyle)
    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        // Only the timestamp style is meant here, so an empty text style is passed beside it.
        chatTextAdapter?.setStyle(StyleConfig.empty(),timestampStyle)
    }


    override fun setTextStyle(styleConfig: StyleConfig) {
        chatTextAdapter?.setStyle(styleConfig)
    }

    override fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {
        chatTextAdapter?.setDefaultStyle(styleConfig, timestampStyle)
    }

    override fun setLinkTextColor(color: Int) {
        chatTextAdapter?.setLinkTextColor(color)
    }

    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {
        chatTextAdapter?.setStatusMargins(left, top, right, bottom)
    }

    override fun setStatus(status: Int, statusText: String?) {
        chatTextAdapter?.setStatus(status, statusText)
    }

    override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        chatTextAdapter?.setStatusIconConfig(statusIcon)
    }

    override fun setStatusIconConfig(styleIdRes: Int) {
        chatTextAdapter?.setStatusIconConfig(styleIdRes)
    }

    override fun setTime(time: Long) {
        chatTextAdapter?.time = time
    }

    override fun setAvatar(avatar: Drawable?) {
        avatarView?.setImageDrawable(avatar)
    }

    /**
     * The outer margins are applied as padding on this view, since this view's own layout params
     * belong to its parent.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        this.setPadding(left, top, right, bottom)
        this.requestLayout()
    }

    override fun setBubblePadding(left: Int, top: Int, right: Int, bottom: Int) {
        bubbleView.setPadding(left, top, right, bottom)
    }

    /**
     * Resetting the movement method drops the link handler installed by setText before the adapter
     * content is cleared.
     */
    override fun clear() {
        super.clear()
        chatTextAdapter?.setMovementMethod(null)
        chatTextAdapter?.clear()
    }
}
