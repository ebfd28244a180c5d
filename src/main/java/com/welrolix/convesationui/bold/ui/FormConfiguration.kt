/*
 * Holds styling for form fields. Property initializers give hard-coded defaults, and the context
 * constructor overwrites them from app resources. With no primary constructor, each secondary
 * constructor runs the property initializers before its own body, so the resource values win even
 * though the properties are declared further down. The no-argument constructor, FormDefaults, and
 * a null context all keep only the hard-coded values. ChatForm falls back to the context form when
 * its view model has no configuration.
 */
package com.welrolix.convesationui.bold.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.StyleRes
import android.support.v4.content.ContextCompat

import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx

open class FormConfiguration {
    constructor(){
        // default styling
    }

    constructor(context: Context?){
        context?.let {
            // The first StyleConfig argument comes from an integer resource here, but from the
            // literals 12 and 10 in the defaults. Both styles use Typeface.DEFAULT.
            fieldMainTextStyle = StyleConfig(it.resources.getInteger(R.integer.form_main_text_style), ContextCompat.getColor(it, R.color.form_field_main_text), Typeface.DEFAULT)
            fieldSubTextStyle = StyleConfig(it.resources.getInteger(R.integer.form_sub_text_style), ContextCompat.getColor(it, R.color.form_field_sub_text), Typeface.DEFAULT)
            optionItemPadding = it.resources.getDimensionPixelSize(R.dimen.form_option_item_padding)
            fieldPadding = it.resources.getDimensionPixelSize(R.dimen.form_field_padding)
            fieldsGap = it.resources.getDimensionPixelSize(R.dimen.form_fields_gap)
            availableForeground = ContextCompat.getColor(it, R.color.form_field_available)
            unavailableForeground = ContextCompat.getColor(it, R.color.form_field_unavailable)
            // Both field backgrounds are null unless they are read here.
            fieldBackground = ColorDrawable(ContextCompat.getColor(it, R.color.form_field_background))
            ratingFieldBackground = ColorDrawable(ContextCompat.getColor(it, R.color.form_rating_field_background))
            // The hint appearance is null by default and is only set from a context.
            fieldHintStyleRes = R.style.FormHintTextAppearance
            selectionDropdownBackground = ColorDrawable(ContextCompat.getColor(it, R.color.form_selection_dropdown_background))
            selectionDropdownTitleBackground = ColorDrawable(ContextCompat.getColor(it, R.color.form_selection_dropdown_title_background))
        }
    }

    var fieldMainTextStyle: StyleConfig = StyleConfig(12, Color.BLACK, Typeface.DEFAULT)
    var fieldSubTextStyle: StyleConfig = StyleConfig(10, Color.BLACK, Typeface.DEFAULT)
    var selectionDropdownBackground: Drawable? = ColorDrawable(Color.WHITE)
    var selectionDropdownTitleBackground: Drawable? = ColorDrawable(Color.WHITE)
    var fieldBackground: Drawable? = null
    var ratingFieldBackground: Drawable? = null
    @StyleRes
    var fieldHintStyleRes: Int? = null
    var availableForeground = Color.BLUE
    var unavailableForeground = Color.DKGRAY
    /**
     * These paddings are literal values passed through toPx. Only the context constructor replaces
     * them, with dimension resources already in pixels.
     */
    var optionItemPadding = 3.toPx()
    var fieldPadding = 4.toPx()
    var fieldsGap = 2.toPx()

    /**
     * The default styling, with no resources read.
     */
    class FormDefaults : FormConfiguration()
}
