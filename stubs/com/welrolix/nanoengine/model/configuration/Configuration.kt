// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.network.OnResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The smallest and largest text length after which an answer is cut with "read more". */
val readmoreThresholdRange: IntRange = 320..2000

/** Gives the feedback settings. */
interface FeedbackConfigurationProvider {
    fun getFeedbackConfig(): FeedbackFtr?
}

/** The configuration a bot chat reads. */
interface ChatConfigurationProvider : ConfigurationProvider, FeedbackConfigurationProvider {
    val eventTrackingSamplingLevel: Int

    fun getTextInputHint(): String?

    fun getKbLanguageCode(): String?
}

/** Told when a configuration was loaded (data true) or failed (with the error). */
interface ConfigurationLoaded : Completion<DataStructure<Boolean>>

/** Where an account's configuration comes from. */
interface ConfigurationSource {
    fun fetchConfiguration(response: OnResponse<NRConfiguration>)
}

/** Picks the configuration source of an account. */
interface ConfigurationSourceFactory {
    fun create(account: AccountInfo): ConfigurationSource?
}

/** Formats the date headers of a conversation. */
interface DatestampFormatFactory {
    fun formatDate(datestamp: Long): String
}

/** Formats a date as e.g. "Monday, March 4, 2024" in the device language. */
open class SimpleDatestampFormatFactory : DatestampFormatFactory {
    override fun formatDate(datestamp: Long): String =
        SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault()).format(Date(datestamp))
}
