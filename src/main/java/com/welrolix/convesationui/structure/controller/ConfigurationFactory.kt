/*
 * Chooses the configuration source ChatController uses to fetch an account's settings. A bot
 * account gets a BotConfigurationSource, a Bold or async account gets a local source, and any
 * other account, such as a handover account, gets none.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.convesationui.async.AsyncAccount
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.configuration.BotConfigurationSource
import com.welrolix.nanoengine.model.configuration.ConfigurationSource
import com.welrolix.nanoengine.model.configuration.ConfigurationSourceFactory
import com.welrolix.sdkcore.utils.network.OnResponse

object ConfigurationFactory : ConfigurationSourceFactory {

    override fun create(account: AccountInfo): ConfigurationSource? {
        return when (account) {
            is BotAccount -> BotConfigurationSource(account)
            is BoldAccount, is AsyncAccount -> BoldConfigurationSource()
            else -> null
        }
    }

    /**
     * Answers at once with a default NRConfiguration, so a Bold or async chat makes no
     * configuration request.
     */
    class BoldConfigurationSource : ConfigurationSource {

        override fun fetchConfiguration(response: OnResponse<NRConfiguration>) {
            response.onResponse(NRConfiguration())
        }
    }
}
