/*
 * Exercises how push messages reach the app's screens. Each test starts what it needs, runs the
 * pending PushService starts, pushes a message or notification through PushServer, and runs the
 * service again to deliver it. The checks cover four cases: the push registration id reaching the
 * backend's "device" table, a message that posts a notification and starts AccountLoginActivity
 * for a result, a message that raises the booking badge, and a tapped notification starting
 * MainActivity. ScreenManager's activity list is reached through a static accessor and outlives
 * single tests, so it is emptied before each one.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushServer;
import cn.jpush.android.service.PushService;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.backend.Backend;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Push messages from the push server stand-in: the device side (PushService, PushReceiver) hands
 * them to the app's JPushReciever, which tells the screens.
 */
public class PushJobsTest extends ScreenTestBase {
	/**
	 * Robolectric's shadow of this manager records posted notifications, which the tests look up
	 * by tag and id or by count.
	 */
	private final NotificationManager notifications = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void noScreensLeft() {
		ScreenManager.getScreenManager().removeAllActivity(); // screens left by earlier tests
	}

	/** Runs the PushService starts asked for so far (a resumed screen's, the server's messages). */
	private void runPushService() {
		// Drains every queued service start rather than just one, so starts queued while a
		// PushService runs are handled in the same call; starts for other services are discarded.
		for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (PushService.class.getName().equals(start.getComponent().getClassName()))
				Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		}
		// Idling the main looper runs whatever the service posted to the main thread, so receivers
		// and screens have acted before the caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theRegistrationIdReachesMainWhichRegistersTheDeviceWithTheBackend() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity's setup queues the PushService start, so the service only runs here, after
		// setup.
		runPushService();
		String regId = JPushInterface.getRegistrationID(context);
		assertFalse(regId.isEmpty());
		// The device row is checked through await rather than asserted once, as registration with
		// the backend need not be finished yet.
		await(() -> Backend.table("device").stream().anyMatch(d -> regId.equals(d.get("pushtoken"))));
	}

	@Test
	public void aForceLogoutCommandPostsANotificationAndMainAsksForLoginAgain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		runPushService();

		PushServer.sendMessage(context, "logged in elsewhere", "b6");
		// The first runPushService handled MainActivity's own start; this one delivers the
		// message.
		runPushService();
		// getNotification looks up by tag and id, so the notification must be posted with the
		// message text as its tag and id 1.
		Notification shown = shadowOf(notifications).getNotification("logged in elsewhere", 1);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertFalse(SharePreferenceHelper.IsLogin(context));
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AccountLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login screen must be started for a result with request code 1, not with a plain
		// start.
		assertEquals(1, login.requestCode);
	}

	@Test
	public void aBookingCommandWithItsParameterMakesMainRecountTheBookingBadge() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		confirmLatestDialog(); // the first load of the members
		// The badge is taken as the second child of btn_book's parent, so this depends on that
		// layout order.
		BadgeView badge = (BadgeView) ((ViewGroup) main.findViewById(R.id.btn_book).getParent()).getChildAt(1);
		await(() -> "2".equals(badge.getText().toString())); // booking 201 and order 301 are new
		// Copying an existing booking row and changing only aid gives the backend one more
		// booking, whose id 203 matches the pushed parameter.
		Map<String, Object> booking = new HashMap<String, Object>(Backend.table("book").get(0));
		booking.put("aid", "203");
		Backend.table("book").add(booking);

		PushServer.sendMessage(context, "a new booking", "B4|203");
		runPushService();
		// The count going from 2 to 3 shows that the push made MainActivity recount bookings,
		// including the added row.
		await(() -> "3".equals(badge.getText().toString()));
	}

	@Test
	public void anOpenedNotificationBringsMainUp() throws Exception {
		// No activity is set up first, so showing and opening this notification must work without
		// a running screen.
		PushServer.sendNotification(context, "Demo Cafe", "A new booking");
		runPushService();
		assertEquals(1, shadowOf(notifications).size());
		// Sending the notification's PendingIntent acts like a tap; the idle that follows lets the
		// app handle it before the started activity is read.
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}
}
