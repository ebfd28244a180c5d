/*
 * Supplies channel rows to a RecyclerView: rows come from the provider's factory, each bound row
 * forwards taps to the optional listener, and the first row gets its own left margin.
 */
package com.welrolix.convesationui.adapter

import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView

import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.nanoengine.model.NRChannel

class ChannelsAdapter(private var channels: List<NRChannel> = listOf(), var uiProvider: QuickOptionUIProvider = QuickOptionUIProvider(), private val listener: ChannelListener? = null)
    : RecyclerView.Adapter<ChannelViewHolder>() {

    override fun getItemCount(): Int = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ChannelViewHolder(uiProvider.overrideFactory.create(parent.context, parent), uiProvider)

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {

        holder.setChanneling(channels[position])

        holder.itemView.setOnClickListener {
            listener?.onChannelSelected(channels[position])
        }

        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            // Position 0 gets startMargin and every later row optionsMargin; rows whose layout
            // params lack margins keep their own.
            leftMargin =  if (position == 0) uiProvider.startMargin  else uiProvider.optionsMargin
        }
    }

    /**
     * Replaces the whole list and rebinds every row, since no diff is computed.
     */
    fun setChannels(channels: List<NRChannel>){
        this.channels = channels
        notifyDataSetChanged()
    }
}
