/*
 * Holds the current NRConfiguration and answers chat and UI configuration queries from it, most of
 * them through its conversationSettings. fetchConfigurations stores the completion callback and
 * asks a source built by configurationSourceFactory for a new configuration. On success the
 * fetched configuration replaces the old one, after its settings are merged with the previous
 * settings. The shared HTTP timeout is then updated, and success and error both pass through
 * onConfigurationResponse, which notifies the callback. The two private functions install connect
 * overrides on HttpRequest and MultipartRequest.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.util.Log

import com.welrolix.convesationui.structure.components.TTSConfig
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationSourceFactory
import com.welrolix.nanoengine.model.configuration.ConversationSettings
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.FeedbackFtr
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnResponse
import com.welrolix.sdkcore.utils.getError
import com.welrolix.sdkcore.utils.toNRError
import com.welrolix.sdkcore.utils.network.MultipartRequest
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.network.read

/**
 * Configurations handler general API.
 */
class ConfigurationsHandler : ChatConfigurationProvider, UIConfigurationProvider {

    /**
     * Starts as a default instance so every getter works before any fetch completes.
     */
    private var configuration: NRConfiguration = NRConfiguration()

    internal var baseSettings: ConversationSettings? = null

    override val eventTrackingSamplingLevel
        get() = configuration.eventTrackingSamplingLevel

    /**
     * Set by fetchConfigurations and read later by onConfigurationResponse; each new fetch
     * replaces the previous callback.
     */
    private var configurationLoaded: ConfigurationLoaded? = null

    /**
     * Java callers see conversationSettings() instead of getConversationSettings(). The setter
     * writes into the current configuration, so a later fetch that swaps the configuration
     * discards a value set here.
     */
    @get:JvmName("conversationSettings")
    var conversationSettings: ConversationSettings
        get() = configuration.conversationSettings
        internal set(value) {
            configuration.conversationSettings = value
        }

    override fun isEnabled(name: String, defaultStatus: Boolean, scope: StatementScope?): Boolean {
        return conversationSettings.isEnabled(name, defaultStatus, scope)
    }

    var configurationSourceFactory: ConfigurationSourceFactory? = null

    override fun textStyle(): StyleConfig = conversationSettings.textStyleConfig

    override fun timeStampStyle(): TimestampStyle = conversationSettings.timestampStyle()

    override fun getKbLanguageCode(): String? = configuration.kbLanguageCode

    override fun getTextInputHint(): String? = configuration.initialText

    /**
     * Returns the first non-empty FAQ group as a response, or null when the list is null, empty,
     * or holds only empty groups.
     */
    fun getFAQs(): StatementResponse? = configuration.faqGroups?.takeIf { it.isNotEmpty() }
        ?.firstOrNull { !it.isEmpty() }?.toStatementResponse()

    fun getWelcomeArticleId(): String? = configuration.welcomeArticleId

    override val readmoreThreshold: Int
        get() = conversationSettings.readmoreThreshold

    override fun getFeedbackConfig(): FeedbackFtr = conversationSettings.feedback

    override fun datestampFormatFactory(context: Context?): DatestampFormatFactory =
        conversationSettings.datestampFormatFactory ?: super.datestampFormatFactory(context)

    override fun getTtsConfig(): TTSConfig =
        configuration.ttsConfig

    override fun getVoiceSettings(): VoiceSettings = conversationSettings.voiceSettings

