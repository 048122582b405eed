package jp.co.evmeto.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import jp.co.evmeto.appcore.proxy.JavaUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications: scheduleNotification sets an alarm; AlarmReceiver posts when it fires. */
public class NotificationTest extends AppTest {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void alarmPostsTheNotificationAndCancelAllRemovesIt() throws Exception {
		JavaUtil.scheduleNotification(2000000000.25, "Asia/Tokyo", "Come back");
		Launch.idle();
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(2000000000250L, alarm.triggerAtTime);

		alarm.operation.send();
		Launch.idle();
		Notification n = notifications().getNotification(AlarmReceiver.NOTIFICATION_ID_LOCAL);
		assertEquals(activity.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(Utils.getRunIntent(activity).getComponent(), open.getComponent());
		assertEquals("jp.co.evmeto.maoujou4.MainActivity", open.getComponent().getClassName());

		JavaUtil.scheduleNotification(2000000100, "Asia/Tokyo", "Again");
		JavaUtil.cancelAllNotifications();
		Launch.idle();
		assertEquals(0, notifications().size());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	/** Local alarms take sixteen request codes in turn: a seventeenth replaces the oldest. */
	@Test
	public void sixteenLocalAlarmsArePendingAtMostAndAllAreCancelled() throws Exception {
		for (int i = 0; i < 17; i++) {
			JavaUtil.scheduleNotification(2000000000 + i, "UTC", "n" + i);
		}
		Launch.idle();
		assertEquals(16, alarms().getScheduledAlarms().size());
		JavaUtil.cancelAllNotifications();
		Launch.idle();
		assertEquals(0, alarms().getScheduledAlarms().size());
	}
}
