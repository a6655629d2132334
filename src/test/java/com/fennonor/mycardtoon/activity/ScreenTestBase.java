package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.BaseService;
import com.fennonor.app.wcf.listener.PostRecordCodeListener;
import com.fennonor.backend.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
		server = startBackend();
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

	/** Starts the backend stand-in, freshly seeded, and points the app at it. */
	public static HttpServer startBackend() throws IOException {
		return pointAt(Backend.start(0, Backend.SEED));
	}

	/** Points the app at the running stand-in. */
	public static HttpServer pointAt(HttpServer server) {
		System.setProperty(BaseService.BACKEND, "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/** Idles the main looper until the condition holds (about thirty seconds at most). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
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

	static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The intent of the screen the activity started last, which must be of the type. */
	static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the activity started last, built from its intent. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Shows tab i of the hub and returns its fragment. */
	static Fragment tab(BaseInputFragmentActivity a, int i) {
		a.tabHost.setCurrentTab(i);
		a.getSupportFragmentManager().executePendingTransactions();
		return a.getSupportFragmentManager().findFragmentByTag(a.tabHost.getCurrentTabTag());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The list inside a pull-to-refresh view. */
	static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Rows below the pull-to-refresh header. */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Row i of a list as the list shows it. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Scrolls a pull-to-refresh list to its last row and lets go, which asks for the next page. */
	static void nextPage(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		((PullToRefreshListView) list.getParent()).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Drags a pull-to-refresh list down from its top and lets go, which asks for a reload. */
	static void pullDown(ListView list) {
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 500, 0));
	}

	/** Waits until a pull-to-refresh list's load has its reply: its "Loading…" label, the last child, is hidden. */
	static void awaitLoaded(ListView list) throws InterruptedException {
		ViewGroup pull = (ViewGroup) list.getParent();
		await(() -> pull.getChildAt(pull.getChildCount() - 1).getVisibility() == View.GONE);
	}

	/** Writes a JPEG of the given size to the file, as the camera or gallery leaves one. */
	static File picture(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Installs the device's gallery, holding the one picture. */
	static void gallery(File picture) {
		Gallery.picture = picture;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** The device's gallery: a pick yields the file of its one picture. */
	public static class Gallery extends ContentProvider {
		static File picture;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