    fun fetchConfigurations(account: AccountInfo, configurationLoaded: ConfigurationLoaded?) {

        Log.d(TAG, "> Fetching Configurations...")
        this.configurationLoaded = configurationLoaded
        // If no factory is set or create returns null, nothing is fetched and configurationLoaded
        // is never called.
        configurationSourceFactory?.let {
            it.create(account)?.fetchConfiguration(object : OnResponse<NRConfiguration> {
                override fun onResponse(response: NRConfiguration) {

                    // Captured before configuration is replaced, so the previous settings can
                    // still be merged in.
                    val currentSettings = configuration.conversationSettings
                    val fetchedSettings = response.conversationSettings

                    configuration = response
                    response.apply {
                        // The fetched settings are combined with the settings held before the
                        // fetch through applyOther.
                        conversationSettings = fetchedSettings.applyOther(currentSettings)
                        eventTrackingSamplingLevel = configuration.eventTrackingSamplingLevel
                    }

                    // Every HttpRequest made after this uses the fetched timeout as its default.
                    HttpRequest.setDefaultTimeout(configuration.requestTimeout)

                    onConfigurationResponse(DataStructure(configuration))
                }

                override fun onError(error: NRError) {

                    Log.e(TAG, "!!! Configurations fetched with error. $error")

                    // Passes the unchanged configuration as data, so the callback gets true
                    // together with the error. For example, onError builds
                    // DataStructure(configuration, error), result.data is non-null, and onComplete
                    // receives DataStructure(true, error).
                    onConfigurationResponse(DataStructure(configuration,error))
                }
            })
        }
    }

    fun onConfigurationResponse(result: DataStructure<NRConfiguration>) {

        // Keeps the current configuration when the result carries no data.
        configuration = result.data ?: configuration

        result.error?.let {
            Log.e(TAG, "failed to load configurations: ${it.reason}")
        }

        // Reports only whether data was present, plus any error, not the configuration itself.
        configurationLoaded?.onComplete(DataStructure(result.data != null, result.error))
    }

    companion object {
        private const val TAG = "ConfigurationsHandler"
    }
}

/**
 * The lazy delegate belongs to the top-level property and not to any receiver, so every
 * NRConfiguration returns the same TTSConfig, created on first read.
 */
internal val NRConfiguration.ttsConfig: TTSConfig by lazy { TTSConfig() }

private fun testOverrideMultipartConnect() {

    // The lambda runs with the request as receiver and replaces the default connect, always
    // returning a Response.
    MultipartRequest.overrideConnect = {
        val multipartRequest = this

        Log.w("override", "overriding connect")

        try {
            var error: NRError? = null

            val connection = multipartRequest.connection?.apply {
                // Splits the total timeout 30/70; for example, a timeout of 10000 gives a 3000
                // connect timeout and a 7000 read timeout.
                connectTimeout = (multipartRequest.timeout * .3).toInt() // 30% of total
                readTimeout = (multipartRequest.timeout * .7).toInt() // 70% of total
                requestMethod = multipartRequest.method
                multipartRequest.headers?.forEach { header ->
                    setRequestProperty(header.key, header.value)
                }

                multipartRequest.write(this, multipartRequest.body)
                // Checked after the body is written; the response body is read only when this is
                // null.
                error = getError()
            }

            // The error field comes from a second getError call on the connection, not from the
            // value captured above.
            Response(multipartRequest, if (error == null) connection?.let { read(it) } else null,
                multipartRequest.connection?.getError()
            )
        } catch (exception: Exception) {
            // Exceptions become an error Response with no body instead of propagating.
            Response(
                multipartRequest,
                null,
                exception.toNRError()
            )
        } catch (error: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
            // turned into a Response.
            Response(
                multipartRequest,
                null,
                error.toNRError()
            )
        }
    }
}

private fun testOverrideRequestConnect() {

    // Does the same as the multipart override for plain HttpRequest, with the same timeout split
    // and error handling.
    HttpRequest.overrideConnect = {
        val request = this

        Log.w("override", "overriding connect")

        try {
            var error: NRError? = null

            val connection = request.connection?.apply {
                connectTimeout = (request.timeout * .3).toInt() // 30% of total
                readTimeout = (request.timeout * .7).toInt() // 70% of total
                requestMethod = request.method
                request.headers?.forEach { header ->
                    setRequestProperty(header.key, header.value)
                }

                request.write(this, request.body)
                error = getError()
            }

            // Reads the body only when no error was seen after the write.
            Response(request, if (error == null) connection?.let { read(it) } else null, request.connection?.getError())
        } catch (exception: Exception) {
            Response(request, null, exception.toNRError())
        } catch (error: OutOfMemoryError) {
            Response(request, null, error.toNRError())
        }
    }
}
