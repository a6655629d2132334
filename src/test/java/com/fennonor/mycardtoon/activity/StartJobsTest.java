/*
 * Drives the app's start as a user meets it, under Robolectric: the splash screen, the first-run
 * intro, the main screen and the login it asks for, then what Main loads once logged in. Each test
 * starts a freshly seeded backend and clears activities that ScreenManager still tracks from
 * earlier tests. Afterwards the server is stopped. The helpers chain together: openLogin takes
 * Main's start-for-result request, login fills it in and submits it, and loggedInMain waits for
 * RESULT_OK and hands that result back to Main, which starts Main's loads. No login happens before
 * a test, unlike in ScreenTestBase.
 */
package com.fennonor.mycardtoon.activity;

import static com.fennonor.mycardtoon.activity.ScreenTestBase.await;
import static com.fennonor.mycardtoon.activity.ScreenTestBase.awaitToast;
import static com.fennonor.mycardtoon.activity.ScreenTestBase.confirmLatestDialog;
import static com.fennonor.mycardtoon.activity.ScreenTestBase.latestDialog;
import static com.fennonor.mycardtoon.activity.ScreenTestBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.backend.Backend;
import com.sun.net.httpserver.HttpServer;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The start as a user meets it: launcher, first-run intro, the main screen, the login it asks for,
 * and Main's own loads against the backend stand-in (fresh and empty-handed for each test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void startBackend() throws Exception {
		// Seeds a new backend and sets the system property that points the app at its port.
		server = ScreenTestBase.startBackend();
		ScreenManager.getScreenManager().removeAllActivity(); // screens left by earlier tests
	}

	@After
	public void stopBackend() {
		// Stops the server with no grace delay so the next test can start its own.
		server.stop(0);
	}

	/** The screen that the activity started last. */
	private static Intent next(Activity from, Class<?> expected) {
		// Takes the next entry from the activity's record of screens started for a result and
		// checks its target class. Each call consumes one entry.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The login screen that Main without a stored login opens (request 1). */
	private static AccountLoginActivity openLogin(MainActivity main) {
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AccountLoginActivity.class.getName(), request.intent.getComponent().getClassName());
		// Main asks for the login with request code 1; the result handed back later has to match
		// it.
		assertEquals(1, request.requestCode);
		// The login screen is built from Main's own intent, so any extras Main put on it reach the
		// screen.
		return Robolectric.buildActivity(AccountLoginActivity.class, request.intent).setup().get();
	}

	private static AccountLoginActivity login(MainActivity main, String account, String psw) {
		AccountLoginActivity login = openLogin(main);
		((EditText) login.findViewById(R.id.txt_adminname)).setText(account);
		((EditText) login.findViewById(R.id.txt_psw)).setText(psw);
		// The login request runs asynchronously; callers wait on the screen themselves.
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Logs the demo shop in through Main's login screen and hands the result back to Main. */
	private static MainActivity loggedInMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccountLoginActivity login = login(main, "demo", "123456");
		await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Robolectric does not deliver the result by itself, so it is passed to Main by hand, with
		// no data intent.
		shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
		return main;
	}

	@Test
	public void firstRunShowsTheIntroThenMainAsksForLoginAndLaterRunsGoStraightToMain() {
		// The splash screen finishes as soon as it has started the next screen.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		// On a first run the splash screen leads to the intro.
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next(splash, IntroActivity.class)).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		View skip = intro.findViewById(R.id.btn_skip);
		// Skip is hidden on the first of the four pages and appears once the pager moves past it.
		assertEquals(View.INVISIBLE, skip.getVisibility());
		pager.setCurrentItem(1); // a swipe: the circle indicator passes the page change on
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertTrue(intro.isFinishing());
		// The intro leads to Main. With no stored login, Main then starts the login screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(intro, MainActivity.class)).setup().get();
		next(main, AccountLoginActivity.class);

		// A second splash in the same test goes straight to Main, because the intro has already
		// been seen.
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(again, MainActivity.class);
	}

	@Test
	public void aRegisteredAccountLogsInAndMainShowsItsShopCardAndMembers() throws Exception {
		final MainActivity main = loggedInMain();
		// The shop's details arrive from the backend asynchronously, so the test waits for the
		// name.
		await(() -> text(main, R.id.txt_bizname).equals("Demo Cafe"));
		assertEquals("demo", text(main, R.id.txt_account));
		// The QR code is checked without waiting, right after the login result reached Main.
		assertNotNull(((ImageView) main.findViewById(R.id.iv_qrcode)).getDrawable());
		final ImageView card = (ImageView) main.findViewById(R.id.iv_cardbg);
		// The card background loads separately and later, so it needs its own wait.
		await(() -> card.getDrawable() != null);
		// The first load of members asks first; confirmed, the shop's two members are stored locally.
		await(() -> latestDialog() != null && latestDialog().isShowing());
		confirmLatestDialog();
		// Confirming the prompt stores the shop's two seeded members in the local table.
		await(() -> new MemberBLL(context).getMemberCount() == 2);
	}

	@Test
	public void aLaterStartRechecksTheAccountSyncsMemberChangesAndOffersANewVersion() throws Exception {
		loggedInMain();
		// The first member load asks before syncing; confirming stores the two members.
		confirmLatestDialog();
		await(() -> new MemberBLL(context).getMemberCount() == 2);
		// Li Lei's balance changes elsewhere, and version 2 of the app comes out.
		for (Map<String, Object> m : Backend.table("member"))
			if (m.get("cid").equals("501")) {
				m.put("amounts", "80");
				// A modified time of now, in seconds, marks the member as changed since the last
				// sync.
				m.put("modifiedtime", String.valueOf(System.currentTimeMillis() / 1000));
			}
		// An app version row "2" is what makes the later start offer an update.
		Backend.table("appver").add(Map.<String, Object>of("ver", "2", "file", "MyCardtoon2.apk"));

		// A new Main with the login stored by loggedInMain: no login screen is used.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The changed balance reaches the local table with no user action.
		await(() -> "80".equals(new MemberBLL(context).getSoftMemberDetail("501").getAmounts()));
		assertEquals("Demo Cafe", text(main, R.id.txt_bizname));
		await(() -> latestDialog() != null && latestDialog().isShowing());
		assertEquals(context.getString(R.string.update_version_found),
				((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
		// An accepted stored login means Main does not ask for a login again.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void aLaterStartWithARefusedAccountAsksForLoginAgain() throws Exception {
		loggedInMain();
		// Changing the stored password in the backend's admin row makes the saved login fail.
		Backend.table("admin").get(0).put("psw", "654321"); // changed on another device

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Main reports the refused account with a toast and then opens the login screen.
		awaitToast(context.getString(R.string.account_abnormal));
		next(main, AccountLoginActivity.class);
	}

	@Test
	public void theLoginScreenRefusesAWrongPasswordAndAnEmptyAccount() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final AccountLoginActivity login = login(main, "demo", "wrong");
		// The backend's wrong-password message is shown as a toast, and the screen stays open.
		awaitToast("用户名或密码错误");
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.txt_adminname)).setText("");
		// An empty account is refused before any request: the toast is asserted right after the
		// click, with no wait.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(context.getString(R.string.input_account), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void backTwiceOnTheLoginScreenEndsTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccountLoginActivity login = openLogin(main);
		// The first back press only warns; the screen stays open.
		login.onBackPressed();
		assertFalse(login.isFinishing());
		login.onBackPressed();
		// The second back press finishes the login screen.
		assertTrue(login.isFinishing());
		// Handing its result to Main makes Main finish too, which ends the app.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theHomeButtonsOpenTheirScreens() throws Exception {
		// The shop has its extension and bill pages: Extend shows, and both open as web pages.
		Backend.table("acl").get(0).put("extendurl", "http://127.0.0.1/extend");
		// With both pages set on the shop, Main shows the extension button.
		Backend.table("acl").get(0).put("billurl", "http://127.0.0.1/bill");
		MainActivity main = loggedInMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_extend).getVisibility());
		// Three parallel arrays: index i pairs a button with the screen it must open and the
		// "website" extra that screen gets (null where none).
		int[] buttons = { R.id.btn_scan, R.id.btn_transaction, R.id.btn_member, R.id.btn_market, R.id.btn_book,
				R.id.btnMore, R.id.iv_cardbg, R.id.btn_statistics, R.id.btn_extend };
		Class<?>[] screens = { CaptureActivity.class, ReceiptNewActivity.class, AddNewMemberActivity.class,
				PromotionThePlatformActivity.class, BookActivity.class, MoreActivity.class, MoreDesignCardActivity.class,
				MorePolicyActivity.class, MorePolicyActivity.class };
		// Statistics opens the bill page and Extend opens the extension page, both in
		// MorePolicyActivity.
		String[] pages = { null, null, null, null, null, null, null, "http://127.0.0.1/bill", "http://127.0.0.1/extend" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent intent = next(main, screens[i]);
			assertEquals(pages[i], intent.getStringExtra("website"));
			// Each opened screen must build from its intent and stay open.
			assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get().isFinishing());
		}
	}
}
