/*
 * Backs an autocomplete dropdown with styled suggestions that callers push in through update,
 * instead of computing them from the typed text. Count, item lookup and clear all use the private
 * suggestions list rather than ArrayAdapter's own storage. The filter never narrows anything: it
 * returns the current list, and its size decides whether the dropdown is notified of a change or
 * an invalidation. getView draws each row through the factory and row style held in uiConfig.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.text.Spannable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter

class AutocompleteAdapter(context: Context, resource: Int) : ArrayAdapter<Spannable>(context, resource) {

    private var suggestions: ArrayList<Spannable>

    internal var uiConfig: CustomedAutocompleteUIConfig.SuggestionUIConfig

    init {
        uiConfig = CustomedAutocompleteUIConfig.SuggestionUIConfig(context)
        suggestions = ArrayList()
    }

    override fun getCount(): Int {
        return suggestions.size
    }

    override fun getItem(position: Int): Spannable? {
        // A position outside the list gives null instead of throwing, and getView passes that null
        // to the factory's update.
        return if (position !in 0 until suggestions.size) null else suggestions[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @Synchronized
    fun update(suggestions: List<Spannable>) {
        Log.v("autocomplete", "${Thread.currentThread().name}:update: got new ${suggestions.size} suggestions")
        this.suggestions.clear()
        this.suggestions.addAll(suggestions)

        // An empty list reports the data as invalid rather than changed, which matches what
        // publishResults does for zero results.
        if (suggestions.isEmpty())
            notifyDataSetInvalidated()
        else
            notifyDataSetChanged()
    }

    override fun clear() {
        suggestions.clear()
        notifyDataSetChanged()
    }


    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null constraint leaves count at 0, so publishResults invalidates. Otherwise
                // the whole list is returned unchanged.
                if (constraint != null)  {
                    results.values = suggestions
                    results.count = suggestions.size
                }

                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                Log.v("autocomplete", "${Thread.currentThread().name}: publishResults: " +
                        "results: ${results?.count ?: "no results"}")
                if ((results?.count ?: 0) > 0)
                    notifyDataSetChanged()
                else
                    notifyDataSetInvalidated()
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = getItem(position)
        // A recycled row is reused and only refreshed; the factory builds a new row only when none
        // is given.
        val suggestionView = convertView ?: uiConfig.overrideFactory.create(context, parent)
        uiConfig.overrideFactory.update(suggestionView, item, uiConfig.rowStyleConfig)
        return suggestionView
    }

}
