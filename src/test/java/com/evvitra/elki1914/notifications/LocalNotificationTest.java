/*
 * Checks that FirsActivity's local time and energy notifications become RTC wake-up alarms and,
 * once fired, post auto-cancelling notifications that open FirsActivity. Four scheduling calls
 * must leave only two alarms. The time notification posts under id 311 and the energy notification
 * under id 312. A later time call must repost id 311 in place.
 */
package com.evvitra.elki1914.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.os.Looper;

import com.evvitra.elki1914.FirsActivity;
import com.evvitra.elki1914.Host;
import com.evvitra.elki1914.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	@Test
	public void AlarmsPostNotifications() throws Exception
	{
		FirsActivity activity = Host.Start().get();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		long now = ShadowSystem.currentTimeMillis();
		activity.SetLocalTimeNotification(30, "Old", "old");
		activity.SetLocalTimeNotification(60, "Time", "Come back");
		activity.SetLocalEnergyNotification(120, "Energy", "Full");
		activity.SetLocalEnergyNotification(0, "None", "none");
		// The 60 s time call replaces the 30 s one. The zero-delay energy call adds no alarm and
		// leaves the 120 s energy alarm in place, so the count is two.
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			// Delays are in seconds. The time alarm must trigger 60 × 1000 = 60000 ms after now,
			// and the energy alarm 120 × 1000 = 120000 ms after now.
			assertEquals("Time".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title")) ? 60000 : 120000, alarm.getTriggerAtMs() - now);
			alarms.fireAlarm(alarm);
		}
		// Running the main looper delivers the fired alarms' broadcasts, so the notifications are
		// posted before Check reads them.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNotificationManager manager = shadowOf(activity.getSystemService(android.app.NotificationManager.class));
		Check(manager, 311, "Time", "Come back");
		Check(manager, 312, "Energy", "Full");

		activity.SetLocalTimeNotification(10, "Time", "Again");
		// The new 10 s time alarm is the one fired here. Its notification replaces id 311, so the
		// count stays two.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Check(manager, 311, "Time", "Again");
	}

	private static void Check(ShadowNotificationManager manager, int id, String title, String message)
	{
		// Each check expects exactly two posted notifications, one per id.
		assertEquals(2, manager.size());
		Notification n = manager.getNotification(id);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(message, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(FirsActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
