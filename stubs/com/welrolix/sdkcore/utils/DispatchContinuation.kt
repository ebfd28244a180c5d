// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/** What a notifiable may do with the dispatcher that called it. */
interface DispatchContinuation {
    fun notify(notification: Notification)

    fun unregister(notifiable: Notifiable)
}
