/*
 * A RelativeLayout that inflates R.layout.statusbar_view and implements StatusbarAdapter by
 * forwarding each call to a status view and a timestamp text, both found by id. Inflation seeds
 * defaultTimestampStyle from the timestamp view's own look with an "HH:mm" pattern, and later
 * styles and time formatting fall back to it. The alignment property rewires the RIGHT_OF rules
 * that order the two children.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.annotation.Px
import android.support.v4.view.MarginLayoutParamsCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.StatusbarAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.removeRuleCompat
import com.welrolix.sdkcore.utils.toDateFormat

internal class BottomStatusbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr),
        StatusbarAdapter {

    override fun clear() {
        super.clear()
    }

    // setter renamed on the JVM so it won't clash with setTimestampStyle(TimestampStyle)
    private var timestampStyle: TimestampStyle = TimestampStyle.empty()
        @JvmName("timestampStyle")
        set(value) {
            // The style is applied to the timestamp text with the default as fallback, then passed
            // on to the status view.
            field = value
            setTimestampStyle()
            findViewById<StatusView>(R.id.statusbar_status).setStyleConfig(value, defaultTimestampStyle)
        }

    // setter renamed on the JVM so it won't clash with setDefaultTimestampStyle(TimestampStyle)
    private var defaultTimestampStyle: TimestampStyle = TimestampStyle.empty()
        @JvmName("defaultTimestampStyle")
        set(value) {
            // Only the timestamp text is restyled here. The status view picks up the new default
            // on the next timestampStyle or setStatusTextStyle call.
            field = value
            setTimestampStyle()
        }

    private var alignment:Int? = null
        set(value) {
            // The layout is rebuilt only for a non-null value that differs from the old one. Null
            // is stored without a relayout, and the next updateStatusAlignment treats it as start
            // order.
            val changed = field != value

            field = value

            value?.run{
                if (changed) {
                    updateStatusAlignment()
                }
            }
        }

    override var time: Long = 0
        set(value) {
            field = value
            // The instance pattern wins over the default. Only when both are null is the raw
            // millisecond value shown, for example time 0 shows as "0".
            val timePattern: String? = timestampStyle.timePattern ?: defaultTimestampStyle.timePattern
            val timeData = timePattern?.let{
                value.toDateFormat(it)
            } ?: value.toString()
            findViewById<AppCompatTextView>(R.id.statusbar_timestamp).text = timeData
        }

    init {
        // Gives wrap-content params to a view created in code without any, before the layout is
        // inflated into it.
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        inflateDetailsLayout(R.layout.statusbar_view)
    }

    private fun inflateDetailsLayout(@LayoutRes detailsLayoutResource: Int) {

        LayoutInflater.from(context).inflate(detailsLayoutResource, this, true)

        // This must come after inflation because it reads the inflated timestamp view. The
        // assignment goes through the setter, which styles that view at once.
        defaultTimestampStyle = TimestampStyle("HH:mm",
                findViewById<AppCompatTextView>(R.id.statusbar_timestamp).textSize.toInt(),
                findViewById<AppCompatTextView>(R.id.statusbar_timestamp).currentTextColor,
                findViewById<AppCompatTextView>(R.id.statusbar_timestamp).typeface)

        updateStatusAlignment()
    }

    private fun updateStatusAlignment() {
        val status = findViewById<StatusView>(R.id.statusbar_status)
        val statusLayoutParams = status.layoutParams as RelativeLayout.LayoutParams
        val timestamp = findViewById<AppCompatTextView>(R.id.statusbar_timestamp)
        val timestampLayoutParams = timestamp.layoutParams as RelativeLayout.LayoutParams

        // Gravity.END puts the status after the timestamp. Any other value, or null through the
        // lambda below, puts the timestamp after the status. Each branch first drops the opposite
        // RIGHT_OF rule, since two siblings placed right of each other form a circular dependency
        // that RelativeLayout rejects.
        alignment?.run{
            if (this != Gravity.END) {
                statusLayoutParams.removeRuleCompat(RelativeLayout.RIGHT_OF)
                timestampLayoutParams.addRule(RelativeLayout.RIGHT_OF, status.id)
            } else {
                timestampLayoutParams.removeRuleCompat(RelativeLayout.RIGHT_OF)
                statusLayoutParams.addRule(RelativeLayout.RIGHT_OF, timestamp.id)
            }
        } ?: {
            statusLayoutParams.removeRuleCompat(RelativeLayout.RIGHT_OF)
            timestampLayoutParams.addRule(RelativeLayout.RIGHT_OF, status.id)
        }()

        status.requestLayout()
    }

    override fun setStatusMargins(@Px left: Int, @Px top: Int, @Px right: Int, @Px bottom: Int) {
        val status = findViewById<StatusView>(R.id.statusbar_status)
        (status.layoutParams as? RelativeLayout.LayoutParams)?.run {
            if (alignment != Gravity.END) {
                MarginLayoutParamsCompat.setMarginEnd(this, right)
            } else {
                MarginLayoutParamsCompat.setMarginStart(this, left)
            }
        }
    }

    override fun setStatus(status:Int, statusText:String?) {
        findViewById<StatusView>(R.id.statusbar_status).setStatus(status, statusText)
    }

    override fun setStatusTextStyle(textStyle: StyleConfig) {
        findViewById<StatusView>(R.id.statusbar_status).setStyleConfig(textStyle, defaultTimestampStyle)
    }

    override fun setStatusIconConfig(statusIcon:StatusIconConfig?) {
        // A null config resets the status margins to zero and clears the status view.
        statusIcon?.let{
            findViewById<StatusView>(R.id.statusbar_status).setStatusIconConfig(it)
        } ?: run {
            setStatusMargins(0, 0, 0, 0)
            findViewById<StatusView>(R.id.statusbar_status).clear()
        }
    }

    override fun setStatusIconConfig(statusIconStyle: Int) {
        findViewById<StatusView>(R.id.statusbar_status).setStatusIconConfig(statusIconStyle)
    }

    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {
        // Empty styles are skipped so they cannot overwrite the inflated default.
        defaultTimestampStyle.takeIf { !it.isEmpty() }?.also {
            this.defaultTimestampStyle = it
        }
    }

    private fun setTimestampStyle() {
        findViewById<AppCompatTextView>(R.id.statusbar_timestamp).setStyleConfig(timestampStyle, defaultTimestampStyle)

    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        // A non-empty style goes through the property setter, which restyles both the timestamp
        // and the status.
        timestampStyle.takeIf{ !it.isEmpty() }?.also{ this.timestampStyle = it}
    }

    override fun enableStatusbar(enable: Boolean) {
        visibility = if(enable) VISIBLE else GONE
    }

    override fun enableStatus(enable: Boolean) {
        findViewById<StatusView>(R.id.statusbar_status).visibility = if(enable) VISIBLE else GONE

    }

    override fun enableTimestamp(enable: Boolean) {
        findViewById<AppCompatTextView>(R.id.statusbar_timestamp).visibility = if(enable) VISIBLE else GONE
    }

    override fun setStatusbarAlignment(alignment: Int) {
        this.alignment = alignment
    }
}
