// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/**
 * An event handed to an [EventListener] as handleEvent(type, event). [postEvent] is an optional
 * continuation the receiver runs once it has handled the event.
 */
open class Event @JvmOverloads constructor(
    val type: String,
    val data: Any? = null,
    val postEvent: (() -> Unit)? = null
) {
    override fun toString(): String = "${javaClass.simpleName}(type=$type, data=$data)"
}
