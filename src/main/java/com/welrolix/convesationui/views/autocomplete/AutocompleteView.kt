/*
 * Wraps a CustomedAutocompleteTextView, inflated from a layout, in a frame and passes text, focus,
 * dropdown and config calls to it, looking it up by id on every call. An optional back image
 * changes its drawable when the dropdown opens above or below. It goes back to the closed-state
 * drawable when the dropdown is dismissed or the view detaches. Setting an AutocompleteProvider
 * installs a dropdown listener that drives these image changes and passes selections on. Passing
 * null removes that listener. Assigning uiConfig pushes it to the inner view and reapplies the
 * padding, the margins and the closed-state background.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.support.v4.view.ViewCompat
import android.text.Spannable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.sdkcore.utils.findOptionalIncSelf

open class AutocompleteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var imageBack: ImageView? = null

    open var listener: AutocompleteListener? = null
        set(value) {
            field = value
            // The inner text view gets the same object as its errorListener, so one listener
            // serves both roles, and setting null clears both.
            findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).errorListener = listener
        }

    // moves the cursor to the end of the current text
    val runnable = Runnable {
        // Reads this view's text property, so the cursor lands after whatever setText last stored.
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).setSelection(text.length)
    }

    init {
        View.inflate(context, R.layout.chat_autocomplete_input, this)
        // A view created from code without params gets full-width, wrap-content linear params;
        // updateUI later casts layoutParams to MarginLayoutParams to apply margins.
        if (layoutParams == null) {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // A found image gets a freshly generated id, so each instance's dropdown anchor id differs
        // from the shared layout id.
        imageBack = findOptionalIncSelf<ImageView>(this, R.id.back_image)?.also {
            it.id = ViewCompat.generateViewId()
        }

        // The dropdown anchors to the image's new id, or to the layout id when no image was found.
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).setDropDownAnchor(imageBack?.id ?: R.id.back_image)
    }

    val isPopupShowing get() = findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).isPopupShowing

    var text: CharSequence
        get() = findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).text
        set(value) = applyText(value)

    private fun applyText(value: CharSequence) {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).also {
            // Any pending cursor move is cancelled before the text is set, and a new one is posted
            // 10 ms later; two assignments within 10 ms leave only one move, to the end of the
            // final text.
            it.removeCallbacks(runnable)
            it.setText(value)
            it.postDelayed(runnable, 10L)
        }
    }

    var autocompleteEnabled
        get() = findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).autocompleteEnabled
        set(value) {
            findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).autocompleteEnabled = value
        }

    internal fun getFocused() {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).requestFocus()
    }

    internal fun dismissDropdown() {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).dismissDropDown()
    }

    /**
     * Restores the closed-state drawable before detaching, whatever shape an open dropdown left on
     * the image.
     */
    override fun onDetachedFromWindow()  {
        updateCloseBack()
        super.onDetachedFromWindow()
    }

    fun setTextOnly(text: CharSequence) {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).setTextOnly(text)
    }

    fun removeAutocomplete() {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).clear()
    }

    /**
     * A null provider also sets the inner listener to null, so dropdown events stop changing the
     * image or reporting selections.
     */
    fun setAutocomplete(autocompleteProvider: AutocompleteProvider?) {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).aProvider = autocompleteProvider
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).listener =
                autocompleteProvider?.let {
                    object : CustomedAutocompleteTextView.DropdownListener {
                        override fun onOpen(upperDropdown: Boolean?) {
                            Log.v("autocomplete", "got onOpen event upperDropdown = $upperDropdown")
                            updateOpenBack(upperDropdown)
                        }

                        override fun onDismiss() {
                            Log.v("autocomplete", "got dropdown dismiss event")
                            updateCloseBack()
                        }

                        override fun onSelection(selected: Spannable) {
                            Log.v("autocomplete", "got selection event $selected")
                            listener?.onSelection(selected)
                        }
                    }
                }
    }

    private fun updateOpenBack(upperDropdown: Boolean?) {
        // Only an explicit true picks the below-popup drawable; false and null both pick the
        // above-popup one.
        imageBack?.setImageDrawable(
                if (upperDropdown == true) uiConfig.belowPopupBackground
                else uiConfig.abovePopupBackground
        )
    }

    private fun updateCloseBack() {
        imageBack?.setImageDrawable(uiConfig.noPopupBackground)
    }

    open fun clear() {
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).clear()
    }

    /**
     * The default config built here does not pass through the setter, so updateUI first runs when
     * a config is assigned.
     */
    open var uiConfig = AutocompleteViewUIConfig(context)
        set(value) {
            field = value
            findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).uiConfig = uiConfig
            updateUI()
        }

    protected open fun updateUI() {
        updateCloseBack()

        val padding = uiConfig.padding
        // Padding and margins apply only when an array holds exactly four values, in left, top,
        // right, bottom order.
        if (padding.size == 4) {
            findViewById<LinearLayout>(R.id.input_views).setPadding(padding[0], padding[1], padding[2], padding[3])
        }
        val margin = uiConfig.margin
        if (margin.size == 4) {
            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(margin[0], margin[1], margin[2], margin[3])
        }
        findViewById<CustomedAutocompleteTextView>(R.id.b_autocomplete).uiConfig = uiConfig
    }
}
