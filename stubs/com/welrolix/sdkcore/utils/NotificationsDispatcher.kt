// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

/**
 * Dispatches a notification, by its name, to the registered notifiables that want it. A notifiable
 * registered without a list is asked for its notifications() on each dispatch.
 *
 * Dispatch works on a copy of the registrations, so a notifiable may register, unregister or
 * notify from inside onNotify; one that was unregistered meanwhile is skipped.
 */
class NotificationsDispatcher : DispatchContinuation {

    private class Registration(val notifiable: Notifiable, val names: List<String>?) {
        fun wants(name: String): Boolean = (names ?: notifiable.notifications()).contains(name)
    }

    private val registrations = ArrayList<Registration>()

    fun register(notifiable: Notifiable) {
        add(Registration(notifiable, null))
    }

    fun register(notifiable: Notifiable, notifications: ArrayList<String>) {
        add(Registration(notifiable, ArrayList(notifications)))
    }

    private fun add(registration: Registration) {
        synchronized(registrations) {
            registrations.removeAll { it.notifiable === registration.notifiable }
            registrations.add(registration)
        }
    }

    override fun unregister(notifiable: Notifiable) {
        synchronized(registrations) { registrations.removeAll { it.notifiable === notifiable } }
    }

    override fun notify(notification: Notification) {
        val snapshot = synchronized(registrations) { ArrayList(registrations) }
        snapshot.forEach { registration ->
            val stillRegistered = synchronized(registrations) { registrations.any { it === registration } }
            if (stillRegistered && registration.wants(notification.notification)) {
                registration.notifiable.onNotify(notification, this)
            }
        }
    }

    fun clear() {
        synchronized(registrations) { registrations.clear() }
    }
}
