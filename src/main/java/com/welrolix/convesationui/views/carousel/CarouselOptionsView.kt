/*
 * Shows a carousel's quick options in a horizontal RecyclerView backed by a QuickOptionsAdapter.
 * setItems works through whatever adapter is currently set, so items only arrive once
 * setOptionsAdapter has installed one. Before that, setItems and clear do nothing.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

/**
 * [CarouselView] options view.
 */
open class CarouselOptionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr), CarouselOptionsContainer {

    init {
        id = R.id.carousel_options_view

        // The default options layout params are applied only when no params are set yet.
        if (layoutParams == null)
            layoutParams = CarouselView.ViewsLayoutParams.getOptionsDefaultLayoutParams()

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun setOptionsAdapter(adapter: QuickOptionsAdapter) {
        adapter.addOptionSelectedListener(object : OptionActionListener {
            // After each selection the view is measured and laid out again.
            override fun onSelected(option: QuickOption, position: Int) {
                getView().requestLayout()
            }
        })
        // The selection listener is registered before the adapter is attached, so it is in place
        // from the first displayed item.
        setAdapter(adapter)
    }

    override fun setItems(dataItems: Array<QuickOption>?) {
        setItems(dataItems?.toList())
    }

    /**
     * A null list is replaced by an empty list, so the adapter always receives a non-null list.
     */
    override fun setItems(dataItems: List<QuickOption>?) {
        (adapter as? QuickOptionsAdapter)?.setItems(dataItems ?: ArrayList())
    }

    override fun clear() {
        // The cast selects the List overload, because a bare null would match both the Array and
        // List versions of setItems.
        setItems(null as List<QuickOption>?)
    }
}
