/*
 * Holds the look of an autocomplete input and its suggestion popup: input text style, a top/bottom
 * pair of popup drawables, a hint colour and a nested suggestion config. The context constructor
 * loads every default from resources, while the copy constructor takes another config's
 * references. SuggestionUIConfig pairs a row style with a SuggestionFactory whose create inflates
 * a row and whose update fills that row, so create runs before update.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.ViewInfo
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.findOptionalIncSelf

open class CustomedAutocompleteUIConfig {
    var suggestionUIConfig: SuggestionUIConfig
    var inputStyleConfig: StyleConfig
    var popupBackground: Pair<Drawable, Drawable>
    var hintColor: Int

    constructor(context: Context) {
        this.suggestionUIConfig = SuggestionUIConfig(context)
        inputStyleConfig = StyleConfig(16,
                ContextCompat.getColor(context, R.color.autocomplete_input), Typeface.DEFAULT)
        // The pair is (top, bottom); the !! make construction throw if either drawable resource
        // resolves to null.
        popupBackground = ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_top).let {
            ContextCompat.getDrawable(context, R.drawable.autocomplete_rounded_bottom).let { bottom ->
                it!! to bottom!!
            }
        }

        hintColor = context.resources.getColor(R.color.form_field_hint)
    }

    /**
     * Copies references, not objects, so a later change to a var of the shared suggestionUIConfig
     * shows in both configs.
     */
    constructor(uiConfig: CustomedAutocompleteUIConfig) {
        this.suggestionUIConfig = uiConfig.suggestionUIConfig
        this.inputStyleConfig = uiConfig.inputStyleConfig
        this.popupBackground = uiConfig.popupBackground
        this.hintColor = uiConfig.hintColor
    }

    class SuggestionUIConfig(context: Context) {
        var rowStyleConfig: StyleConfig
        var overrideFactory: SuggestionFactory

        init {
            rowStyleConfig = StyleConfig(14, context.resources.getColor(R.color.autocomplete_input), Typeface.DEFAULT)

            // Default factory; assign a different SuggestionFactory to overrideFactory to supply
            // custom row views.
            overrideFactory = object: SuggestionFactory {

                // Inflates with attachToRoot false, so parent only supplies layout params and the
                // caller attaches the row itself.
                override fun create(context: Context, parent: ViewGroup): View =
                    LayoutInflater.from(context).inflate(suggestionView.layoutRes, parent, false)

                // Does nothing when no view with innerActiveViewId is found or it is not a
                // TextView; a null style keeps the current style, while a null text is still set.
                override fun update(view: View, text: Spannable?, style: StyleConfig?) {
                    view.findOptionalIncSelf(suggestionView.innerActiveViewId)?.let {
                            (it as? TextView)?.apply {
                                setText(text)
                                style?.let { this.setStyleConfig(it) }
                            }
                    }
                }
            }
        }

        interface SuggestionFactory {
            fun create(context: Context, parent: ViewGroup): View
            fun update(view: View, text: Spannable?, style: StyleConfig?)
        }

        companion object {
            @get:JvmName("internal_info")
            internal val suggestionView  = ViewInfo(R.layout.autocomplete_row, R.id.auto_row)
        }
    }

}
