/*
 * Callback fired when the user taps a channel in the channel list.
 */
package com.welrolix.convesationui.adapter

import com.welrolix.nanoengine.model.NRChannel

interface ChannelListener {
    fun onChannelSelected(channel: NRChannel)
}
