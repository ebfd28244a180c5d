package com.welrolix.convesationui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.ElementStatusAdapter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmOverloads
import kotlin.math.max
import kotlin.math.min

class StatusView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), ElementStatusAdapter {

            private var statusIconConfig: StatusIconConfig? = null
        @JvmName("statusIconConfig")
        set(value) {
            field = value
            // Removing the config turns the icon off, which also clears the compound drawable.
            if(field == null)
                enableIcon = false // auto-disable icon if removed
        }

    var alignment = Gravity.END

    var enableIcon = true
        set(value) {
            field = value
            if (!value)
                clearIcon()
        }

    var enableText = true
        set(value) {
            field = value
            if (!value)
                // Disabling blanks the text. Enabling again does not restore it; the next
                // setStatus with text does.
                text = ""
        }

    init {
        // Default wrap-content params let the view be added from code without explicit params.
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        attrs?.let {
            applyAttributes(context, it)
        }
    }

    /**
     * Text status complex view:
     * applies the following attributes:
     * 1) chat_status_icon_style: for applying status icons (not setting it will not set any icon style to the view)
     * 2) typeface: font file name, loaded from the assets "fonts" folder
     * 3) alignment: icon placed at the end of the text when set to end, otherwise at the start
     * 4) enableIcon: default is true; indicates whether the status icon should be applied to the view
     * 5) enableText: default is true; indicates whether text should be applied to the view
     */
    @SuppressLint("ResourceType")
    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.StatusView, 0, 0)
        try {
            a.getResourceId(R.styleable.StatusView_chat_status_icon_style, -1).let {
                // -1 marks a missing style, so only a real resource id replaces the icon config.
                if (it != -1) setStatusIconConfig(it)
            }

            a.getString(R.styleable.StatusView_android_typeface)?.let {
                // The name is resolved under assets, e.g. "a.ttf" loads "fonts/a.ttf".
                typeface = Typeface.createFromAsset(this.context.assets, "fonts/$it")
            }

            // Any value other than END, including a missing one (-1), gives START.
            alignment = if (a.getInt(R.styleable.StatusView_alignment, -1) == Gravity.END)
                    Gravity.END
                else Gravity.START

            enableIcon = a.getBoolean(R.styleable.StatusView_enable_status_icon, true)

            enableText = a.getBoolean(R.styleable.StatusView_enable_status_text, true)

        } catch (ex: Exception) {
            // do nothing
        } finally {
            // Recycled in finally so the typed array is released even when reading fails.
            a?.recycle()
        }
    }

    /**
     * Set the all icon style
     */
    override fun setStatusIconConfig(statusIconStyle: Int) {
        val containerStatusStyle = context.obtainStyledAttributes(statusIconStyle, R.styleable.StatusView)
        // A fresh config replaces the old one before any icon is read. If reading fails, the
        // partly filled config stays.
        statusIconConfig = StatusIconConfig() //invoke icon config describe object
        fun loadIcon(attrIndex: Int): Drawable? {
            val id = containerStatusStyle.getResourceId(attrIndex, -1)
            // A missing icon attribute gives a null drawable for that status.
            return if (id != -1) ContextCompat.getDrawable(context, id) else null
        }
        statusIconConfig?.apply {
            try {
                //get all src drawable to the container status
                iconOk = loadIcon(R.styleable.StatusView_chat_status_ok)
                iconPending = loadIcon(R.styleable.StatusView_chat_status_pending)
                iconBroken = loadIcon(R.styleable.StatusView_chat_status_broken)
                iconError = loadIcon(R.styleable.StatusView_chat_status_error)
                margin = containerStatusStyle.getDimensionPixelSize(R.styleable.StatusView_android_layout_margin, 0)
                //get all icon layout params
                height = containerStatusStyle.getLayoutDimension(R.styleable.StatusView_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT)
                width = containerStatusStyle.getLayoutDimension(R.styleable.StatusView_android_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT)
            } catch (ex: Exception) {
                // do nothing
            } finally {
                containerStatusStyle?.recycle()
            }
        }
    }

    /**
     * Set the all icon style
     */
    override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        statusIconConfig = statusIcon
    }

    private fun updateIconStatus() {

        // With the icon disabled the drawables are left as they are, since the enableIcon setter
        // already cleared them.
        val icon: Drawable? = if (!enableIcon)
                null
            else
                statusIconConfig?.getIcon()

        if(icon != null) {
            statusIconConfig?.apply {

                // A non-positive size falls back to the intrinsic size and is written back into
                // the config, so later icons reuse it.
                if (width <= 0 || height <= 0) {
                    if (width <= 0) width = icon.intrinsicWidth
                    if (height <= 0) height = icon.intrinsicHeight
                }

                icon.setBounds(0, 0, width, height)
                compoundDrawablePadding = margin
                // START puts the icon on the left; any other alignment puts it on the right.
                if (alignment == Gravity.START) {
                    setCompoundDrawables(icon, null, null, null)
                } else {
                    setCompoundDrawables(null, null, icon, null)
                }
                // Both calls make onMeasure run again with the new icon size.
                forceLayout()
                requestLayout()
            } ?: Log.v("StatusView", "Icon is null")
        }else{
            Log.v("StatusView", "Icon is null")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // With an EXACTLY spec the size from super is kept; only unfixed sizes are recomputed.
        val widthNeedMeasure: Boolean = widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST
        val heightNeedMeasure: Boolean = heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (widthNeedMeasure || heightNeedMeasure) {
            // Measure ourwidth and height
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSize = MeasureSpec.getSize(heightMeasureSpec)

            // Get our current drawable
            var (compoundDrawableWidth, compoundDrawableHeight) = getStatusCompoundDrawable()?.let {
                // Example: intrinsic 24, config width 32, padding 8 gives 40.
                val width = max(it.intrinsicWidth, statusIconConfig?.width ?: it.minimumWidth) + compoundDrawablePadding
                val height = max(it.intrinsicHeight, statusIconConfig?.height ?: it.minimumHeight)
                Pair(width, height)

            } ?: Pair(0, 0)
            
            // count actual measured width; never less than super's size, which holds the text
            compoundDrawableWidth = max(compoundDrawableWidth + suggestedMinimumWidth + paddingRight + paddingLeft, measuredWidth)
            // Height is the larger of minimum height and icon height, plus vertical padding, and
            // at least super's height with the text.
            compoundDrawableHeight = max(Math.max(suggestedMinimumHeight, compoundDrawableHeight) + paddingBottom + paddingTop, measuredHeight)
            
            // Need to recount measuredWidth and measuredHeight
            if (widthMode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the result, e.g. 120 wanted with 100 allowed gives 100.
                compoundDrawableWidth = min(compoundDrawableWidth, widthSize)
            }

            if (heightMode == MeasureSpec.AT_MOST) {
                compoundDrawableHeight = min(compoundDrawableHeight, heightSize)
            }
            setMeasuredDimension(compoundDrawableWidth, compoundDrawableHeight)
        }
    }

    /**
     * Set the message status - text and status  icon
     * @param status Message Status enum parameter
     * @param statusText The status text message if need to set it.
     * Note : set the statusText to null when need to keep the old text.
     */
    override fun setStatus(status: Int, statusText: String?) {
        // A null statusText keeps the current text.
        statusText?.let {
            setText(it)
        }
        // Without an icon config, a status change leaves the icon untouched.
        statusIconConfig?.apply {
            this.status = status
            updateIconStatus()
        }
    }

    private fun getStatusCompoundDrawable(): Drawable? {
        return if (alignment == Gravity.START) {
            // Index 0 is left and 2 is right, matching where updateIconStatus places the icon.
            compoundDrawables[0]
        } else {
            compoundDrawables[2]
        }
    }

    /**
     * Disable\enable the status text and compound icon
     */
    override fun enableStatus(enable: Boolean) {
        isEnabled = enable
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabling clears the text and icon and hides the view. Enabling shows it again, but text
        // and icon return only on the next setStatus.
        enableText = enabled
        enableIcon = enabled
        visibility = if (!enabled) View.GONE else View.VISIBLE
    }

    override fun isEnabled(): Boolean {
        // Reports the two flags, not the View's own enabled state, so it stays true while either
        // flag is on.
        return enableIcon || enableText
    }

    /*
    * clear view if need
    */
    override fun clear() {
        clearIcon()
    }

    private fun clearIcon() {
        // Padding is reset so no gap remains beside the text once the icon is gone.
        compoundDrawablePadding = 0
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        Log.v("StatusView", "updateIconStatus called - removed icon")
    }
}
