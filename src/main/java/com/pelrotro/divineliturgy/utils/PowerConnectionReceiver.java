package com.pelrotro.divineliturgy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelrotro.divineliturgy.ui.Activity_On_Charge;

/**
 * On power connect, if the showRandomVerses preference allows it, this takes the first row of
 * getPhrases(0), stamps its show time, and opens Activity_On_Charge with that phrase.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

    private boolean mCharging;

    public boolean isCharging() {
        return mCharging;
    }

    private static final String TAG = "POWERRECEIVER";


    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(Intent.ACTION_POWER_CONNECTED)){
            //Do something when power connected
            Log.e("Power", "Power Connected");
            mCharging = true;

            try {
                MySharedPreferences msPreferences = new MySharedPreferences(context);
                // A missing key defaults to true, so verses are shown until the user turns them
                // off.
                boolean canShowRandomVerses = msPreferences.getSharedPreferences().getBoolean("showRandomVerses", true);
                if(canShowRandomVerses){
                    try{

                        new AsyncTask<String, Void, String>(){

                            // These are set in doInBackground and read in onPostExecute. AsyncTask
                            // makes those writes visible to the UI thread.
                            String phId,phTextContent,phFavourite;

                            @Override
                            protected String doInBackground(String... arg) {

                                Cursor dataCursor = Common.db.getPhrases(0);

                                Log.d(TAG,"Got phrases cursor of size: "+dataCursor.getCount());

                                if (dataCursor.moveToFirst()) {

                                    phId = dataCursor.getString(dataCursor.getColumnIndex("_id"));
                                    phTextContent = dataCursor.getString(dataCursor.getColumnIndex("phText"));

                                    // When the cursor lacks the column, the phrase is treated as
                                    // not favourite.
                                    if(dataCursor.getColumnIndex("phFavourite")>-1)
                                        phFavourite = dataCursor.getString(dataCursor.getColumnIndex("phFavourite"));
                                    else
                                        phFavourite="0";

                                    // Records the current time in milliseconds as this phrase's
                                    // last shown time.
                                    Common.db.updatePhrase("phLastShownTime",phId,String.valueOf(System.currentTimeMillis()));

                                }
                                dataCursor.close();

                                // This pairs with the open in onPreExecute. It runs even when the
                                // cursor is empty.
                                Common.db.close();

                                return null;
                            }


                            @Override
                            protected void onPreExecute() {

                                super.onPreExecute();

                                Log.w(TAG,"Pre fetch random phrase");

                                // The database is opened on the UI thread before doInBackground
                                // queries it.
                                Common.db.open();
                            }


                            @Override
                            protected void onPostExecute(String responseData) {

                                super.onPostExecute(responseData);

                                Log.w(TAG,"Post execute ");

                                // phId stays null when no row was found, so an empty table opens
                                // no screen.
                                if(!TextUtils.isEmpty(phId)) {

                                    Intent newScreen = new Intent(context, Activity_On_Charge.class);
                                    newScreen.putExtra("appPackageName", context.getPackageName());


                                    newScreen.putExtra("phTextContent", phTextContent);
                                    newScreen.putExtra("phId", phId);
                                    newScreen.putExtra("phFavourite", phFavourite);

                                    // This flag is required to start an activity from a receiver's
                                    // non-activity context.
                                    newScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(newScreen);
                                }

                            }
                        }.execute();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        else if(action.equals(Intent.ACTION_POWER_DISCONNECTED)){
            //Do something when power disconnected
            Log.e("Power", "Power Disconnected");
            mCharging = false;

        }
    }

}
