package com.valrerex.photovideomaker.videomaker.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrerex.photovideomaker.videomaker.AppUtils;

/** Tells its listener, on every connectivity broadcast (the sticky one at registration too), whether the device is online. */
public class ConnectivityReceiver extends BroadcastReceiver {
    public final ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onConnectivityChanged(AppUtils.isNetworkAvailable(context));
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
