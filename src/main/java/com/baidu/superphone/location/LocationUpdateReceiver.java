package com.baidu.superphone.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.common.net.ConnectManager;

/**
 * Starts locating when no location is known and the network is connected
 */
public class LocationUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retries only while no location is stored and the network is up, so a known location is
        // never refreshed here.
        LocationManager locationMgr = LocationManager.getInstance(context);
        // start locating again when no location has been obtained yet
        if (null != locationMgr && locationMgr.getLastLocation() == null
                && ConnectManager.isNetworkConnected(context)) {
            locationMgr.startLocating();
        }
    }
}
