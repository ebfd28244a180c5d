/*
 * Implements the info container as a horizontal LinearLayout inflated from carousel_info_view,
 * which holds an icon ImageView and a ChatTextView. Each setter looks up its child by id on every
 * call and delegates to it. Text, time, the timestamp toggle and both styles all go to the same
 * text view, so its own logic decides how they combine.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.ChatTextView
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

internal open class CarouselInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), CarouselInfoContainer{

    init {
        inflate(context, R.layout.carousel_info_view, this)
        // Default info layout params are assigned only while none are attached, so params supplied
        // by a caller are kept.
        if (layoutParams == null){
            layoutParams = CarouselView.ViewsLayoutParams.getInfoDefaultLayoutParams()
        }
        orientation = HORIZONTAL
    }

    /**
     * Margins are applied as padding of this layout, so they fall inside its bounds and its
     * background.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        setPadding(left,top,right,bottom)
    }

    override fun setText(text: Spanned) {
        findViewById<ChatTextView>(R.id.cr_info_text).text = text
    }

    override fun setTime(time: Long) {
        findViewById<ChatTextView>(R.id.cr_info_text).time = time
    }

    override fun enableTimestamp(state: Boolean) {
        findViewById<ChatTextView>(R.id.cr_info_text).enableTimestamp(state)
    }

    override fun setIcon(icon: Drawable?) {

        findViewById<ImageView>(R.id.cr_info_icon).setImageDrawable(icon)
    }

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        findViewById<ChatTextView>(R.id.cr_info_text).setTimestampStyle(timestampStyle)
    }

    override fun setTextStyle(styleConfig: StyleConfig) {
        findViewById<ChatTextView>(R.id.cr_info_text).textStyle = styleConfig
    }

    override fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {
        findViewById<ChatTextView>(R.id.cr_info_text).setDefaultStyle(styleConfig, timestampStyle)
    }

    override fun setIconTextGap(pixelsGap: Int) {

        val textView = findViewById<ChatTextView>(R.id.cr_info_text)
        // The cast assumes the text view's params are LinearLayout params, since it is a child of
        // this layout. Only the left margin changes, and the other three are copied back.
        val layoutParams = textView.layoutParams as LayoutParams
        layoutParams.setMargins(pixelsGap, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
    }

    override fun setIconAlignment(alignment: Int) {

        val imageView = findViewById<ImageView>(R.id.cr_info_icon)
        val layoutParams = imageView.layoutParams as LayoutParams

        // Only TOP and BOTTOM change the gravity. Any other value, such as Gravity.CENTER, keeps
        // the current gravity.
        when (alignment){

            Gravity.TOP -> layoutParams.gravity = Gravity.TOP

            Gravity.BOTTOM -> layoutParams.gravity = Gravity.BOTTOM
        }
    }

    override fun setTextBackground(background: Drawable?) {

        // The background is set on the text view only, so the icon is not covered by it.
        findViewById<ChatTextView>(R.id.cr_info_text).background = background
    }
}
