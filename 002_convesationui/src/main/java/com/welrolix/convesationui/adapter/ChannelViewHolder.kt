package com.welrolix.convesationui.adapter

import android.view.View
import android.widget.TextView

import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.nanoengine.model.NRChannel

/**
 * Shows a channel option as text plus an icon chosen by its channel type.
 */
class ChannelViewHolder(itemView: View, private val uiProvider: QuickOptionUIProvider) : OptionBaseViewHolder(itemView) {

	private var channelText : TextView

	init {
		// The text view is looked up by the id the override factory reports, so custom layouts
		// must contain that id.
		channelText = itemView.findViewById(uiProvider.overrideFactory.info().innerActiveViewId)
	}

	fun bind(channeling: NRChannel) {
		channelText.text = channeling.buttonText

		applyOptionIcon(ChannelOverrideFunction(uiProvider.overrideFactory), channeling.channelType, channeling.icon, channelText)
	}
}
