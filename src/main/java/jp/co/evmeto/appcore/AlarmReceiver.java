/*
 * Schedules delayed status-bar notifications through AlarmManager and shows them when the alarm
 * broadcast comes back to this receiver. setAlarmDelayedNotification picks a request code and
 * builds a broadcast PendingIntent with genPendingIntentDelayedNotification, carrying text,
 * notification id and a sound flag, then registers it as an RTC_WAKEUP alarm. onReceive reads
 * those extras back and posts the notification. Local alarms rotate through a fixed set of request
 * codes held in a static counter, so several can be pending at once, while the GCM id always
 * reuses one code. cancelAll rebuilds every local PendingIntent to cancel it and clears the local
 * notification.
 */
package jp.co.evmeto.appcore;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG 		= "AlarmReceiver";
	
	/**
	 * genPendingIntentDelayedNotification stamps this action on the alarm intent, and onReceive
	 * acts only on intents that carry it.
	 */
	public static final String ACTION_DELAYED_NOTIFICATION = "jp.co.evmeto.appcore.ACTION_DELAYED_NOTIFICATION";
	/**
	 * Extra keys written by genPendingIntentDelayedNotification and read back in onReceive; both
	 * sides must use the same names.
	 */
	private static final String TAG_TEXT			= "text";
	private static final String TAG_ID				= "id";
	private static final String TAG_SOUND			= "sound";
	
	/**
	 * Local alarms use request codes 1000 to 1015 (base plus counter modulo 16), and the GCM code
	 * 1100 lies outside that range, so the two kinds never replace each other.
	 */
	private static final int ALARM_REQCODE_LOCAL_BASE		= 1000;
	private static final int ALARM_LOCAL_COUNT_MAX			= 16;
	private static final int ALARM_REQCODE_GCM				= 1100;

	public static final int NOTIFICATION_ID_LOCAL				= 0;			// ローカルプッシュ通知ID
	public static final int NOTIFICATION_ID_GCM					= 1; 			// Google CM通知ID
	
	private interface INotificationBuilder {
		Notification build(Notification.Builder builder);
	}
	
	/**
	 * Offset of the next local request code, kept in 0..15; being static, it starts again at 0
	 * when the process restarts.
	 */
	private static int localReqCodeCounter_ 				= 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.trace(TAG, "onReceive()");
		if (intent.getAction().equals(ACTION_DELAYED_NOTIFICATION)) {
			String text = intent.getStringExtra(TAG_TEXT);
			// A missing id falls back to the local id 0, so such a notification replaces the
			// current local one.
			int id = intent.getIntExtra(TAG_ID, NOTIFICATION_ID_LOCAL);
			boolean sound = intent.getBooleanExtra(TAG_SOUND, false);
			
			Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
			builder.setContentTitle(context.getString(R.string.app_name));
			builder.setContentText(text);
			builder.setTicker(text);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
			// Only the GCM path in setAlarmDelayedNotification passes sound=true; local alarms get
			// lights only.
			if (sound) {
				builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
			} else {
				builder.setDefaults(Notification.DEFAULT_LIGHTS);
			}
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			Intent it = Utils.getRunIntent(context);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one launch
			// PendingIntent, updated to the latest run intent.
			PendingIntent pit = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pit);
			
			Notification n;
			// Notification.Builder.build() exists only from API 16; older releases use
			// getNotification(), and the anonymous class keeps the newer call in a method with
			// lint's NewApi check suppressed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				n = new INotificationBuilder() {
					@SuppressLint("NewApi")
					public Notification build(Notification.Builder builder) {
						return builder.build();
					}
				}.build(builder);
			} else {
				n = new INotificationBuilder() {
					public Notification build(Notification.Builder builder) {
						return builder.getNotification();
					}
				}.build(builder);
			}
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with an id already on screen replaces that notification, so at most one
			// local and one GCM notification are shown.
			manager.notify(id, n);
		}
	}
	
	public static void setAlarmDelayedNotification(Context context, long time, String txt, int id) {
		Utils.trace(TAG, "setAlarmDelayedNotification(time: " + time + ", txt: " + txt + ", id: " + id + ")");
		Utils.trace(TAG, "set alarm after: " + (time - System.currentTimeMillis()) / 1000 + "sec");
		
		int reqcode;
		boolean sound;
		
		if (id == NOTIFICATION_ID_LOCAL) {
			// Example: with the counter at 15 the code is 1015, the counter becomes 16 and the
			// modulo turns it into 0, so the next local alarm reuses 1000 and replaces the alarm
			// set sixteen calls earlier.
			reqcode = ALARM_REQCODE_LOCAL_BASE + localReqCodeCounter_++;
			localReqCodeCounter_ %= ALARM_LOCAL_COUNT_MAX;
			sound = false;
		} else {
			reqcode = ALARM_REQCODE_GCM;
			sound = true;
		}
		PendingIntent pit = genPendingIntentDelayedNotification(context, reqcode, id, txt, sound);
		AlarmManager am = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
		// Cancelling first drops any alarm already holding an equal PendingIntent before the new
		// time is set.
		am.cancel(pit);
		am.set(AlarmManager.RTC_WAKEUP, time, pit);
	}
	
	public static void cancelAll(Context context) {
		int i;
		for (i = 0; i < ALARM_LOCAL_COUNT_MAX; i++) {
			// PendingIntent matching ignores extras, so null text and false sound still match the
			// alarms set with real values.
			PendingIntent pit = genPendingIntentDelayedNotification(context, i + ALARM_REQCODE_LOCAL_BASE, NOTIFICATION_ID_LOCAL, null, false);
			AlarmManager am = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
			am.cancel(pit);
		}
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the local notification is cleared; the GCM alarm and notification stay.
		manager.cancel(NOTIFICATION_ID_LOCAL);
	}

	private static PendingIntent genPendingIntentDelayedNotification(Context context, int reqcode, int id, String text, boolean sound) {
		Intent it = new Intent(ACTION_DELAYED_NOTIFICATION);
		// Limiting the intent to this package keeps the broadcast within this app's receivers.
		it.setPackage(context.getPackageName());
		it.putExtra(TAG_TEXT, text);
		it.putExtra(TAG_ID, id);
		it.putExtra(TAG_SOUND, sound);
		return PendingIntent.getBroadcast(context, reqcode, it, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
