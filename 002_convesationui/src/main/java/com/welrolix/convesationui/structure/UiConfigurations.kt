package com.welrolix.convesationui.structure

import android.Manifest
import android.view.Gravity
import com.welrolix.nanoengine.model.configuration.readmoreThresholdRange
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.sdkcore.model.StatementScope

class UiConfigurations {

    object StatusbarAlignment {

        const val AlignLTR = Gravity.START

        const val AlignRTL = Gravity.END
    }

    object Alignment {

        const val AlignTop = Gravity.TOP

        const val AlignBottom = Gravity.BOTTOM

        const val AlignStart = Gravity.START

        const val AlignEnd = Gravity.END

        const val AlignCenter = Gravity.CENTER

        const val AlignCenterHorizontal = Gravity.CENTER_HORIZONTAL

        const val AlignCenterVertical = Gravity.CENTER_VERTICAL

        /**
         * Combines a vertical and a horizontal gravity bit in one value.
         */
        const val AlignTopLTR: Int = Gravity.TOP or Gravity.START

        const val AlignTopRTL: Int = Gravity.TOP or Gravity.END

        const val AlignBottomLTR = Gravity.BOTTOM or Gravity.START

        const val AlignBottomRTL = Gravity.BOTTOM or Gravity.END
    }

    /**
     * Each action code is a distinct power of two, kept as a string.
     */
    object FeedbackAction {
        const val POSITIVE_FEEDBACK_ACTION = "1"
        const val NEGATIVE_FEEDBACK_ACTION_INCORRECT_ANSWER = "2"
        const val NEGATIVE_FEEDBACK_ACTION_INCORRECT_INFORMATION = "4"
        const val NEGATIVE_FEEDBACK_ACTION_IRRELEVENT_ANSWER = "8"

        const val DEFAULT_NEGATIVE_FEEDBACK_ACTION = NEGATIVE_FEEDBACK_ACTION_INCORRECT_ANSWER
    }

    object FeaturesDefaults {

        const val DefaultDatePattern = "HH:mm"
        private val defaultVoiceSupport = VoiceSupport.HandsFree

        /**
         * The three voice flags are read from the single defaultVoiceSupport value, so they cannot
         * disagree with the "VoiceSupport" entry. "ReadmoreThreshold" starts at the low end of its
         * allowed range.
         */
        private val featuresDefaults: Map<String, Any?> =
            mapOf(
                "enableMultiRequestsOnLiveAgent" to false,
                "enableOfflineMultiRequests" to true,

                "SpeechRecognition"     to defaultVoiceSupport.speechRecognition,
                "VoiceToVoice"          to defaultVoiceSupport.vocToVoc,
                "HandsFree"             to defaultVoiceSupport.handsFree,
                "VoiceSupport"          to defaultVoiceSupport,

                "TimedFeedback"         to false,
                "TimedFeedbackTimeout"  to 10,
                
                "InstantFeedback"       to false,
                "InstantFeedbackDisplayType" to 1,

                "TimestampDisplay"      to true,
                "DatestampDisplay"      to true,

                "FloatingDatestamp"     to false,

                "askAgent"              to true,
                "typingIndication"      to true,
                "chatbar"               to true,
                "endLiveChatSupport"    to true,
                "ChatScroller"          to true,
                "HistoryPreLoad"        to 14,

                "ReadmoreThreshold"     to readmoreThresholdRange.first,

                "file_upload_ftr"       to true,
                "file_upload_trigger"   to true,

                "Autocomplete"          to true,

                "FetchChatLogRequest"   to mapOf(
                    StatementScope.BoldScope to true,
                    StatementScope.AsyncScope to true
                ),

                "UserChatLogRequest" to false
            )

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> getDefault(key: String) : T? {
            // T is erased, so this cast is unchecked and never fails here. A value of another type
            // fails only where the caller uses it as T. A missing key yields null.
            return featuresDefaults[key] as? T
        }

        @JvmStatic
        fun isEnabled(key : String) : Boolean {
            // Only for keys holding a Boolean. An absent key gives false, but a key holding
            // another type, such as "HistoryPreLoad", fails at this use.
            return getDefault<Boolean?>(key) ?: false
        }

        @JvmStatic
        fun getPermissionRequest(key: String) : FeaturePermission? {
            // Only "SpeechRecognition" maps to a runtime permission. Every other key gets null.
            return when (key) {

                "SpeechRecognition" -> FeaturePermission(
                    key,
                    Manifest.permission.RECORD_AUDIO,
                    309
                )
                else -> null
            }
        }
    }
}
