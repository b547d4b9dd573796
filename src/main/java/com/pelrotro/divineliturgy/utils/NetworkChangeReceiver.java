/*
 * Reacts to connectivity broadcasts: when the intent's action is the connectivity change and
 * ConnectionDetector reports internet access, it schedules an alarm through CustomAlarm, and any
 * other broadcast does nothing.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.w("NET_CHANGE","On receive. Check status then proceed");

        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (new ConnectionDetector(context).isConnectingToInternet()) {
                new CustomAlarm().setAlarm(context);
            }
        }
    }
}
