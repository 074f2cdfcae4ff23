package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;
import hk.com.cyrolia.sk.ShinoMas;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/** Local notifications the engine schedules, and push messages and the push token. */
@RunWith(GameTestRunner.class)
public class NotificationTest {

	private static ScheduledAlarm alarm(AlarmManager am, int id) {
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (shadowOf(a.operation).getRequestCode() == id) {
				return a;
			}
		}
		return null;
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void localNotificationsAreScheduledCancelledAndShownByTheAlarm() throws Exception {
		ActivityController<ShinoMas> c = Game.start();
		ShinoMas a = c.get();
		AlarmManager am = a.getSystemService(AlarmManager.class);
		NotificationManager nm = a.getSystemService(NotificationManager.class);
		long now = System.currentTimeMillis();
		a.setLocalNotificationAfterSeconed(1, 3600, "t1", "m1");
		a.setLocalNotificationAfterDay(2, 2, "t2", "m2");
		a.setLocalNotificationDate(3, "2030-01-02T03:04:05", "t3", "m3");
		a.setLocalNotificationAfterSeconed(4, 60, "t4", "m4");
		a.setLocalNotificationDate(4, "next tuesday", "t4", "m4");

		assertEquals(3600_000, alarm(am, 1).triggerAtTime - now, 3000);
		assertEquals(2 * 86400_000, alarm(am, 2).triggerAtTime - now, 3600_000 + 3000);
		ScheduledAlarm at = alarm(am, 3);
		assertEquals(LocalDateTime.of(2030, 1, 2, 3, 4, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), at.triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, at.type);
		assertNull(alarm(am, 4));
		a.cancelLocalNotification(1);
		assertNull(alarm(am, 1));
		assertNotNull(alarm(am, 2));

		shadowOf(am).fireAlarm(at);
		ShadowLooper.idleMainLooper();
		Notification n = shadowOf(nm).getNotification(3);
		assertEquals("t3/m3", text(n));
		assertEquals("local", n.getChannelId());
		assertNotNull(nm.getNotificationChannel("local"));
		Game.end(c);
	}

	@Test
	public void pushMessagesPostNotificationsAndTheTokenReachesTheEngine() throws Exception {
		ActivityController<ShinoMas> c = Game.start();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = app.getSystemService(NotificationManager.class);

		Intent fcm = new Intent().putExtra("from", "sender").putExtra("gcm.notification.body", "hello");
		Robolectric.buildService(MyFirebaseMessagingService.class, fcm).create().startCommand(0, 1);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("FCM Message/hello", text(n));
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("k", "v")).create().startCommand(0, 2);
		assertEquals(1, shadowOf(nm).size());

		Bundle hub = new Bundle();
		hub.putString("message", "from the hub");
		NotificationsManager.getHandlerClass().getDeclaredConstructor().newInstance().onReceive(app, hub);
		n = shadowOf(nm).getNotification(MyHandler.NOTIFICATION_ID);
		assertTrue(text(n), text(n).endsWith("/from the hub"));
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
		String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		Game.waitFor(() -> {
			ShadowLooper.idleMainLooper();
			return WrapJNI.getDBG().contains("setPushNotificationInfo " + token + " " + token + "\n");
		});
		Game.end(c);
	}
}
