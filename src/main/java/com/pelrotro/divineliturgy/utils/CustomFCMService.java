/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken stores a changed token and raises the
 * "toUpdateFCM" flag. onMessageReceived checks the data payload in a fixed order and acts on the
 * first match. "dataUpdate" or "appUpdate" sends a local "broadcastMainActivity" broadcast with a
 * matching filterTag. A "target" of "maintenance" re-arms CustomAlarm. Otherwise the notification
 * body, if any, is posted either by a scheduled job or by NotifierService, depending on Android
 * version and whether the app is in the foreground.
 */
package com.pelrotro.divineliturgy.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CustomFCMService extends FirebaseMessagingService {

    private static final String TAG = "CustomFCMService";

    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);
        Log.e("newToken", newToken);
        Log.w(TAG, "User FCM token is: " + newToken + " Next, update it online if necessary");

        MySharedPreferences msPreferences = new MySharedPreferences(this);
        String previousToken = msPreferences.getSharedPreferences().getString("appFCMToken", "");

        // A repeated identical token returns early, so neither the flag nor the stored token is
        // written.
        if ((previousToken != null) && (previousToken.equals(newToken))) return;

        msPreferences.getMainEditor().putBoolean("toUpdateFCM", true);
        msPreferences.getMainEditor().putString("appFCMToken", newToken).apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Entire Notification: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());

        String messageBody = "";
        try {
            // The body comes only from the notification payload, so a data-only message leaves it
            // empty and the last branch posts nothing.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "FCM Body: " + remoteMessage.getNotification().getBody());
                messageBody = remoteMessage.getNotification().getBody();
            }

            // A missing key gives null, which TextUtils.isEmpty treats as empty. Because of the
            // else-if chain, dataUpdate wins over appUpdate, and both win over the maintenance
            // target.
            if (!TextUtils.isEmpty(remoteMessage.getData().get("dataUpdate"))) {
                //broadcast data update
                try {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                    Intent i = new Intent("broadcastMainActivity");
                    i.putExtra("filterTag", "conductDataUpdate");
                    broadcastManager.sendBroadcast(i);
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(remoteMessage.getData().get("appUpdate"))) {
                //broadcast app update
                try {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                    Intent i = new Intent("broadcastMainActivity");
                    i.putExtra("filterTag", "conductAppUpdate");
                    broadcastManager.sendBroadcast(i);
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                }
            } else {
                //restart custom alarm
                if ((remoteMessage.getData().containsKey("target"))) {
                    String targetVal = remoteMessage.getData().get("target");
                    // Only the exact value "maintenance" re-arms the alarm. The early return means
                    // a notification body in the same message is not posted.
                    if ((targetVal != null) && (!TextUtils.isEmpty(targetVal)) && (targetVal.equals("maintenance"))) {
                        startAlarmBroadcastReceiver();
                        return;
                    }
                }

                if (!TextUtils.isEmpty(messageBody)) {
                    //build alert
                    Intent noticeService = new Intent(getApplicationContext(), NotifierService.class);
                    noticeService.putExtra("noticeType", "newMessage");
                    noticeService.putExtra("title", messageBody);
                    noticeService.putExtra("stickyType", "nonsticky");
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!Common.isAppInForeground(getApplicationContext())) {
                                ComponentName serviceName = new ComponentName(getApplicationContext(), JobSchedulerService.class);
                                JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
                                builder.setMinimumLatency(1000);
                                // The deadline is 5 seconds, shorter than the 60 seconds used for
                                // Gospel and verse jobs.
                                builder.setOverrideDeadline(5000);

                                PersistableBundle bundle = new PersistableBundle();
                                bundle.putString("service", "Notification");
                                bundle.putString("noticeType", "newMessage");
                                // The body travels under "messageBody" in the job bundle but under
                                // "title" in the NotifierService intent.
                                bundle.putString("messageBody", messageBody);
                                bundle.putString("stickyType", "nonsticky");
                                builder.setExtras(bundle);

                                JobScheduler jobScheduler = getSystemService(JobScheduler.class);
                                // When no JobScheduler is available, the message is dropped
                                // without a log entry.
                                if (jobScheduler != null)
                                    jobScheduler.schedule(builder.build());
                            } else
                                startService(noticeService);
                        } else startService(noticeService);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure in message handling is logged only as its message text.
            Log.w(TAG, e.getMessage() + "");
        }
    }

    /**
     * Uses a fresh CustomAlarm; setAlarm creates the database, connection and preference helpers
     * it needs, and books a new alarm only if none is pending or the stored time has passed.
     */
    private void startAlarmBroadcastReceiver() {
        Log.w(TAG, "Start Alarm Broadcast receiver");
        CustomAlarm alarm = new CustomAlarm();
        alarm.setAlarm(this);
    }
}
