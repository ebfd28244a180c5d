/*
 * Shows the two answers as text, with a visible label set through setLabel. When the view is
 * inflated from XML, its typeface, text size and text color attributes are read once and applied
 * to fb_yes only, through StyleConfig. setOptions resets the row with clear, then gives each known
 * answer a background, the incoming_text color, the option's text, its tag and the click handler.
 * onSelected also turns the chosen answer's text white.
 */
package com.welrolix.convesationui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.dp
import kotlin.Pair

class FeedbackTextualView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FeedbackBaseView(context, attrs, defStyleAttr ) {

    init {
        this.fb_label.visibility = View.VISIBLE

        // Runs only when inflated from XML; a view built in code keeps the layout's styling.
        if (attrs != null) applyAttributes(context, attrs)

    }

    @SuppressLint("CustomViewStyleable")
    fun applyAttributes(context: Context, attrs: AttributeSet?) {

        // Reads the FeedbackBaseView styleable from the attribute set alone, with no default
        // style.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.FeedbackBaseView, 0, 0)

        try {
            var typeface: Typeface? = null

            val fontStr = ta.getString(R.styleable.FeedbackBaseView_android_typeface)
            if (fontStr != null)
                // The attribute value names a file under the assets' fonts folder, for example
                // "x.ttf" loads fonts/x.ttf.
                typeface = Typeface.createFromAsset(this.context.assets, "fonts/$fontStr")

            // When an attribute is absent, these defaults go into StyleConfig unchanged; a size is
            // read as a dimension and turned from pixels into the dp StyleConfig takes.
            val fontSize = ta.getDimensionPixelSize(R.styleable.FeedbackBaseView_android_textSize, -1).takeIf { it != -1 }?.dp ?: -1
            val fontColor = ta.getInt(R.styleable.FeedbackBaseView_android_textColor, -666)

            // Only fb_yes receives this style; fb_no is left as inflated.
            this.fb_yes.setStyleConfig(StyleConfig(fontSize, fontColor, typeface))

        }catch (ex: Exception){
        } finally {
            // The finally block recycles the TypedArray even when reading or font loading throws.
            ta?.recycle()
        }
    }

    override fun setLabel(label: String) {

        this.fb_label.text = label
    }

    override fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {

        clear()

        feedbackOption.forEach {

            getOptionView(it.first)?.let { view ->
                with(view) {
                    this.setBackgroundResource(
                        if (it.first == "positive") R.drawable.fb_pos_text_back_selector else R.drawable.fb_neg_text_back_selector
                    )
                    // Resets the color on each call, replacing a white left by an earlier
                    // onSelected, since clear does not touch text color.
                    this.setTextColor(context.resources.getColor(R.color.incoming_text))

                    this.text = it.second.text
                    tag = it.second
                    setOnClickListener(clickListener)
                }
            }
        }
    }

    override fun onSelected(type: String) {
        super.onSelected(type)
        // Runs after super has set the selection; an unknown type finds no view, so no color
        // changes.
        getOptionView(type)?.setTextColor(Color.WHITE)
    }
}
