package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.BaseService;
import com.fennonor.app.wcf.listener.PostRecordCodeListener;
import com.fennonor.backend.Backend;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Screens against the backend stand-in (stubs/), freshly seeded for each test, with the demo shop
 * logged in through AccountService as the login screen does. Replies arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	protected final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void loginDemoShop() throws Exception {
		server = Backend.start(0, "stubs/com/fennonor/backend/seed.json");
		System.setProperty(BaseService.BACKEND, "http://127.0.0.1:" + server.getAddress().getPort());
		logIn();
	}

	/** Logs the demo shop in (again), storing what the stand-in holds for it now. */
	protected void logIn() throws Exception {
		final boolean[] done = new boolean[1];
		new AccountService(context).Login("demo", "123456", new PostRecordCodeListener() {
			public void onFinish(String s) {
				done[0] = true;
			}

			public void onFailed(String code, String message) {
				fail(message);
			}
		});
		await(() -> done[0]);
	}

	@After
	public void stopBackend() {
		server.stop(0);
	}

	/** Idles the main looper until the condition holds (about thirty seconds at most). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Presses OK on the dialog shown last. */
	static void confirmLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
