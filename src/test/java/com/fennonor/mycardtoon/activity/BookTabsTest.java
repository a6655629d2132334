package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** BookActivity's tabs: BookCurrentFragment, BookHistoryFragment and OrderListFragment. */
public class BookTabsTest extends ScreenTestBase {

	private BookActivity start() throws Exception {
		// MainActivity stores the switch; "production" 1 shows the order tab.
		SharePreferenceHelper.saveSwitch(context, new JSONObject("{\"production\":\"1\"}"));
		return Robolectric.buildActivity(BookActivity.class).setup().get();
	}

	/** The list of the given tab once it holds rows (row 0 is the pull header). */
	private ListView loadedList(BookActivity activity, int tab, int listId) throws Exception {
		activity.tabHost.setCurrentTab(tab);
		activity.getSupportFragmentManager().executePendingTransactions();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
				activity.tabHost.getCurrentTabTag());
		final ListView list = ((PullToRefreshListView) fragment.getView().findViewById(listId)).getRefreshableView();
		await(() -> list.getCount() > 1);
		return list;
	}

	@Test
	public void currentAndHistoryRowsOpenTheBookingDetails() throws Exception {
		BookActivity activity = start();
		ListView current = loadedList(activity, 0, R.id.book_current_list);
		current.performItemClick(null, 1, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookingDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("201", ((BookListResp) details.getSerializableExtra("book")).getAid());
		assertFalse(details.getBooleanExtra("isHistory", true));
		assertEquals(0, details.getIntExtra("position", -1));

		ListView history = loadedList(activity, 1, R.id.book_current_list);
		history.performItemClick(null, 1, 0);
		details = shadowOf(activity).getNextStartedActivity();
		assertEquals("202", ((BookListResp) details.getSerializableExtra("book")).getAid());
		assertTrue(details.getBooleanExtra("isHistory", false));
	}

	@Test
	public void anOrderHandledInItsDetailsLeavesTheNewOrders() throws Exception {
		BookActivity activity = start();
		loadedList(activity, 0, R.id.book_current_list);
		ListView orders = loadedList(activity, 2, R.id.pullToRefreshListView1);
		assertEquals(2, orders.getCount()); // header + the seeded new order
		orders.performItemClick(null, 1, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("301", details.getStringExtra("id"));
		Intent status = new Intent();
		status.putExtra("status", 1);
		shadowOf(activity).receiveResult(details, Activity.RESULT_FIRST_USER, status);
		assertEquals(1, orders.getCount());
	}
}
