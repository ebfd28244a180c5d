/*
 * A FrameLayout that centers a horizontally scrolling RecyclerView of quick options. setItems and
 * clear only forward to a QuickOptionsAdapter already attached to the RecyclerView, so they do
 * nothing until setOptionsAdapter has been called. Selecting an option requests a new layout.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

open class ChatElementOptionsView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr ), ChatElementOptionsAdapter {

    protected var recyclerView: RecyclerView

    /**
     * This listener is added to every adapter passed to setOptionsAdapter. After any selection, it
     * requests layout on the view returned by getView().
     */
    private val onOptionSelection = object : OptionActionListener {

        override fun onSelected(option: QuickOption, position: Int) {
            getView().requestLayout()
        }
    }

    init {
        // The id is a fixed constant, so every instance shares the same id.
        id = R.id.carousel_options_view
        // When no params are set yet, it defaults to full width, wrapped height and centered.
        if (layoutParams == null) {
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER
            }
        }

        recyclerView = RecyclerView(context).apply {
            layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER
            }
            layoutManager =  LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        addViews()

    }

    private fun addViews() {
        addView(recyclerView)
    }

    override fun setOptionsAdapter(adapter: QuickOptionsAdapter) {
        adapter.addOptionSelectedListener(onOptionSelection)
        recyclerView.adapter = adapter
    }


    fun setItems(dataItems: Array<out QuickOption>?) {
        // Array overload; a null array stays null and becomes an empty list below.
        setItems(dataItems?.toList())
    }

    override fun setItems(dataItems: List<QuickOption>?) {
        (recyclerView.adapter as? QuickOptionsAdapter)?.apply {
            // Null maps to an empty list, so the adapter always receives a list.
            setItems(dataItems ?: ArrayList())
        }
    }

    override fun clear() {
        // The cast selects the List overload, since a bare null would be ambiguous between the two
        // setItems overloads.
        setItems(null as List<QuickOption>?)
    }

}
