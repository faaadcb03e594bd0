package com.valrerex.photovideomaker.videomaker.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrerex.photovideomaker.videomaker.HomePage.HomeActivity;

/** Told when a memory is created or all memories are deleted; the home page shows no memory list, so nothing changes. */
public class MemoryBroadcastReceiver extends BroadcastReceiver {

    public MemoryBroadcastReceiver(HomeActivity activity) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
