// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.configuration

/**
 * How far voice goes in a chat, each mode including the ones before it: speech input, answers
 * read aloud after speech input (voice to voice), hands-free.
 */
enum class VoiceSupport(val speechRecognition: Boolean, val vocToVoc: Boolean, val handsFree: Boolean) {
    None(false, false, false),
    SpeechRecognition(true, false, false),
    VoiceToVoice(true, true, false),
    HandsFree(true, true, true);

    /** True when this mode includes [other]. */
    fun contains(other: VoiceSupport): Boolean = ordinal >= other.ordinal
}

/** The voice settings of a chat. */
class VoiceSettings(var voiceSupport: VoiceSupport? = VoiceSupport.None) : Cloneable {

    /** How long silence ends speech input, in milliseconds; null leaves the recognizer's own. */
    var endSpeechSilenceTimeout: Int? = null

    val enableVocToVoc: Boolean
        get() = voiceSupport?.vocToVoc == true

    public override fun clone(): Any = VoiceSettings(voiceSupport).also { it.endSpeechSilenceTimeout = endSpeechSilenceTimeout }
}
