/*
 * A bubble view that adds an options container and a read-more control, found by id under the
 * bubble back container, where the extra layout is inflated from a stub. A holder calls
 * updateReadmore to show or hide the control and bind its click. The ReadmoreUIProvider's
 * configure hook then receives this view and can apply styling through the setReadmore methods.
 * Most methods look up their view by id on every call and do nothing when it is absent.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.convesationui.structure.providers.ReadmoreUIProvider
import com.welrolix.convesationui.views.adapters.ReadmoreAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.inflate
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

/**
 * bottomStatusBar defaults to true. JvmOverloads generates the shorter constructors for Java
 * callers.
 */
open class ExtendedBubbleContentView @JvmOverloads constructor(context: Context, bottomStatusBar: Boolean = true, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BubbleContentView(context, bottomStatusBar, attrs, defStyleAttr), ExtendedBubbleContentAdapter, ReadmoreAdapter {

    /**
     * Fixes bottomStatusBar to true. Being private, it can only be called from inside this class.
     */
    private constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : this(context, true, attrs, defStyleAttr)

    /**
     * Looked up on every access, so it returns null until a layout containing that id is in the
     * view tree.
     */
    override val optionsContainer: ViewGroup?
        get() = findViewById<LinearLayout>(R.id.ce_bubble_internal_options)

    /**
     * The final true attaches the inflated extra layout to the bubble back container.
     */
    override fun inflateExtras() {
        inflate(
            findViewById<ViewStub>(R.id.ce_bubble_extra_stub),
            R.layout.unified_bubble_extra,
            findViewById<LinearLayout>(R.id.ce_bubble_back),
            true
        )
    }

    override fun updateReadmore(visible: Boolean, uiConfigurations: ReadmoreUIProvider?, onPressed: (() -> Unit)?) {
        findViewById<FrameLayout>(R.id.ce_bubble_readmore_container)?.let {
            it.visibility(visible)
        }

        // The listener is only replaced when a callback is given. Calling with null, as the holder
        // does when hiding, leaves the earlier listener on the text.
        onPressed?.let {
            findViewById<TextView>(R.id.ce_bubble_readmore_text).setOnClickListener {
                onPressed()
            }
        }
        // configure receives this view, so the provider can style the control through the setters
        // below.
        uiConfigurations?.let { ui ->
            ui.configure.invoke(this)
        }
    }

    override fun setReadmoreStyle(styleConfig: StyleConfig) {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.let {
            it.setStyleConfig(styleConfig)
        }
    }

    /**
     * Takes effect only when the text sits in a FrameLayout, whose params carry gravity.
     */
    override fun alignReadmore(alignment: Int) {
        (findViewById<TextView>(R.id.ce_bubble_readmore_text)?.layoutParams as? FrameLayout.LayoutParams)?.apply {
            gravity = alignment
        }
    }

    override fun setReadmoreDrawable(leftDrawable: Drawable?, topDrawable: Drawable?, rightDrawable: Drawable?, bottomDrawable: Drawable?) {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.setCompoundDrawablesWithIntrinsicBounds(
            leftDrawable,
            topDrawable,
            rightDrawable,
            bottomDrawable
        )
    }

    /**
     * The padding is passed through toPx before it is applied. Margins below are converted the
     * same way.
     */
    override fun setReadmoreDrawablePadding(padding: Int) {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.compoundDrawablePadding = padding.toPx()
    }

    override fun setReadmoreImageOnly() {
        findViewById<TextView>(R.id.ce_bubble_readmore_text)?.apply {
            if (compoundDrawables.isNotEmpty())
                text = ""
        }
    }

    override fun setReadmoreMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (findViewById<TextView>(R.id.ce_bubble_readmore_text)?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            setMargins(left.toPx(), top.toPx(), right.toPx(), bottom.toPx())
        }
    }

    override fun setReadmoreBackground(background: Drawable?) {
        findViewById<FrameLayout>(R.id.ce_bubble_readmore_container)?.let {
            it.background = background
        }
    }

    /**
     * This goes to the chat text adapter, not to the read-more views.
     */
    override fun setTextBackground(background: Drawable?) {
        chatTextAdapter?.textBackground = background
    }
}
