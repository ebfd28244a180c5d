/*
 * Shows quick options as a centered, horizontally scrolling RecyclerView inside a FrameLayout. The
 * options adapter must be attached through setOptionsAdapter before items are passed in, because
 * setItems forwards a list only to a QuickOptionsAdapter already set on the RecyclerView and
 * otherwise drops it. Attaching the adapter also registers a selection listener that requests a
 * new layout, so the view can resize after a choice.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

open class ChatElementOptionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                            defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), ChatElementOptionsAdapter {

    protected var recyclerView: RecyclerView

    init {
        // Every instance gets this same fixed id.
        id = R.id.carousel_options_view

        // Defaults apply only when no layout params exist yet: full width, with height wrapping
        // the options.
        if (layoutParams == null) {
            layoutParams =  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        }

        recyclerView = RecyclerView(context).apply {

            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        addViews()
    }

    private fun addViews(){
        addView(recyclerView)
    }

    override fun setOptionsAdapter(adapter: QuickOptionsAdapter) {
        adapter.addOptionSelectedListener(onOptionSelection)
        recyclerView.adapter = adapter
    }

    private val onOptionSelection: OptionActionListener = object: OptionActionListener {
        override fun onSelected(option: QuickOption, position: Int) {
            getView().requestLayout()
        }
    }

    fun setItems(dataItems: Array<out QuickOption>?) {
        setItems(dataItems?.toList())
    }

    /**
     * A null list becomes an empty one, so the adapter is emptied rather than left unchanged.
     */
    override fun setItems(dataItems: List<QuickOption>?) {
        (recyclerView.adapter as? QuickOptionsAdapter)?.setItems((dataItems ?: ArrayList()))
    }

    override fun clear() {
        recyclerView.scrollToPosition(0)
        // The cast selects the List overload, since a bare null would match both setItems
        // overloads.
        setItems(null as List<QuickOption>?)
    }

}
