// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.UUID

/**
 * An app-wide, in-process broadcast bus: receivers register for actions and get an id back to
 * unregister with; notifySync delivers an action to them on the caller's thread.
 */
object NotificationBus {

    private class Entry(val actions: Set<String>, val receiver: BroadcastReceiver)

    private val receivers = LinkedHashMap<String, Entry>()

    fun register(actions: Array<String>, context: Context, receiver: BroadcastReceiver): String {
        val id = UUID.randomUUID().toString()
        synchronized(receivers) { receivers[id] = Entry(actions.toSet(), receiver) }
        return id
    }

    fun unregister(context: Context, receiverId: String) {
        synchronized(receivers) { receivers.remove(receiverId) }
    }

    fun notifySync(context: Context?, action: String) {
        val intent = Intent(action)
        val targets = synchronized(receivers) { receivers.values.filter { action in it.actions } }
        targets.forEach { entry ->
            val stillRegistered = synchronized(receivers) { receivers.values.any { it === entry } }
            if (stillRegistered) entry.receiver.onReceive(context, intent)
        }
    }
}
