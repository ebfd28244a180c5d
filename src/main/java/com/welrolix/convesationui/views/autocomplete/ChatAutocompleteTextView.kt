/*
 * Input field whose dropdown shows suggestions fetched as the user types. Each non-blank text
 * change goes to aProvider. An error result goes to inputListener and empties the list; otherwise
 * the results are set on the main thread, and only if the text still matches the query. Opening,
 * dismissal and item choice are reported to listener, and a chosen item clears the field instead
 * of filling it.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.text.Spannable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.nanoengine.ErrorListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.runMain

class ChatAutocompleteTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    var listener: PopupListener? = null
    var inputListener: InputViewListener? = null;
    var aProvider: AutocompleteProvider? = null

    init {
        setAnimation(null)
        dropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        dropDownHorizontalOffset = left
        dropDownVerticalOffset = 0
        // A threshold of 1 lets the dropdown open after a single character.
        threshold = 1
        // The background switches between rounded-top and rounded-bottom shapes depending on
        // whether the popup sits above the input.
        setDropDownBackgroundDrawable(getDropdownDrawable(context))
        setAdapter(AutocompleteAdapter(context, android.R.layout.simple_list_item_1))

        setOnDismissListener(AutoCompleteTextView.OnDismissListener {
            Log.d("autocomplete", "popup dismiss")
            listener?.onDismiss()
        })

        // Highlighted items are reported as well, so listener.onSelection can fire for one item on
        // highlight and again on click.
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Items that are not Spannable are skipped without any callback.
                val selected = adapter.getItem(position) as? Spannable
               // Navigation Keys
                listener?.let {
                    if (selected != null)
                        it.onSelection(selected)
                }
            }
        }
        onItemClickListener = AdapterView.OnItemClickListener { _, _, position, id ->
            val selected = adapter.getItem(position) as? Spannable
            listener?.let {
                if (selected != null)
                    it.onSelection(selected)
            }
            (adapter as AutocompleteAdapter).clear()
        }
    }

    companion object {
        fun getDropdownDrawable(context: Context): StateListDrawable {
            return StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_above_anchor), context.resources.getDrawable(R.drawable.autocomplete_rounded_top))
                addState(intArrayOf(), context.resources.getDrawable(R.drawable.autocomplete_rounded_bottom))
            }
        }
    }

    /**
     * Assumes the adapter set in init is still an AutocompleteAdapter; the cast throws otherwise.
     */
    internal fun setSuggestions(suggestions: List<Spannable>) {
        (adapter as AutocompleteAdapter).update(suggestions)
    }

    override fun onEditorAction(actionCode: Int) {
        Log.d("autocomplete", "onEditorAction: actionCode = $actionCode")
        super.onEditorAction(actionCode)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // Null or blank text never reaches the provider, so the previous suggestions stay as they
        // are.
        if (text == null || text.isBlank())
            return

        // Only the success branch is wrapped in runMain; the error branch calls inputListener and
        // setSuggestions on whatever thread invokes the callback.
        aProvider?.produce(text.toString()) { result ->

            if (result.error != null) {
                inputListener?.onError(result.error!!)
                setSuggestions(listOf())
                return@produce
            }

            runMain(this@ChatAutocompleteTextView) { view ->
                result.data?.let {
                    // Drops stale results: a response for "he" is ignored once the field reads
                    // "hel", so only the latest query fills the list.
                    if (view.text?.toString() == result.query) setSuggestions(it)
                }
            }
        }
    }

    override fun showDropDown() {
        Log.d("autocomplete", "popup open: isPopupShowing = $isPopupShowing")

        // isPopupShowing is read before super.showDropDown, so onOpen fires only when the popup
        // goes from hidden to shown, not when an open popup is shown again.
        val isFirst = !isPopupShowing
        super.showDropDown()
        if(isFirst) {
            // Passes null when the inner PopupWindow cannot be reached by reflection.
            listener?.onOpen(internalPopup(this@ChatAutocompleteTextView)?.isAboveAnchor)
        }
    }

    override fun replaceText(text: CharSequence?) {
        // The base class calls this when an item is chosen; passing an empty string clears the
        // field instead of inserting the item's text.
        super.replaceText("")
    }

    interface PopupListener {
        /**
         * upperDropdown is true when the popup sits above the input and null when it is unknown.
         */
        fun onOpen(upperDropdown: Boolean?)
        fun onDismiss()
        fun onSelection(selected: Spannable)
    }

    /**
     * startedTyping, stoppedTyping and inputChanged default to no-ops, and onError defers to
     * ErrorListener.
     */
    interface InputViewListener : ErrorListener {

        fun startedTyping(){}
        fun stoppedTyping(){}

        fun inputChanged(content:String){}
        override fun onError(error: NRError) {
            super.onError(error)
        }
    }
}
