// Stand-in for the maker's live-chat client (the visitor/session info), written from the project's
// callers. nanoengine.model.conversation.SessionInfo is a second name for this class.
package com.integration.bold

/** The visitor's session: an [id] and named extra data (form answers, service ids, settings). */
open class VisitorInfo @JvmOverloads constructor(var id: String = "") {

    private val extraData = LinkedHashMap<String, Any?>()

    @Synchronized
    fun addExtraData(vararg data: Pair<String, Any?>) {
        data.forEach { (key, value) -> extraData[key] = value }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> getExtraData(key: String): T? = extraData[key] as T?

    @Synchronized
    fun removeExtraData(key: String) {
        extraData.remove(key)
    }

    /** A configuration value kept with the session (e.g. "domainPostfix"). */
    fun getConfiguration(key: String): Any? = getExtraData(key)

    @Synchronized
    override fun toString() = "VisitorInfo(id=$id, extraData=$extraData)"
}
