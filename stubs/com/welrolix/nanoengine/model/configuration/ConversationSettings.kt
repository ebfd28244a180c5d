// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.CustomTextsConfig
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.sdkcore.model.StatementScope

/** The look and the feature flags of a conversation. */
class ConversationSettings {
    val readmoreThreshold: Int = readmoreThresholdRange.first
    val textStyleConfig: StyleConfig = StyleConfig()
    private val timestampStyleConfig: TimestampStyle = TimestampStyle()
    @Transient
    val datestampFormatFactory: DatestampFormatFactory = SimpleDatestampFormatFactory()
    val customTextsConfig: CustomTextsConfig = CustomTextsConfig()
    val feedback: FeedbackFtr = FeedbackFtr()
    val voiceSettings: VoiceSettings = VoiceSettings()

    /** Feature flags by name. */
    private var features: HashMap<String, Boolean> = HashMap()

    /** Per scope, whether the chat log is asked for ("FetchChatLogRequest"). */
    @Transient
    private var chatLogRequests: HashMap<StatementScope, Boolean> = HashMap()

    fun timestampStyle(): TimestampStyle = timestampStyleConfig

    fun isEnabled(name: String, defaultStatus: Boolean): Boolean = isEnabled(name, defaultStatus, null)

    fun isEnabled(name: String, defaultStatus: Boolean, scope: StatementScope?): Boolean {
        if (name == FetchChatLogRequest && scope != null) chatLogRequests[scope]?.let { return it }
        return features[name] ?: defaultStatus
    }

    /** Sets whether the chat log is asked for in [scope]; a set value stays unless [override]. */
    fun enableChatLogRequest(scope: StatementScope, enable: Boolean, override: Boolean) {
        if (override || scope !in chatLogRequests) chatLogRequests[scope] = enable
    }

    /** These settings with the feature flags and chat-log choices of [other] added where unset. */
    fun applyOther(other: ConversationSettings): ConversationSettings = apply {
        other.features.forEach { (name, enabled) -> features.putIfAbsent(name, enabled) }
        other.chatLogRequests.forEach { (scope, enabled) -> chatLogRequests.putIfAbsent(scope, enabled) }
    }

    private companion object {
        const val FetchChatLogRequest = "FetchChatLogRequest"
    }
}

/** The feedback features: instant feedback on answers, and a timed prompt [timeout] s after one. */
class FeedbackFtr {
    private val instantFeedback: Boolean = false
    private val timedFeedback: Boolean = false
    private val timeout: Int? = null
    private val feedbackConfig: FeedbackConfiguration = FeedbackConfiguration()

    fun getFeedbackConfig(): FeedbackConfiguration = feedbackConfig
    fun isTimedFeedbackEnabled(): Boolean = timedFeedback
    fun isInstantFeedbackEnabled(): Boolean = instantFeedback
    fun getTimeout(): Int? = timeout
}
