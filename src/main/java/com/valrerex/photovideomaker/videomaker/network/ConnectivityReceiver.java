package com.valrerex.photovideomaker.videomaker.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells its listener, on every connectivity broadcast (the sticky one at registration too), whether the device is online. */
public class ConnectivityReceiver extends BroadcastReceiver {
    public final ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        listener.onConnectivityChanged(info != null && info.isConnected());
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
