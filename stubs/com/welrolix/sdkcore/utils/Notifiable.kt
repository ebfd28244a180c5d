// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/** Receives the notifications whose names it lists. */
interface Notifiable {
    /** The notification names this notifiable wants; none unless overridden. */
    fun notifications(): ArrayList<String> = arrayListOf()

    fun onNotify(notification: Notification, dispatcher: DispatchContinuation)
}
