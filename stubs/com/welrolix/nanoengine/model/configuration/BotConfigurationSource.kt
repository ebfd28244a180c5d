// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.KnowledgeBase
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.OnResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type

/** Fetches the configuration the bot engine gives [account]. */
class BotConfigurationSource(private val account: BotAccount) : ConfigurationSource {

    override fun fetchConfiguration(response: OnResponse<NRConfiguration>) {
        if (account.apiKey().isBlank())
            return response.onError(NRError("configuration_error", "missing_params_error", "an api key is needed"))
        val callback = response
        KnowledgeBase.serve()
        DataManager.getInstance().fetchData(HttpRequest(KnowledgeBase.url("configuration")), object : OnDataResponse<NRConfiguration> {
            override fun getType(): Type = NRConfiguration::class.java

            override fun onResponse(response: Response<NRConfiguration>) {
                val configuration = response.data
                    ?: return onError(response.error ?: NRError("configuration_error", "empty_response_error"))
                account.knowledgeBase = KnowledgeBase.name
                callback.onResponse(configuration)
            }

            override fun onError(error: NRError) = callback.onError(error)
        })
    }
}
