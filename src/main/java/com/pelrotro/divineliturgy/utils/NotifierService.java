/*
 * Posts a single notification from the extras of the intent that started it, then stops itself. A
 * "gospel" notice fills reading fields that become the notification text and are also forwarded to
 * Activity_Main as extras, so a tap opens the reading; a "newMessage" notice only supplies a
 * title. From Android O on, the platform builder and an explicitly created channel are used;
 * before that, the compat builder with a big-text style. The "stickyType" extra picks the restart
 * mode returned to the system.
 */
package com.pelrotro.divineliturgy.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelrotro.divineliturgy.R;
import com.pelrotro.divineliturgy.ui.Activity_Main;

public class NotifierService extends Service {

	Context appContext;
	public static final int NOTIFICATION_CODE_ONGOING = 203600133;
	Bundle extras;
	String TAG = "NOTIFICATION";

	/**
	 * These are fields, not locals, so when a later start on the same instance brings no extras,
	 * or a type that does not set a field, the earlier start's value is still used.
	 */
	String noticeType;
	String stickyType;
	String noticeTitle;
	String readId,readVerse,readSermon,readDate;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		extras = intent.getExtras();
		appContext = getApplicationContext();

		Log.e("NOTIFIER CLASS", "start of notifier service with: "+extras);

		if (extras != null) {
			noticeType = extras.getString("noticeType");
			stickyType = extras.getString("stickyType");
			if (noticeType!=null && noticeType.equals("gospel")) {
				noticeTitle = extras.getString("title");
				//extract data
				readId = extras.getString("id");
				readVerse = extras.getString("title");
				readSermon = extras.getString("text");
				readDate = extras.getString("date");
			}
			else if(noticeType!=null && noticeType.equals("newMessage")){
				noticeTitle = extras.getString("title");
			}
		}

		Log.d("NOTIFIER", "In service with data " + noticeTitle);

		String noticeText = getString(R.string.app_name);

		Intent notificationIntent = new Intent(this, Activity_Main.class); //displays a particular view depending on where it was called
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Together these flags start Activity_Main in a fresh task, clearing any activities
		// already in it.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		String noticeContent="";

		if(noticeType!=null && noticeType.equals("gospel")){
			// The gospel title from the extras gives way to a fixed heading; the verse becomes the
			// content line and the sermon the expanded text, which only the pre-O branch shows.
			noticeTitle = "Today's Gospel";
			noticeText = readSermon;
			noticeContent = readVerse;
			notificationIntent.putExtra("showView", "singlecal");
			notificationIntent.putExtra("category", "calendar");
			notificationIntent.putExtra("origin", "notification");
			notificationIntent.putExtra("readid", readId);
			notificationIntent.putExtra("readtitle", readVerse);
			notificationIntent.putExtra("readtext", readSermon);
			notificationIntent.putExtra("readdate", readDate);
			Log.d(TAG,"To send date: "+readDate+" and id: "+readId);
		}

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){

			// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching earlier PendingIntent and
			// overwrites its extras with this notice's reading.
			PendingIntent pIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder asyncNotifyBuilder = new Notification.Builder(getApplicationContext(), "203600132")
					.setContentIntent(pIntent)
					.setSmallIcon(R.drawable.icon_silhouette)
					.setContentTitle(noticeTitle)
					.setContentText(noticeContent)
					.setAutoCancel(true);

			// The channel must exist before notify posts to it; calling this again with the same
			// id does not add a second channel.
			mNotifyMgr.createNotificationChannel(new NotificationChannel("203600132","Divine Liturgy Channel", NotificationManager.IMPORTANCE_DEFAULT));

			// Both branches use id 0, so each notice replaces the previous one instead of
			// stacking.
			mNotifyMgr.notify(0, asyncNotifyBuilder.build());
		}
		else{
			// Before O, FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with code 0 and makes
			// a new one carrying these extras.
			PendingIntent pIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(noticeContent);
			bigTextStyle.bigText(noticeText);
			bigTextStyle.setSummaryText("New notice.");
			NotificationCompat.Builder asyncNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(), "203600132")
					.setContentIntent(pIntent)
					.setSmallIcon(R.drawable.icon_silhouette)
					.setContentTitle(noticeTitle)
					.setContentText(noticeContent)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setStyle(bigTextStyle)
					.setAutoCancel(true);

			// Pass the Notification to the NotificationManager:
			mNotifyMgr.notify(0, asyncNotifyBuilder.build());
		}

		stopSelf();
		// A missing stickyType, or any value other than "nonsticky", yields START_STICKY.
		if("nonsticky".equals(stickyType)) {
			return START_NOT_STICKY;
		}
		else{
			return START_STICKY;
		}
	}
}
