package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Reports whether the device currently has a connected network. It holds the application context,
 * so a detector kept in a static field does not keep an activity alive.
 */
public class ConnectionDetector {

    private static final String TAG = "ConnectionDetector";

    private final Context appContext;

    public ConnectionDetector(Context context) {
        Context application = context != null ? context.getApplicationContext() : null;
        this.appContext = application != null ? application : context;
    }

    /**
     * True only while the active network is connected. A missing context or service, or any
     * error while asking, gives false rather than an exception.
     */
    public boolean isConnectingToInternet() {
        if (appContext == null) {
            return false;
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not read the network state", e);
        }
        return false;
    }
}
