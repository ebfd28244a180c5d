// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.SystemUtil
import java.util.UUID

/**
 * A statement of the chat: its text, id, time and scope. Subclasses are stored with Gson, so the
 * fields are plain and every constructor parameter has a default.
 */
open class ChatStatement @JvmOverloads constructor(
    var text: String = "",
    timestamp: Long = SystemUtil.syncedCurrentTimeMillis(),
    scope: StatementScope = StatementScope.UnknownScope
) : Statement {

    var sId: String = UUID.randomUUID().toString()

    @get:JvmName("timestampValue")
    var timestamp: Long = timestamp

    @set:JvmName("scopeValue")
    var scope: StatementScope = scope

    fun getTimestamp(): Long = timestamp

    fun setScope(scope: StatementScope) {
        this.scope = scope
    }

    override fun toString(): String = "${javaClass.simpleName}(sId=$sId, text=$text, scope=$scope, timestamp=$timestamp)"

    companion object {
        /** A new empty statement on each read, so that no caller shares one. */
        @JvmStatic
        val empty: ChatStatement
            get() = ChatStatement()
    }
}
