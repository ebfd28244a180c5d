/*
 * Chat handler that also receives events and takes a chat delegate and a configuration provider.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.sdkcore.utils.EventListener

interface ChatUIHandler: ChatHandler, EventListener {

    fun setChatDelegate(delegate: ChatDelegate)

    /**
     * The default implementation ignores the provider and returns null.
     */
    fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded? = null
}
