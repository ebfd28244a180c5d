// Stand-in for the maker's SDK (not available), written from the project's callers.
// Java reaches hasNetworkConnection as ConnectivityReceiverKt.
package com.welrolix.sdkcore.utils.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/** Tells its listener whenever the network connection changes. */
class ConnectivityReceiver : BroadcastReceiver() {

    interface ConnectivityListener {
        fun connectionChanged(isConnected: Boolean)
    }

    private var listener: ConnectivityListener? = null

    fun register(context: Context?, listener: ConnectivityListener) {
        if (context == null) return
        unregister(context)
        this.listener = listener
        @Suppress("DEPRECATION")
        context.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregister(context: Context?) {
        if (listener == null) return
        listener = null
        try {
            context?.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            // was not registered with this context
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener?.connectionChanged(hasNetworkConnection(context))
    }
}

@Suppress("DEPRECATION")
fun hasNetworkConnection(context: Context?): Boolean =
    (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true
