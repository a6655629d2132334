/*
 * Walks the account jobs through the real screens under Robolectric: registering a shop, logging
 * in with and without remembering, resetting a forgotten password with the mailed code, reaching
 * an authorised shop's agent, changing the password, and the first registration step's checks.
 * Each test starts from the splash screen, and the helpers move between screens by hand. open
 * takes the intent the caller just started and builds that screen, pausing the caller. close hands
 * a finished screen's result back to its caller and resumes it. Server replies arrive
 * asynchronously, so steps after a backend call wait with await or awaitToast.
 */
package com.fennonor.mycardtoon.activity;

import static com.fennonor.mycardtoon.activity.ScreenTestBase.await;
import static com.fennonor.mycardtoon.activity.ScreenTestBase.awaitToast;
import static com.fennonor.mycardtoon.activity.ScreenTestBase.confirmLatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.backend.Backend;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the app's start (no login stored) through the real screens, against a
 * freshly seeded backend stand-in (demo / 123456, invite code 888888).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The backend server is started before each test and stopped after it.
	 */
	private HttpServer server;
	/**
	 * Controller of the Main screen. startApp sets it, and logIn and logOut close screens back
	 * into it, so every test must call startApp first.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void startBackend() throws Exception {
		server = ScreenTestBase.startBackend();
	}

	@After
	public void stopBackend() {
		ScreenManager.getScreenManager().removeAllActivity(); // leaves no screen open for the next test
		server.stop(0);
	}

	@Test
	public void registeredShopLogsIn() throws Exception {
		ActivityController<AccountLoginActivity> login = startApp();
		click(login, R.id.btnReg);
		ActivityController<AccountRegBeginActivity> begin = open(login, AccountRegBeginActivity.class);
		click(begin, R.id.txt_policy);
		// started consumes the policy screen's intent without opening it, so the later open on
		// begin finds the next-step intent at the head of the queue.
		assertEquals(MorePolicyActivity.class.getName(), started(begin).getComponent().getClassName());
		type(begin, R.id.txt_code, "888888");
		type(begin, R.id.txt_adminname, "teahouse");
		type(begin, R.id.txt_psw, "tea1");
		type(begin, R.id.txt_psw2, "tea1");
		((CheckBox) begin.get().findViewById(R.id.checkbox)).setChecked(true);
		click(begin, R.id.btnNext);
		// btnNext waits on the backend, so the test polls with peek, which leaves the intent
		// queued for open to take.
		await(() -> shadowOf(begin.get()).peekNextStartedActivity() != null);

		ActivityController<AccountRegNextActivity> next = open(begin, AccountRegNextActivity.class);
		type(next, R.id.txt_shopname, "Tea House");
		type(next, R.id.txt_tel, "010-7654321");
		type(next, R.id.txt_addr, "Tea Lane 3");
		type(next, R.id.txt_website, "http://tea.example");
		click(next, R.id.btnMap);
		ActivityController<ChooseLoactionActivity> map = open(next, ChooseLoactionActivity.class);
		type(map, R.id.txtLat, "31.2");
		type(map, R.id.txtLon, "121.5");
		// Confirming the map returns 31.2 and 121.5 to the register screen through close, and that
		// latitude reaches the stored shop, as the last assertion checks.
		click(map, R.id.btnRight);
		close(map, next);
		click(next, R.id.btnSave);
		// Saving registers the shop and finishes the screen; the three closes then unwind next,
		// begin and login in that order, carrying the new account back.
		await(() -> next.get().isFinishing());
		close(next, begin);
		close(begin, login);

		// The login screen comes back filled with the account and password just registered.
		assertEquals("teahouse", text(login, R.id.txt_adminname));
		assertEquals("tea1", text(login, R.id.txt_psw));
		logIn(login);
		assertEquals("Tea House", SharePreferenceHelper.GetShop(main.get()).getName());
		assertEquals("31.2", SharePreferenceHelper.GetShop(main.get()).getLatitude());
	}

	@Test
	public void rememberedLoginFillsTheNextStartAndLogoutFromMoreReturnsToLogin() throws Exception {
		ActivityController<AccountLoginActivity> login = startApp();
		logIn(login, "demo", "123456");
		assertEquals(context().getString(R.string.oauth_suc), ShadowToast.getTextOfLatestToast());

		login = logOut();
		login.get().onBackPressed();
		login.get().onBackPressed(); // back twice leaves the app
		// close resumes Main only if Main is not finishing itself.
		close(login, main);
		login = startApp(); // the next start
		// The remembered account and password are filled in on the next start.
		assertEquals("demo", text(login, R.id.txt_adminname));
		assertEquals("123456", text(login, R.id.txt_psw));

		click(login, R.id.btnRemember); // not remembered: the next login screen is empty
		logIn(login);
		login = logOut();
		assertEquals("", text(login, R.id.txt_adminname));
	}

	@Test
	public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
		ActivityController<AccountLoginActivity> login = startApp();
		click(login, R.id.txt_forget_psw);
		ActivityController<AccountForgetPswActivity> forget = open(login, AccountForgetPswActivity.class);
		type(forget, R.id.txt_adminname, "demo");
		click(forget, R.id.btn_next);
		// The mail screen appears only after the backend answers, hence the wait.
		await(() -> shadowOf(forget.get()).peekNextStartedActivity() != null);
		ActivityController<AccountForgetPswNextCommonActivity> mail = open(forget,
				AccountForgetPswNextCommonActivity.class);
		type(mail, R.id.txt_email, "owner@mail.example");
		click(mail, R.id.btn_submit);
		await(() -> shadowOf(mail.get()).peekNextStartedActivity() != null);
		assertEquals(context().getString(R.string.send_verificationcode_success), ShadowToast.getTextOfLatestToast());

		ActivityController<AccountResetPswActivity> reset = open(mail, AccountResetPswActivity.class);
		// A wrong code is tried first; it is refused with a toast, and the screen stays open for
		// the second attempt.
		type(reset, R.id.txt_code, "000000");
		type(reset, R.id.txt_psw, "newpw");
		type(reset, R.id.txt_psw2, "newpw");
		click(reset, R.id.btn_submit);
		awaitToast("验证码错误");
		List<Map<String, Object>> outbox = Backend.table("mail");
		// The valid code is the content of the newest row in the backend's mail table.
		type(reset, R.id.txt_code, (String) outbox.get(outbox.size() - 1).get("content"));
		click(reset, R.id.btn_submit);
		await(() -> reset.get().isFinishing());
		close(reset, mail);
		close(mail, forget);
		close(forget, login);
		assertEquals("demo", text(login, R.id.txt_adminname));
		// After the reset, the login screen holds the new password, which then logs in.
		assertEquals("newpw", text(login, R.id.txt_psw));
		logIn(login);
	}

	@Test
	public void authorisedShopsForgottenPasswordGoesToItsAgent() throws Exception {
		Backend.table("shop").get(0).put("rank", "2"); // the agent authorised the demo shop
		ActivityController<AccountLoginActivity> login = startApp();
		click(login, R.id.txt_forget_psw);
		ActivityController<AccountForgetPswActivity> forget = open(login, AccountForgetPswActivity.class);
		type(forget, R.id.txt_adminname, "demo");
		click(forget, R.id.btn_next);
		await(() -> shadowOf(forget.get()).peekNextStartedActivity() != null);
		ActivityController<AccountForgetPswNextApproveActivity> agent = open(forget,
				AccountForgetPswNextApproveActivity.class);
		// For this shop the forgotten-password step opens the approval screen, which shows the
		// agent's name and phone instead of a mail form.
		assertEquals("agent01", text(agent, R.id.bizname));
		assertEquals("13900000001", text(agent, R.id.mobile));

		click(agent, R.id.mobile);
		// Tapping the number opens a dialog. Its neutral button places the call, and idling the
		// main looper runs that work before the started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = started(agent);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		ActivityController<AccountLoginActivity> login = startApp();
		logIn(login, "demo", "123456");
		click(main, R.id.btnMore);
		ActivityController<MoreActivity> more = open(main, MoreActivity.class);
		click(more, R.id.change_password_layout);
		ActivityController<MoreChangePswActivity> change = open(more, MoreChangePswActivity.class);
		// A wrong old password is refused first, and the screen stays open.
		type(change, R.id.txt_oldpsw, "111111");
		type(change, R.id.txt_newpsw, "654321");
		type(change, R.id.txt_newpsw2, "654321");
		click(change, R.id.btn_submit);
		awaitToast("原密码错误");
		type(change, R.id.txt_oldpsw, "123456");
		click(change, R.id.btn_submit);
		await(() -> change.get().isFinishing());
		assertEquals(context().getString(R.string.alter_password_success), ShadowToast.getTextOfLatestToast());
		close(change, more);

		// More is still open after the change screen closed, so logout goes through it directly.
		login = logOut(more);
		type(login, R.id.txt_psw, "123456");
		click(login, R.id.btnLogin);
		// After the change the old password is refused and only the new one logs in.
		awaitToast("用户名或密码错误");
		logIn(login, "demo", "654321");
	}

	@Test
	public void registerStepOneShowsItsOwnMessagesForMistakes() throws Exception {
		ActivityController<AccountLoginActivity> login = startApp();
		click(login, R.id.btnReg);
		ActivityController<AccountRegBeginActivity> begin = open(login, AccountRegBeginActivity.class);
		// Each mistake stops at its own toast and starts no screen, in this order: empty invite
		// code, then mismatched passwords, then the unticked agreement.
		click(begin, R.id.btnNext);
		assertEquals(context().getString(R.string.input_invitation_code), ShadowToast.getTextOfLatestToast());
		type(begin, R.id.txt_code, "000000");
		type(begin, R.id.txt_adminname, "teahouse");
		type(begin, R.id.txt_psw, "tea1");
		type(begin, R.id.txt_psw2, "tea2");
		click(begin, R.id.btnNext);
		assertEquals(context().getString(R.string.input_nopassword), ShadowToast.getTextOfLatestToast());
		type(begin, R.id.txt_psw2, "tea1");
		click(begin, R.id.btnNext);
		assertEquals(context().getString(R.string.user_agreement), ShadowToast.getTextOfLatestToast());

		((CheckBox) begin.get().findViewById(R.id.checkbox)).setChecked(true);
		click(begin, R.id.btnNext);
		// With all fields valid, the backend refuses invite code 000000, so the toast comes
		// asynchronously and no screen is started.
		String refused = context().getString(R.string.account_reg_send_checkcode_reason_code);
		awaitToast(refused);
		assertNull(started(begin));
	}

	// ---- steps ----

	/** Starts the app as the launcher does, with the intro seen; Main pops up the login screen. */
	private ActivityController<AccountLoginActivity> startApp() {
		ScreenManager.getScreenManager().removeAllActivity(); // a new process has no screens open
		// INTRO set to 1 marks the intro as seen, so the splash screen goes straight to Main.
		SharePreferenceHelper.setIntValue(context(), SharePreferenceHelper.INTRO, 1);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// With no login stored, Main starts the login screen, which is opened next.
		main = open(splash, MainActivity.class);
		return open(main, AccountLoginActivity.class);
	}

	private void logIn(ActivityController<AccountLoginActivity> login, String account, String psw) throws Exception {
		type(login, R.id.txt_adminname, account);
		type(login, R.id.txt_psw, psw);
		logIn(login);
	}

	/** Opens More from Main and logs out there; Main then pops up the login screen again. */
	private ActivityController<AccountLoginActivity> logOut() {
		click(main, R.id.btnMore);
		return logOut(open(main, MoreActivity.class));
	}

	private ActivityController<AccountLoginActivity> logOut(ActivityController<MoreActivity> more) {
		click(more, R.id.login_out_Button);
		// The logout is confirmed in its dialog, and idling runs the work that finishes More.
		confirmLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		close(more, main);
		// With the login cleared, Main starts the login screen again.
		return open(main, AccountLoginActivity.class);
	}

	/** Presses Login and waits until the login screen closes back into Main. */
	private void logIn(ActivityController<AccountLoginActivity> login) throws Exception {
		click(login, R.id.btnLogin);
		await(() -> login.get().isFinishing());
		// The login screen must finish with RESULT_OK, which close then hands to Main.
		assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
		close(login, main);
	}

	/** Opens the screen the caller just started, as Android does: the caller pauses. */
	private <T extends Activity> ActivityController<T> open(ActivityController<?> caller, Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, so each open consumes exactly
		// one started screen. A null intent fails here with a NullPointerException.
		Intent intent = started(caller);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The caller is only paused, not stopped; close resumes it later.
		caller.pause();
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Closes a finished screen and hands its result to the caller, which comes back to the front. */
	private void close(ActivityController<?> screen, ActivityController<?> caller) {
		Activity a = screen.get();
		// Only a finishing screen may be closed; the assertion stops a step whose screen has not
		// really ended.
		assertTrue(a.isFinishing());
		screen.pause();
		shadowOf(caller.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		if (!caller.get().isFinishing())
			caller.resume();
		// The closed screen is stopped and destroyed only after its result has reached the caller.
		screen.stop().destroy();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent started(ActivityController<?> c) {
		// This consumes the intent, and it returns null when nothing was started, which assertNull
		// in the registration-step test relies on.
		return shadowOf(c.get()).getNextStartedActivity();
	}

	private static void click(ActivityController<?> c, int id) {
		// A view id missing from the screen throws a NullPointerException here.
		c.get().findViewById(id).performClick();
	}

	private static void type(ActivityController<?> c, int id, String text) {
		((TextView) c.get().findViewById(id)).setText(text);
	}

	private static String text(ActivityController<?> c, int id) {
		return ((TextView) c.get().findViewById(id)).getText().toString();
	}
}
