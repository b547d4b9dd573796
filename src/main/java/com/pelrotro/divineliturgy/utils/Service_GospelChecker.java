/*
 * A started service that sets the CustomAlarm only when the local database already holds a
 * calendar entry for today. checkLocalData opens DBAdapter, queries calendar data for the current
 * date in the form Common.getMySQLDate produces, and reports whether the cursor has any row; an
 * exception on the way counts as no data. The service returns START_STICKY and does not stop
 * itself.
 */
package com.pelrotro.divineliturgy.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

public class Service_GospelChecker extends Service{

    final static String TAG = "GOSPEL CHECK";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.v(TAG,"Service started");

        CustomAlarm ca = new CustomAlarm();
        //check data store for today's gospel
        boolean dataPresent = checkLocalData(this);
        //if present, set alarm
        if(dataPresent) {
            ca.setAlarm(this);
        }

        return Service.START_STICKY;

    }

    static boolean checkLocalData(Context context){
        boolean dataPresent = false;
        try {
            DBAdapter dbAdapter = new DBAdapter(context);
            dbAdapter.open();
            Cursor cur = dbAdapter.getCalendarData(Common.getMySQLDate(System.currentTimeMillis()));
            // One row for today is enough; its contents are not read.
            if (cur.moveToFirst()) {
                dataPresent = true;
            }
            cur.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return dataPresent;
    }
}
