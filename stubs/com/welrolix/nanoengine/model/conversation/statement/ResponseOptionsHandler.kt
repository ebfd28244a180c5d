// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.nanoengine.model.NRChannel

/**
 * The options of an answer. Quick options follow the answer; those of kind "inlineChoice" show
 * inside its bubble. Persistent options always show inside the bubble.
 */
class ResponseOptionsHandler {

    var quickOptions: MutableList<QuickOption>? = null
        private set
    var persistentOptions: MutableList<QuickOption>? = null
        private set

    /** The kind of the quick options, "other" when there are none. */
    val optionsKind: String
        get() = quickOptions?.firstOrNull()?.kind ?: "other"

    fun withQuickOptions(options: List<QuickOption>?): ResponseOptionsHandler = apply {
        quickOptions = options?.toMutableList()
    }

    fun withPersistentOptions(options: List<QuickOption>?): ResponseOptionsHandler = apply {
        persistentOptions = options?.toMutableList()
    }

    fun hasQuickOptions(): Boolean = !quickOptions.isNullOrEmpty()

    fun hasInlineOptions(): Boolean = quickOptions?.any { it.kind == "inlineChoice" } == true

    fun hasPersistentOptions(): Boolean = !persistentOptions.isNullOrEmpty()

    fun hasChannelOptions(): Boolean = allOptions().any { it.getNRchannel() != null }

    fun hasOptions(): Boolean = hasQuickOptions() || hasPersistentOptions()

    /** Moves the inline choices among the quick options to the persistent ones. */
    fun persistInlineOptions() {
        val inline = quickOptions?.filter { it.kind == "inlineChoice" }.orEmpty()
        if (inline.isEmpty()) return
        persistentOptions = (persistentOptions.orEmpty() + inline).toMutableList()
        quickOptions = quickOptions?.filterNot { it.kind == "inlineChoice" }?.toMutableList()
    }

    /** The first channel of [channelType] among all options. */
    fun findFirstChannel(channelType: Int): NRChannel? =
        allOptions().mapNotNull { it.getNRchannel() }.firstOrNull { it.channelType == channelType }

    private fun allOptions(): List<QuickOption> = quickOptions.orEmpty() + persistentOptions.orEmpty()
}
