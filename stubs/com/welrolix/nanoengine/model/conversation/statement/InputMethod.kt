// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation.statement

/**
 * How the visitor entered a message. The lower-case names are the same values.
 * [toInputSource] is the older string form, [trackingForm] the name used in tracking.
 */
enum class InputMethod(val toInputSource: String, val trackingForm: String) {
    None("none", "none"),
    ManuallyTyped("", "typed message"),
    Voice("ConversationVoice", "voice"),
    Autocomplete("BotAutoComplete", "autocomplete");

    /** The method in use after [other] was used: the newer one, unless that is None. */
    operator fun plus(other: InputMethod): InputMethod = if (other == None) this else other

    /** True when [other] is this method or its name. */
    fun sameAs(other: Any?): Boolean = other == this || (other is String && other == name)

    companion object {
        @JvmField val none = None
        @JvmField val manuallyTyped = ManuallyTyped
        @JvmField val voice = Voice
        @JvmField val autocomplete = Autocomplete
    }
}
