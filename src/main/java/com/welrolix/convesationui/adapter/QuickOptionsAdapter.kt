/*
 * Shows a list of quick options as buttons in a RecyclerView. Each row's layout comes from the
 * provider's override factory, and its view type is the option's channel type. All view holders
 * share one selection listener. On a tap, the listener redraws every row, sends the option and
 * chat statement to the event listener as a user action, and then calls any extra listeners that
 * were added. setItems swaps the list and redraws everything.
 */
package com.welrolix.convesationui.adapter

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import com.integration.core.IncomingElementEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

class QuickOptionsAdapter(
        quickOptions: List<QuickOption>?,
        protected val chatStatement: ChatStatement,
        protected val quickOptionUIProvider: QuickOptionUIProvider,
        private val eventListener: EventListener
):RecyclerView.Adapter<OptionItemViewHolder>() {

    protected var quickOptions: List<QuickOption>? = quickOptions

    /**
     * The order is: redraw all rows, then report an IncomingElementEvent under "user_action", then
     * call each added listener. Listeners whose weak reference has been cleared are skipped.
     */
    val optionActionListener: OptionActionListener =  object: OptionActionListener {
        override fun onSelected(option: QuickOption, position: Int) {
            notifyDataSetChanged()
            val event = IncomingElementEvent(this@QuickOptionsAdapter.chatStatement,
                    "quick_option_selection", option)
            eventListener.handleEvent("user_action", event)
            actionListeners?.forEach {
                it.get()?.onSelected(option, position)
            }
        }
    }

    /**
     * Null until the first listener is added. References are weak, so adding a listener does not
     * keep it alive.
     */
    private var actionListeners: ArrayList<WeakReference<OptionActionListener>>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionItemViewHolder {
        val layoutInflater= LayoutInflater.from(parent.context)
        // Inflated without attaching to the parent, as RecyclerView requires.
        val itemView = layoutInflater.inflate(quickOptionUIProvider.overrideFactory.info().layoutRes, parent, false)
        return OptionItemViewHolder(
                itemView,
                R.id.option_button,
                viewType,
                quickOptionUIProvider.overrideFactory::generateDefaultChannelImage).apply {
            listener = optionActionListener
        }

    }

    fun addOptionSelectedListener(listener: OptionActionListener) {
        if (actionListeners == null) {
            actionListeners = arrayListOf()
        }
        actionListeners?.add(listener.weakRef())
    }

    override fun onBindViewHolder(holder: OptionItemViewHolder, position: Int) {
        quickOptions?.also { items ->
            if (0 > position || items.size <= position) {
                Log.e(TAG_QuickOptionsAdapter, "onBindViewHolder: position is outOfRange ($position/${items.size})")
            } else {
                holder.bind(items[position], getItemViewType(position))
            }
            // Position 0 gets startMargin and every later row gets optionsMargin. This runs even
            // when the position was out of range, but only if the params are MarginLayoutParams.
            holder.itemView.layoutParams.apply {
            (this as? ViewGroup.MarginLayoutParams)?.also {
                it.leftMargin = if (position == 0 ) quickOptionUIProvider.startMargin else quickOptionUIProvider.optionsMargin
                } }
        } ?:  Log.e(TAG_QuickOptionsAdapter, "onBindViewHolder: quickOptions list is null")
    }

    /**
     * A null list and an empty list both count as 0 items.
     */
    override fun getItemCount(): Int = quickOptions?.takeIf { !it.isEmpty() }?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // A null list, a null nRchannel or a null channel type all give view type 0.
        return quickOptions?.get(position)?.nRchannel?.channelType ?: 0
    }

    fun setItems(quickOptions: List<QuickOption>?) {
        // A null list becomes an empty one, so later binds see 0 items instead of logging the
        // null-list error.
        this.quickOptions = quickOptions ?: mutableListOf()
        notifyDataSetChanged()
    }
}

const val TAG_QuickOptionsAdapter = "QuickOptionsAdapter"
