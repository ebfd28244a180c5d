// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.SystemUtil

/** A system message that goes away when one of [removalNotifications] is notified. */
open class RemovableSystemStatement @JvmOverloads constructor(
    var removalNotifications: ArrayList<String> = arrayListOf(),
    text: String = "",
    scope: StatementScope = StatementScope.UnknownScope,
    timestamp: Long = SystemUtil.syncedCurrentTimeMillis()
) : SystemStatement(text, scope) {
    init {
        this.timestamp = timestamp
    }
}
