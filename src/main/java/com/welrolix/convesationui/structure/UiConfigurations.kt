package com.welrolix.convesationui.structure

import android.view.Gravity
import com.welrolix.nanoengine.model.configuration.VoiceSupport
import com.welrolix.nanoengine.model.configuration.readmoreThresholdRange
import com.welrolix.sdkcore.model.StatementScope
import kotlin.jvm.JvmStatic

/**
 * Alignment flags, feature defaults and feedback action values shared by the chat UI.
 */
class UiConfigurations {

    //Alignment issues
    object StatusbarAlignment {

        /**
        * static Int flag used to inject status bar alignment RTL.
        **/
        const val AlignRTL = Gravity.END

        /**
         * static Int flag used to inject status bar alignment LTR
         */
        const val AlignLTR = Gravity.START
    }

    object FeaturesDefaults {

        /**
         * The four voice entries below all come from this value, so changing it changes them
         * together.
         */
        private val DefaultVoiceSupport = VoiceSupport.HandsFree

        /**
         * 24-hour hours and minutes, for example 14:05.
         */
        const val DefaultDatePattern = "HH:mm"
        /**
         * Keys must match the feature names callers pass exactly. An unknown key gives null from
         * getDefault and false from isEnabled. Value types differ per key, and FetchChatLogRequest
         * holds a StatementScope-to-Boolean map rather than a flag.
         */
        private val FeaturesDefaults = mapOf<String, Any?>(
                "enableMultiRequestsOnLiveAgent" to false,
                "enableOfflineMultiRequests" to true,
                "SpeechRecognition" to DefaultVoiceSupport.speechRecognition,
                "VoiceToVoice" to DefaultVoiceSupport.vocToVoc,
                "HandsFree" to DefaultVoiceSupport.handsFree,
                "VoiceSupport" to DefaultVoiceSupport,
                "TimedFeedback" to false,
                "TimedFeedbackTimeout" to 10,
                "InstantFeedback" to false,
                "InstantFeedbackDisplayType" to 1,
                "TimestampDisplay" to true,
                "DatestampDisplay" to true,
                "FloatingDatestamp" to false,
                "askAgent" to true,
                "typingIndication" to true,
                "chatbar" to true,
                "endLiveChatSupport" to true,
                "ChatScroller" to true,
                "HistoryPreLoad" to 14,
                "ReadmoreThreshold" to readmoreThresholdRange.first,
                "file_upload_ftr" to true,
                "file_upload_trigger" to true,
                "Autocomplete" to true,
                "FetchChatLogRequest" to mapOf(StatementScope.BoldScope to true,
                        StatementScope.AsyncScope to true),
                "UserChatLogRequest" to false
        )

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> getDefault(key:String):T? {
            // T is erased, so this cast checks nothing. A value of the wrong type fails where the
            // caller uses it, not here.
            return FeaturesDefaults[key] as? T ?:null
        }

        @JvmStatic
        fun isEnabled(key:String): Boolean {
            // The key must hold a Boolean. For example, "chatbar" gives true, while
            // "HistoryPreLoad" holds 14 and is not a flag.
            return getDefault(key) ?: false
        }

        /**
         * Only SpeechRecognition needs a permission here: RECORD_AUDIO with request code 309.
         * Every other key returns null.
         */
        @JvmStatic
        fun getPermissionRequest(key: String): FeaturePermission? {

            return when (key) {

                "SpeechRecognition" -> FeaturePermission("SpeechRecognition",
                        android.Manifest.permission.RECORD_AUDIO, 309)

                else -> null
            }
        }
    }

    //Alignment issues
    object Alignment {

        /**
         * static Int flag used to inject timestamp alignment top.
         */
        const val AlignTop = Gravity.TOP

        /**
         * static Int flag used to inject timestamp alignment bottom.
         */
        const val AlignBottom = Gravity.BOTTOM

        /**
         * static Int flag used to inject timestamp start alignment.
         */
        const val AlignStart = Gravity.START

        /**
         * static Int flag used to inject timestamp end alignment.
         */
        const val AlignEnd = Gravity.END

        /**
         * static Int flag used to inject timestamp center alignment.
         */
        const val AlignCenter = Gravity.CENTER

        /**
         * static Int flag used to inject timestamp center horizontal alignment.
         *
         */
        const val AlignCenterHorizontal = Gravity.CENTER_HORIZONTAL

        /**
         * static Int flag used to inject timestamp center vertical alignment.
         *
         */
        const val AlignCenterVertical = Gravity.CENTER_VERTICAL

        /**
         * static Int flag used to inject timestamp alignment top LTR.
         *
         */
        const val AlignTopLTR = Gravity.TOP or Gravity.START

        /**
         * static Int flag used to inject timestamp alignment top RTL.
         *
         */
        const val AlignTopRTL = Gravity.TOP or Gravity.END

        /**
         * static Int flag used to inject timestamp alignment bottom LTR.
         *
         */
        const val AlignBottomLTR = Gravity.BOTTOM or Gravity.START

        /**
         * static Int flag used to inject timestamp alignment bottom RTL.
         *
         */
        const val AlignBottomRTL = Gravity.BOTTOM or Gravity.END
    }

    /**
     * The negative actions are distinct powers of two ("2", "4", "8"). The default negative action
     * is the incorrect-answer one.
     */
    object FeedbackAction{

        /**
         * static String feedback action used to enter to positive case
         */
        const val POSITIVE_FEEDBACK_ACTION = "1"

        /**
         * static String feedback action used to enter to negative case
         */
        const val NEGATIVE_FEEDBACK_ACTION_INCORRECT_ANSWER = "2"

        /**
         * static String feedback action used to enter to negative case
         */
        const val NEGATIVE_FEEDBACK_ACTION_INCORRECT_INFORMATION = "4"

        /**
         * static String feedback action used to enter to negative case
         */
        const val NEGATIVE_FEEDBACK_ACTION_IRRELEVENT_ANSWER = "8"

        /**
         * static String feedback action used to enter to negative case
         */
        const val DEFAULT_NEGATIVE_FEEDBACK_ACTION = NEGATIVE_FEEDBACK_ACTION_INCORRECT_ANSWER
    }
}
