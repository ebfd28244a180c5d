/*
 * Adapts a nullable TextView plus a StatusbarAdapter to the ElementContentAdapter contract, so a
 * chat element can set its text, styling, alignment and status bar through one object. Text,
 * background, padding and link calls act on the TextView and do nothing once it is null. Status,
 * timestamp and status-bar calls are passed straight to the StatusbarAdapter. The text style is
 * kept as an explicit style layered over a default style, and both are re-applied to the TextView
 * whenever either one changes.
 */
package com.welrolix.convesationui.views

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import android.view.ViewGroup
import android.widget.TextView
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.StatusbarAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

class BottomedStatusbarElementAdapter(var textView: TextView?, private val statusbarAdapter: StatusbarAdapter) : ElementContentAdapter {

    /**
     * Assigning this re-applies both styles at once; setStyle assigns it only when the incoming
     * config is non-empty.
     */
    var textStyle: StyleConfig = StyleConfig.empty()
        set(value) {
            field = value
            setChatTextStyle()
        }

    /**
     * Starts empty and is then filled in by init from the TextView's own appearance, so the view
     * keeps its inflated look until a non-empty default is supplied.
     */
    private var defaultTextStyle: StyleConfig = StyleConfig.empty()

    /**
     * Runs after textStyle and defaultTextStyle are initialized, which setChatTextStyle relies on.
     * textSize is a float in pixels and toInt truncates it, so 42.7 becomes 42; a null TextView
     * gives a config of nulls.
     */
    init {
        setDefaultTextStyle(StyleConfig(textView?.textSize?.toInt(), textView?.currentTextColor, textView?.typeface))
    }

    override var text: CharSequence?
        get() = textView?.text
        set(value) { textView?.text = value }

    private fun setDefaultTextStyle(value: StyleConfig){
        defaultTextStyle = value
        setChatTextStyle()
    }

    override var textBackground: Drawable?
        get() = textView?.background
        set(value) { textView?.background = value }

    override var time: Long
        get() = statusbarAdapter.time
        set(value) { statusbarAdapter.time = value }

    @SuppressLint("SwitchIntDef")
    override fun setTextAlignment(alignment: Int) {
        textView?.gravity = alignment
    }

    /**
     * Does nothing unless the layout params are MarginLayoutParams, so a view without them keeps
     * its margins.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        (textView?.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(left, top, right, bottom)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        textView?.setPadding(left, top, right, bottom)
    }

    override fun setStatusbarAlignment(alignment: Int) {
        statusbarAdapter.setStatusbarAlignment(alignment)
    }

    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {
        statusbarAdapter.setStatusMargins(left, top, right, bottom)
    }

    override fun setMovementMethod(movement: MovementMethod?) {
        textView?.movementMethod = movement
    }

    override fun enableStatusbar(enable: Boolean) {
        statusbarAdapter.enableStatusbar(enable)
    }

    override fun enableStatus(enable: Boolean) {
        statusbarAdapter.enableStatus(enable)
    }

    override fun enableTimestamp(enable: Boolean) {
        statusbarAdapter.enableTimestamp(enable)
    }

    override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        statusbarAdapter.setStatusIconConfig(statusIcon)
    }

    override fun setStatusTextStyle(textStyle: StyleConfig) {
        statusbarAdapter.setStatusTextStyle(textStyle)
    }

    override fun setStatusIconConfig(statusIconStyle: Int) {
        statusbarAdapter.setStatusIconConfig(statusIconStyle)
    }

    override fun setStatus(status: Int, statusText: String?) {
        statusbarAdapter.setStatus(status, statusText)
    }

    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {
        statusbarAdapter.setDefaultTimestampStyle(defaultTimestampStyle)
    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        statusbarAdapter.setTimestampStyle(timestampStyle)
    }

    /**
     * The timestamp default is always forwarded, but an empty text config is skipped so it does
     * not replace the default taken from the TextView.
     */
    override fun setDefaultStyle(defaultTextStyle: StyleConfig, defaultTimestampStyle: TimestampStyle) {
        statusbarAdapter.setDefaultTimestampStyle(defaultTimestampStyle)
        defaultTextStyle.takeIf { !it.isEmpty() }?.apply { setDefaultTextStyle(this)}
    }

    /**
     * An empty config leaves the current textStyle in place, while the timestamp style is
     * forwarded regardless.
     */
    override fun setStyle(textStyle: StyleConfig, timestampStyle: TimestampStyle) {
        statusbarAdapter.setTimestampStyle(timestampStyle)
        textStyle.takeIf { !it.isEmpty() }?.apply { this@BottomedStatusbarElementAdapter.textStyle = this }

    }

    /**
     * The explicit and default styles are handed together to the setStyleConfig extension, so
     * neither overwrites the stored value of the other.
     */
    private fun setChatTextStyle(){
        textView?.also { it.setStyleConfig(textStyle, defaultTextStyle) }
    }

    override fun setLinkTextColor(color: Int) {
        textView?.setLinkTextColor(color)
    }

    /**
     * Blanks the text and marks the view for a new layout pass; the styles and the status bar are
     * left unchanged.
     */
    override fun clear() {
        textView?.text = ""
        textView?.forceLayout()
        textView?.requestLayout()
    }
}
