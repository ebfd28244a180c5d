// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation

import com.welrolix.nanoengine.model.conversation.statement.QuickOption

/** A bot conversation, known by its id. */
class Conversation(val conversationId: String)

/** The data kept for a session: its id, and extra values by key. */
open class SessionInfo(var id: String = "") {

    private val extraData = HashMap<String, Any?>()

    fun addExtraData(vararg data: Pair<String, Any?>) {
        data.forEach { (key, value) -> extraData[key] = value }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getExtraData(key: String): T? = extraData[key] as? T

    fun removeExtraData(key: String) {
        extraData.remove(key)
    }

    override fun toString(): String = "SessionInfo(id=$id, extraData=$extraData)"
}

/** Keeps the configuration of the chat provider a handover goes to. */
fun SessionInfo.setProviderConfig(config: String) {
    addExtraData("providerConfig" to config)
}

/** One item of a carousel answer, with the options shown under it. */
class MultiAnswerItem(
    val title: String? = null,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    var persistentOptions: List<QuickOption>? = null
)
