/*
 * An autocomplete text field that sends each non-blank text change to an AutocompleteProvider and
 * shows the returned suggestions in a dropdown through an AutocompleteAdapter. Provider results
 * arrive through a callback, are moved to the main thread, and are applied only if the field's
 * text still equals their query. The one-shot discardText flag is set by state restore, item
 * selection and setTextOnly so that the next text change sends no query. Whether the popup sits
 * above the anchor is reported to the DropdownListener and selects the popup background.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.text.Spannable
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.ErrorListener
import com.welrolix.sdkcore.utils.isPortraitMode
import com.welrolix.sdkcore.utils.runMain
import kotlin.properties.Delegates

class CustomedAutocompleteTextView
@JvmOverloads
constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    // Assigning a new config reapplies the input style, suggestion row config, popup background
    // and hint color through updateUI.
    var uiConfig = CustomedAutocompleteUIConfig(context)
        set(value) {
            field = value
            updateUI()
        }

    var listener: DropdownListener? = null

    var errorListener: ErrorListener? = null

    // Assigning null calls clear(), which assigns null again; that value now equals the field, so
    // the setter does not recurse.
    var aProvider: AutocompleteProvider? = null
        set(value) {
            if (value != field) {
                field = value
                if (value == null) {
                    clear()
                }
            }
        }

    // onOpen fires only for a non-null value that differs from the previous one. Because dismiss
    // resets the value to null, the next open reports its side again; a popup above the anchor
    // gets a -2 vertical offset.
    var isPopupAboveAnchor: Boolean? by Delegates.observable(null as Boolean?) { _, oldValue, newValue ->
        if (newValue != null && oldValue != newValue) {
            listener?.onOpen(newValue)
            dropDownVerticalOffset = if (newValue == true) -2 else 0
        }
    }

    var useSelectedTextOnSelection = false

    init {
        animation = null
        dropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        dropDownHorizontalOffset = left
        dropDownVerticalOffset = 0
        // A single typed character is enough for the dropdown to filter and open.
        threshold = 1
        setAutocompleteAdapter(context)
        setListeners()
        setDropDownBackgroundDrawable(getDropdownDrawable(context, uiConfig.popupBackground))
        setStyleConfig(uiConfig.inputStyleConfig)
    }

    private val autoAdapter get() = adapter as? AutocompleteAdapter

    private var autocompleteEnabledFlag = true
    var autocompleteEnabled: Boolean
        get() {
            // The elvis operator binds tighter than &&, so this reads as (not paused ?: false) &&
            // flag. With no provider it is false whatever the flag holds.
            return aProvider?.paused?.let { !it } ?: false && autocompleteEnabledFlag
        }
        set(value) {
            // The flag is stored even when the combined getter already reads the value, so a
            // false set before a provider exists still holds once one arrives.
            val unchanged = autocompleteEnabled == value
            autocompleteEnabledFlag = value
            if (unchanged) {
                return
            }
            if (!value) {
                disableAutocomplete()
            } else {
                enableAutocomplete()
            }
        }

    internal fun setSuggestions(suggestions: List<Spannable>) {
        autoAdapter?.update(suggestions)
    }

    override fun onSaveInstanceState(): Parcelable {
        val state = Bundle()
        // The superclass state, the text and, in portrait only, whether the popup was open are
        // wrapped in one Bundle.
        state.putParcelable(InstanceState, super.onSaveInstanceState())
        state.putString(TextState, this.text.toString())
        if (context.isPortraitMode()){
            state.putBoolean(DropdownState, this.isPopupShowing)
        }
        return state
    }

    override fun onRestoreInstanceState(state: Parcelable?) {

        if (state is Bundle) {
            super.onRestoreInstanceState(null)

            // A portrait state that recorded a closed popup skips the query for the restored text.
            // If the popup was open, or the key is missing because the state was saved in
            // landscape, setText queries the provider again.
            discardText = state.containsKey(DropdownState) && !state.getBoolean(DropdownState)
            setText(state.getString(TextState))

            return
        }

        // States that are not a Bundle go to the superclass unchanged.
        super.onRestoreInstanceState(state)
    }

    // Window focus changes are intentionally ignored
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {

    }

    private var discardText = false
    private fun updateUI() {

        uiConfig.let { config ->

            setStyleConfig(config.inputStyleConfig)
            autoAdapter?.uiConfig = config.suggestionUIConfig
            setDropDownBackgroundDrawable(getDropdownDrawable(context, config.popupBackground))
            setHintTextColor(config.hintColor)
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {

        // The flag is consumed by exactly one text change.
        if (discardText) {
            discardText = false
            return
        }

        if (text.isNullOrBlank()) {
            // The adapter is cleared only when the change inserted nothing. Deleting the last
            // character clears the list, but typing a lone space into an empty field keeps it.
            if (lengthAfter == 0) {
                autoAdapter?.clear()
            }
            return
        }

        aProvider?.produce(text.toString()) { result ->

            result.error?.let {
                errorListener?.onError(it)
                clearSuggestions()

            } ?: run {

                this@CustomedAutocompleteTextView.runMain {

                    result.data?.let {
                        // Stale results are dropped. A result for "a" that arrives after the user
                        // has typed "ab" is ignored.
                        if (this.text.toString() == result.query) {
                            setSuggestions(it)
                        }
                    }
                }
            }
        }
    }

    override fun showDropDown() {

        Log.v("autocomplete", "popup open: isPopupShowing = $isPopupShowing")

        // While autocomplete is disabled, the superclass is never asked to open the popup.
        if (!autocompleteEnabled) return
        super.showDropDown()

        isPopupAboveAnchor = internalPopup(this)?.isAboveAnchor
    }

    override fun replaceText(text: CharSequence?) {
        // The flag keeps the inserted selection from starting a new query. When
        // useSelectedTextOnSelection is false, the field is emptied instead of filled.
        this.discardText = true
        super.replaceText(if (this.useSelectedTextOnSelection) text else "")
    }

    fun clear() {
        clearSuggestions()
        // With the provider gone, autocompleteEnabled reads false.
        aProvider = null
    }

    internal fun clearSuggestions() {

        autoAdapter?.clear()
        // Any exception from dismissing the popup is swallowed.
        try {
            dismissDropDown()
        } catch (ignored: Exception) {
        }
    }

    fun setTextOnly(text: CharSequence) {

        clearSuggestions()
        // The flag is set after clearing and just before setText, so only this programmatic change
        // is skipped.
        this.discardText = true
        this.setText(text)
        this.setSelection(text.length)
    }

    interface DropdownListener {
        fun onOpen(upperDropdown: Boolean?)
        fun onDismiss()
        fun onSelection(selected: Spannable)
    }

    private fun enableAutocomplete() {
        aProvider?.paused = false
        // The adapter is recreated only if disableAutocomplete removed it.
        if (adapter == null) {
            setAutocompleteAdapter(context)
        }
    }

    private fun disableAutocomplete() {
        clearSuggestions()
        // Without an adapter, autoAdapter is null, so setSuggestions and clear calls do nothing.
        setAdapter(null)
        aProvider?.paused = true
    }

    private fun setAutocompleteAdapter(context: Context) {
        setAdapter(AutocompleteAdapter(context, R.layout.autocomplete_row))
    }

    private fun setListeners() {

        val onDismiss = {
            Log.d("autocomplete", "popup dismiss")
            isPopupAboveAnchor = null
            listener?.onDismiss()
        }
        // Above Jelly Bean the view's own dismiss listener is used; otherwise the listener is set
        // on the popup itself.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            setOnDismissListener { onDismiss() }
        } else {

            internalPopup(this)?.setOnDismissListener { onDismiss() }
        }
        // Items that are not Spannable are not reported, but suggestions are cleared in either
        // case.
        setOnItemClickListener { _, _, position, _ ->

            (this.adapter.getItem(position) as? Spannable)?.let {
                listener?.onSelection(it)
            }
            clearSuggestions()
        }
    }

    companion object {

        /**
         * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
         */
        const val TextState = "textState"
        const val DropdownState = "dropdownState"
        const val InstanceState = "instanceState"

        fun getDropdownDrawable(context: Context, drawables: Pair<Drawable, Drawable>) =

            StateListDrawable().apply {

                val (up, down) = drawables

                // The Pair's first drawable is used when the popup is above the anchor. The empty
                // state set matches any state, so it must be added last as the fallback.
                addState(intArrayOf(android.R.attr.state_above_anchor), up)
                addState(intArrayOf(), down)
            }
    }
}
