package com.fennonor.mycardtoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.mycardtoon.activity.AccountLoginActivity;
import com.fennonor.mycardtoon.activity.IntroActivity;
import com.fennonor.mycardtoon.activity.R;
import com.fennonor.mycardtoon.activity.ScreenTestBase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): runs the app in its host, Robolectric, against the backend stand-in
 * (stubs/com/fennonor/backend), started on 127.0.0.1 with the app pointed at it. Robolectric
 * creates the Application; this host launches the manifest's launcher, opens each activity and
 * starts each service the app asks for, and hands results back to the screen that asked, as
 * Android does. It plays the user only where the start waits for one: on the first-run intro it
 * turns a page and presses Skip; given -Daccount and -Dpassword it types them into the login screen
 * and presses its button. It prints the texts of the screen reached and writes a PNG of it (-Dpng, default
 * target/start.png). Not a test: the normal suite leaves it out; run it with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

	/** An open screen, the screen that started it and its request code (-1: no result asked). */
	private static final class Screen {
		ActivityController<? extends Activity> controller;
		Screen caller;
		Intent intent;
		/**
		 * -1 means the caller asked for no result; close only hands back results when this is 0 or
		 * more.
		 */
		int request;
		/**
		 * Set once stop has run, so close and restart do not repeat lifecycle steps.
		 */
		boolean stopped;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> screens = new ArrayList<Screen>();
	/**
	 * One controller per service class: a later start reuses it and only delivers another start
	 * command, as Android does for a running service.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Increases with every start; the first start gets 1.
	 */
	private int startId;

	@Test
	public void run() throws Exception {
		// Started before the launcher screen opens, so the app's first requests find it.
		HttpServer server = ScreenTestBase.startBackend();
		try {
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
			settle();
			Activity top = top();
			if (top instanceof IntroActivity) { // the user turns a page, which shows Skip, and presses it
				((ViewPager) top.findViewById(R.id.viewpager)).setCurrentItem(1);
				top.findViewById(R.id.btn_skip).performClick();
				settle();
				top = top();
			}
			// Types credentials only when -Daccount is given and the login screen is on top.
			if (System.getProperty("account") != null && top instanceof AccountLoginActivity) {
				((EditText) top.findViewById(R.id.txt_adminname)).setText(System.getProperty("account"));
				((EditText) top.findViewById(R.id.txt_psw)).setText(System.getProperty("password", ""));
				top.findViewById(R.id.btnLogin).performClick();
				settle();
			}
			report();
		} finally {
			server.stop(0);
		}
	}

	private Activity top() {
		// The last screen in the list is the one in front.
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
	}

	/** Lets the app run until nothing new happens for about three seconds. */
	private void settle() throws Exception {
		// 300 quiet rounds of 10 ms make about three seconds; any step taken resets the count.
		for (int quiet = 0; quiet < 300;) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep lets background threads post their replies to the main looper.
			Thread.sleep(10);
			quiet = step() ? 0 : quiet + 1;
		}
	}

	/** Does one thing the host owes the app, if any is due. */
	private boolean step() throws Exception {
		Activity top = top();
		// Only the front screen's start requests are served; reading one consumes it.
		IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
		if (next != null) {
			open(next.intent, screens.get(screens.size() - 1), next.requestCode);
			return true;
		}
		// One close per step; the list changes in close, so the loop returns at once.
		for (Screen s : screens) {
			if (s.controller.get().isFinishing()) {
				close(s);
				return true;
			}
		}
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			String name = service.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
			}
			// Every start request goes through, including those for a service that is already
			// created.
			services.get(name).withIntent(service).startCommand(0, ++startId);
			return true;
		}
		return false;
	}

	private void open(Intent intent, Screen caller, int request) throws Exception {
		// An intent that names no class opens nothing; it is only logged.
		if (intent.getComponent() == null) {
			System.out.println("(no screen of this app handles " + intent + ")");
			return;
		}
		if (caller != null) {
			// Android's order: the caller pauses, the new screen is created and resumed, and only
			// then does the caller stop.
			caller.controller.pause();
		}
		Screen s = new Screen();
		s.intent = intent;
		s.caller = caller;
		s.request = request;
		screens.add(s);
		s.controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		if (caller != null) {
			caller.controller.stop();
			caller.stopped = true;
		}
	}

	/** A finished screen goes; its result reaches the caller, which comes back if it is on top. */
	private void close(Screen s) {
		// Decided before removal, because top() changes once the screen leaves the list.
		boolean wasTop = s.controller.get() == top();
		screens.remove(s);
		// A stopped screen is already paused.
		if (!s.stopped) {
			s.controller.pause();
		}
		// The result reaches the caller only if it asked for one and is still open.
		if (s.request >= 0 && screens.contains(s.caller)) {
			shadowOf(s.caller.controller.get()).receiveResult(s.intent,
					shadowOf(s.controller.get()).getResultCode(), shadowOf(s.controller.get()).getResultIntent());
		}
		// Only closing the front screen brings back the one behind it; closing a screen lower down
		// leaves the front alone.
		if (wasTop && !screens.isEmpty()) {
			Screen back = screens.get(screens.size() - 1);
			if (back.stopped) {
				// A stopped screen restarts before it resumes, as on Android.
				back.controller.restart();
				back.stopped = false;
			}
			back.controller.resume();
		}
		// Stopped after the screen behind is back in front, matching Android's order.
		if (!s.stopped) {
			s.controller.stop();
		}
		s.controller.destroy();
	}

	private void report() throws Exception {
		Activity top = top();
		if (top == null) {
			System.out.println("The app has ended.");
			return;
		}
		System.out.println("Screen: " + top.getClass().getSimpleName());
		View decor = top.getWindow().getDecorView();
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("Dialog:");
				View d = dialog.getWindow().getDecorView();
				printTexts(d);
				// Half-transparent black dims the screen under each open dialog.
				canvas.drawColor(Color.argb(128, 0, 0, 0));
				canvas.save();
				// Each dialog is drawn centred on the screen.
				canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
				d.draw(canvas);
				canvas.restore();
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		File png = new File(System.getProperty("png", "target/start.png"));
		// The absolute form gives a bare file name a parent directory to create.
		png.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Hidden views and everything under them are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getTransformationMethod() instanceof PasswordTransformationMethod) {
				// Password fields print one asterisk per character, never the text.
				System.out.println("  " + text.getText().toString().replaceAll(".", "*"));
			} else if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
