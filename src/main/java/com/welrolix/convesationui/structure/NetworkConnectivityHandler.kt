/*
 * Tracks network connectivity for one controller: setController registers a ConnectivityReceiver
 * on the controller's context, seeds isConnected from the current network state and keeps the
 * controller only weakly. The receiver then calls connectionChanged, which records the new state
 * and passes it on while the controller is still reachable.
 */
package com.welrolix.convesationui.structure

import android.content.Context
import android.util.Log
import com.welrolix.sdkcore.utils.network.ConnectivityReceiver
import com.welrolix.sdkcore.utils.network.ConnectivityReceiver.ConnectivityListener
import com.welrolix.sdkcore.utils.network.hasNetworkConnection
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

class NetworkConnectivityHandler(controller: ConnectivityController? = null) : ConnectivityListener {

    private val connectivityReceiver = ConnectivityReceiver()
    /**
     * Held weakly so this handler never keeps the controller alive.
     */
    private var controller: WeakReference<ConnectivityController>? = null
    /**
     * Written only by setController and connectionChanged, and stays false until a controller is
     * set.
     */
    var isConnected = false
        private set

    init {
        // A controller passed here is registered at once, with the current network state.
        setController(controller)
    }

    fun setController(controller: ConnectivityController?) {

        // A null controller clears the reference and registers nothing.
        this.controller = controller?.let {

            connectivityReceiver.register(it.context, this)
            this.isConnected = hasNetworkConnection(it.context)
            weakRef(it)

        }
    }

    override fun connectionChanged(isConnected: Boolean) {
        this.isConnected = isConnected
        controller?.get()?.connectionChanged(isConnected)
    }

    fun clear() {

        // Unregistering needs the controller's context, so once the controller has been collected
        // only a warning is logged.
        controller?.get()?.run { connectivityReceiver.unregister(context) } ?: Log.w("NetworkConnectivity", "clear: ConnectivityController holds no reference")

        controller?.clear()
    }

    interface ConnectivityController : ConnectivityListener {
        val context: Context?
    }

}
