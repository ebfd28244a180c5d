/*
 * Shows one channel in a row: its button text goes into the text view the factory names, and its
 * icon goes beside it.
 */
package com.welrolix.convesationui.adapter

import android.view.View
import android.widget.TextView

import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.nanoengine.model.NRChannel

class ChannelViewHolder(itemView: View, private val uiProvider: QuickOptionUIProvider) :  OptionBaseViewHolder(itemView) {

    private var channelText: TextView = itemView.findViewById(uiProvider.overrideFactory.info().innerActiveViewId)

    fun setChanneling(channeling: NRChannel) {

        channelText.text = channeling.buttonText

        // The factory's default channel image is used when there is no icon URL or the download
        // yields no image.
        applyOptionIcon(uiProvider.overrideFactory::generateDefaultChannelImage, channeling.channelType, channeling.icon, channelText)
    }
}
