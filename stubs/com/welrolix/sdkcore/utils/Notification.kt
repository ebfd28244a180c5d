// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/** A named notification with optional data, dispatched by a [NotificationsDispatcher]. */
open class Notification @JvmOverloads constructor(val notification: String, val data: Any? = null) {
    override fun toString(): String = "${javaClass.simpleName}(notification=$notification, data=$data)"
}
