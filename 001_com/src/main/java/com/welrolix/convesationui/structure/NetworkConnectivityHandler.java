package com.welrolix.convesationui.structure;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welrolix.sdkcore.utils.network.ConnectivityReceiver;
import com.welrolix.sdkcore.utils.network.ConnectivityReceiverKt;

import java.lang.ref.WeakReference;

/**
 * Forwards connectivity changes to the controller. The weak reference keeps this handler from
 * holding the controller alive.
 */
public class NetworkConnectivityHandler implements ConnectivityReceiver.ConnectivityListener {

    private WeakReference<ConnectivityController> controller;

    private ConnectivityReceiver connectivityReceiver;

    private boolean isConnected = false;

    public NetworkConnectivityHandler(@NonNull ConnectivityController controller) {
        this.controller = new WeakReference<>(controller);
        this.connectivityReceiver = new ConnectivityReceiver();

        connectivityReceiver.register(controller.getContext(), this);
        // Starts from the current network state instead of waiting for the first change.
        isConnected = ConnectivityReceiverKt.hasNetworkConnection(controller.getContext());
    }

    @Override
    public void connectionChanged(boolean isConnected) {

        this.isConnected = isConnected;

        if (controller.get() != null)
            controller.get().connectionChanged(isConnected);
    }


    public boolean isConnected(){
        return isConnected;
    }

    public void clear() {

        // After clear, connectivity changes no longer reach the controller.
        if (controller.get() != null) {
            connectivityReceiver.unregister(controller.get().getContext());
            controller.clear();
        }
    }

    public interface ConnectivityController extends ConnectivityReceiver.ConnectivityListener {

        Context getContext();
    }
}
