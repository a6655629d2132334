/*
 * Drives the booking hub, its three tabs, the booking and order detail screens and More's order
 * list under Robolectric, and checks both what the screens show and the rows left in the Backend
 * tables. home() builds the home screen and waits for its start-up loads. hub() taps the booking
 * button. tab() digs out a tab's inner ListView. row() fetches a live table record by key. The
 * assertions rely on the seeded data: booking 201 is new and 202 is in the history, order 301 is
 * new and order 302 is confirmed. The tests change those rows in place before and during a run.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.backend.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bookings and orders from the home screen's booking button (BookActivity and its three tabs),
 * and orders from More's order list, against the backend stand-in.
 */
public class BookingJobsTest extends ScreenTestBase {
	/**
	 * Kept as a controller rather than an activity so tests can call pause().resume() on home,
	 * which makes it show fresh badge counts.
	 */
	private ActivityController<MainActivity> home;

	/** Home, once its start-up loads (the switch, the badge counts, the members) are in. */
	private MainActivity home() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup();
		// The member-sync prompt is confirmed first; the wait then needs the switch setting stored
		// in preferences and home's loading indicator gone.
		confirmLatestDialog(); // the first load of the members
		await(() -> SharePreferenceHelper.getSwitch(context) != null && !home.get().isShowingLoading());
		return home.get();
	}

	/** The booking button's hub. */
	private BookActivity hub(MainActivity main) {
		main.findViewById(R.id.btn_book).performClick();
		return opened(main, BookActivity.class);
	}

	/** The intent as a device hands it over: parcelled, so the screen gets copies of its extras. */
	private static Intent parcelled(Intent intent) {
		// Writing and then reading back through a Parcel gives the screen new extras objects, such
		// as a deserialized BookListResp, rather than the test's own instances.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read must start at the beginning; without rewinding, createFromParcel would start
		// reading after the written data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The list of the hub's tab, shown. */
	private static ListView tab(BookActivity hub, int index, int listId) {
		// The tab fragment's layout holds a pull-to-refresh wrapper, and getRefreshableView yields
		// the ListView inside it that carries the rows and the header.
		return ((PullToRefreshListView) tab(hub, index).getView().findViewById(listId)).getRefreshableView();
	}

	/**
	 * The +1 skips the pull-to-refresh header at position 0. Clicking position 1 opens data row 0,
	 * as the "position" extra of 0 in the third test shows.
	 */
	private static TextView text(ListView list, int row, int id) {
		return (TextView) row(list, row + 1).findViewById(id);
	}

	/**
	 * A depth-first walk that adds the root and then every descendant of the given type, in tree
	 * order, into found, and returns found.
	 */
	private static List<View> views(View v, Class<?> type, List<View> found) {
		if (type.isInstance(v))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	private static BadgeView badge(View in) {
		// Takes the first BadgeView under the view; this throws IndexOutOfBoundsException if there
		// is none.
		return (BadgeView) views(in, BadgeView.class, new ArrayList<View>()).get(0);
	}

	/**
	 * Scans the table for the first record whose key column equals id. Calling id.equals() means
	 * records without that key are skipped instead of throwing. The map returned is the live
	 * record, so puts on it change the backend.
	 */
	private static Map<String, Object> row(String table, String key, String id) {
		for (Map<String, Object> r : Backend.table(table))
			if (id.equals(r.get(key)))
				return r;
		throw new AssertionError(table + " " + id);
	}

	@Test
	public void seededNewBookingsAndOrdersRaiseTheBadgesThatTheHubReportsRead() throws Exception {
		MainActivity main = home();
		// The badge is attached beside the button, so the search starts from the button's parent.
		BadgeView homeBadge = badge((View) main.findViewById(R.id.btn_book).getParent());
		// The counts arrive asynchronously, so the test waits for the badge to appear before
		// reading it.
		await(() -> homeBadge.isShown());
		assertEquals("2", homeBadge.getText().toString()); // booking 201 and order 301 are new

		BookActivity first = hub(main);
		BadgeView orderBadge = badge(first.tabHost);
		assertEquals("1", orderBadge.getText().toString());
		assertTrue(orderBadge.isShown());
		// The back press comes only after the hub's own load has finished.
		await(() -> !first.isShowingLoading());
		first.onBackPressed(); // leaving the bookings reports them read; the orders stay unread
		await(first::isFinishing);
		assertEquals("1", row("book", "aid", "201").get("seen_b4"));
		// Cycling pause and resume makes home show the counts again; 2 minus the booking now read
		// gives 1.
		home.pause().resume();
		assertEquals("1", homeBadge.getText().toString());

		BookActivity hub = hub(main);
		BadgeView orders = badge(hub.tabHost);
		assertTrue(orders.isShown());
		// Called for its effect of showing the orders tab (index 2); showing it is what marks
		// order 301 read, so the returned list is not needed.
		tab(hub, 2, R.id.pullToRefreshListView1);
		await(() -> !orders.isShown());
		assertEquals("1", row("order", "id", "301").get("seen_b12"));
		await(() -> !hub.isShowingLoading());
		hub.onBackPressed();
		assertTrue(hub.isFinishing());
		home.pause().resume();
		// With both the booking and the order read, the count is 0 and the badge is hidden.
		assertFalse(homeBadge.isShown());
	}

	@Test
	public void bookingsComeInPagesAndOneOpenedIsShownViewedAndOpensItsMember() throws Exception {
		// The record is changed in place: its status is set to 3 before copying, so the twenty
		// copies are not new, and it is set back to 1 afterwards, so only 201 stays new.
		Map<String, Object> seeded = row("book", "aid", "201");
		seeded.put("status", "3");
		// aid 203 up to 222 exclusive of 223 makes 20 copies.
		for (int aid = 203; aid < 223; aid++) { // twenty more, after the new one
			// Each copy is its own LinkedHashMap, so changing one record does not change the
			// others.
			Map<String, Object> b = new LinkedHashMap<String, Object>(seeded);
			b.put("aid", String.valueOf(aid));
			Backend.table("book").add(b);
		}
		seeded.put("status", "1");
		BookActivity hub = hub(home());
		ListView current = tab(hub, 0, R.id.book_current_list);
		// The first page stops at 20 rows. Together with 201 the current tab holds 21 bookings
		// (202 sits in the history), so the next page adds exactly one.
		await(() -> rows(current) == 20);
		nextPage(current);
		await(() -> rows(current) == 21);
		// Data row 20, the last one, is 201, the booking still marked new.
		assertEquals(Color.RED, text(current, 20, R.id.content).getCurrentTextColor()); // 201, new

		// List position 21 is data row 20 once the header is counted.
		current.performItemClick(null, 21, 0);
		Intent opened = started(hub, BookingDetailsActivity.class);
		BookingDetailsActivity booking = Robolectric.buildActivity(BookingDetailsActivity.class, parcelled(opened)).setup().get();
		assertEquals("201", text(booking, R.id.lbl_book_id));
		assertEquals("lilei(Li Lei)", text(booking, R.id.lbl_name));
		// Opening a booking sets its status to 3 on the server asynchronously, so the test polls.
		await(() -> "3".equals(row("book", "aid", "201").get("status"))); // seen by the shop

		booking.findViewById(R.id.btn_member_detail).performClick();
		MemberSoftcardDetailsActivity card = opened(booking, MemberSoftcardDetailsActivity.class);
		assertEquals("501", card.getIntent().getStringExtra("cid"));
		// Passes if any TextView in the member card's window contains the member's name.
		assertTrue(views(card.getWindow().getDecorView(), TextView.class, new ArrayList<View>()).stream()
				.anyMatch(t -> ((TextView) t).getText().toString().contains("Li Lei")));

		booking.findViewById(R.id.btn_back).performClick();
		returnTo(hub, booking);
		// Once back on the hub, the booking that has now been seen is drawn in black instead of
		// red.
		assertEquals(Color.BLACK, text(current, 20, R.id.content).getCurrentTextColor());
	}

	@Test
	public void aBookingConfirmedWithATimeFromTheSliderMovesToTheHistory() throws Exception {
		BookActivity hub = hub(home());
		ListView current = tab(hub, 0, R.id.book_current_list);
		await(() -> rows(current) == 1);
		current.performItemClick(null, 1, 0);
		Intent opened = started(hub, BookingDetailsActivity.class);
		// The default of true for isHistory makes a missing extra fail the check; position 0 is
		// click position 1 minus the header.
		assertEquals("201", ((BookListResp) opened.getSerializableExtra("book")).getAid());
		assertFalse(opened.getBooleanExtra("isHistory", true));
		assertEquals(0, opened.getIntExtra("position", -1));
		BookingDetailsActivity booking = Robolectric.buildActivity(BookingDetailsActivity.class, parcelled(opened)).setup().get();

		booking.findViewById(R.id.btn_modify).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		List<View> texts = views(slider.getWindow().getDecorView(), TextView.class, new ArrayList<View>());
		// Index 3 is taken from the slider's fixed layout; the last TextView in the tree is its OK
		// button.
		texts.get(3).performClick(); // the next day (row one: day before, day, day after)
		texts.get(texts.size() - 1).performClick(); // OK
		String picked = text(booking, R.id.lbl_date);
		// The picked time is whole minutes, so its seconds field reads ":00".
		assertTrue(picked.endsWith(":00"));

		booking.findViewById(R.id.btn_submit).performClick();
		await(booking::isFinishing);
		assertEquals(context.getString(R.string.determine_reservation_success), ShadowToast.getTextOfLatestToast());
		Map<String, Object> b = row("book", "aid", "201");
		assertEquals("2", b.get("status"));
		// The server stores booktime in epoch seconds, so the time parsed from the label, in
		// milliseconds, is divided by 1000. Both sides use the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(picked).getTime() / 1000,
				Long.parseLong((String) b.get("booktime")));

		returnTo(hub, booking);
		// The confirmed booking leaves the current tab, which was its only row.
		await(() -> rows(current) == 0);
		ListView history = tab(hub, 1, R.id.book_current_list);
		// The history now holds 202 in data row 0 and 201 in data row 1, which is why click
		// position 1 below opens 202.
		await(() -> rows(history) == 2);
		assertTrue(text(history, 1, R.id.book_id).getText().toString().contains("201"));
		history.performItemClick(null, 1, 0);
		Intent old = started(hub, BookingDetailsActivity.class);
		assertEquals("202", ((BookListResp) old.getSerializableExtra("book")).getAid());
		assertTrue(old.getBooleanExtra("isHistory", false));
	}

	@Test
	public void newOrdersFromMoreAreAffirmedOrRefusedAndMoveToTheirStatusTabs() throws Exception {
		// A copy of order 301 under a new id and order number gives two new orders, and the list
		// shows 303 first.
		Map<String, Object> another = new LinkedHashMap<String, Object>(row("order", "id", "301"));
		another.put("id", "303");
		another.put("orderno", "NO303");
		Backend.table("order").add(another);
		// Called only for its start-up effects, such as the member sync and the order badge count
		// checked at the end.
		home();
		// More's order row is hidden ("订单暂时屏蔽"); the screen as More starts it.
		MoreOrderlistActivity list = Robolectric.buildActivity(MoreOrderlistActivity.class).setup().get();
		ListView orders = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		// Two rows: the new orders 303 and 301.
		await(() -> rows(orders) == 2);

		assertEquals("NO303", text(orders, 0, R.id.txt_order_number).getText().toString());
		orders.performItemClick(null, 1, 0);
		MoreOrderDetailsActivity order = opened(list, MoreOrderDetailsActivity.class);
		await(() -> text(order, R.id.txt_order).equals("NO303"));
		order.findViewById(R.id.btn_refuse).performClick(); // a refusal needs its reason
		assertEquals(context.getString(R.string.order_reject_isnull), ShadowToast.getTextOfLatestToast());
		// A refusal without a reason leaves the order's status at "0".
		assertEquals("0", row("order", "id", "303").get("status"));
		((EditText) order.findViewById(R.id.edit_reply_msg)).setText("Sold out");
		order.findViewById(R.id.btn_refuse).performClick();
		// The bottom action bar is hidden once the refusal is stored, which sets the status to
		// "-1".
		await(() -> order.findViewById(R.id.linearLayout_bottom).getVisibility() == View.GONE);
		assertEquals("-1", row("order", "id", "303").get("status"));
		order.findViewById(R.id.btn_back).performClick();
		returnTo(list, order);
		// The refused order leaves the new-orders list, so one row is left.
		assertEquals(1, rows(orders));

		orders.performItemClick(null, 1, 0);
		MoreOrderDetailsActivity order2 = opened(list, MoreOrderDetailsActivity.class);
		await(() -> text(order2, R.id.txt_order).equals("NO301"));
		order2.findViewById(R.id.btn_affirm).performClick();
		// Affirming disables the affirm button and sets the order's status to "1".
		await(() -> !order2.findViewById(R.id.btn_affirm).isClickable());
		assertEquals("1", row("order", "id", "301").get("status"));
		order2.onBackPressed();
		returnTo(list, order2);
		assertEquals(0, rows(orders));

		list.findViewById(R.id.btn_already_verify).performClick();
		await(() -> rows(orders) == 2); // 301 and the seeded 302
		list.findViewById(R.id.btn_already_complete).performClick();
		// The completed tab shows the refused order 303.
		await(() -> rows(orders) == 1);
		assertEquals("NO303", text(orders, 0, R.id.txt_order_number).getText().toString());

		// A static counter that home set from the two new orders; the list screen resets it when
		// it is left.
		assertEquals(2, CheckMsgService.ORDER_BADGE_COUNT); // home counted both new orders
		list.findViewById(R.id.btn_back).performClick(); // leaving reports the orders read
		await(list::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(0, CheckMsgService.ORDER_BADGE_COUNT);
	}

	@Test
	public void aConfirmedOrderIsCompletedThroughAPaymentFromTheHubsOrderTab() throws Exception {
		BookActivity hub = hub(home());
		ListView orders = tab(hub, 2, R.id.pullToRefreshListView1);
		// The new-orders tab holds only 301.
		await(() -> rows(orders) == 1);
		hub.findViewById(R.id.btn_already_verify).performClick();
		// Switching to the verified filter reloads the list, so the wait also checks the row's
		// order number.
		await(() -> rows(orders) == 1 && text(orders, 0, R.id.txt_order_number).getText().toString().equals("NO302"));
		orders.performItemClick(null, 1, 0);
		MoreOrderDetailsActivity order = opened(hub, MoreOrderDetailsActivity.class);
		assertEquals("302", order.getIntent().getStringExtra("id"));
		// The total "20" shows once the order details have loaded.
		await(() -> text(order, R.id.txt_tatol).equals("20"));

		order.findViewById(R.id.btn_complete).performClick();
		ReceiptNewActivity receipt = opened(order, ReceiptNewActivity.class);
		// The payment screen is opened for the order's member (cid 502) with the order total
		// filled in as the amount.
		assertEquals("502", receipt.getIntent().getStringExtra("ordercid"));
		assertEquals("20", text(receipt, R.id.et_amount));
		receipt.findViewById(R.id.btn_submit).performClick();
		await(receipt::isFinishing);
		returnTo(order, receipt);
		await(() -> order.findViewById(R.id.linearLayout_bottom).getVisibility() == View.GONE);
		Map<String, Object> paid = row("order", "id", "302");
		assertEquals("2", paid.get("status"));
		// The last trans record is the payment just made; the order is linked to it by tid.
		Map<String, Object> trade = Backend.table("trans").get(Backend.table("trans").size() - 1);
		assertEquals(trade.get("tid"), paid.get("tid"));

		order.findViewById(R.id.btn_back).performClick();
		returnTo(hub, order);
		// The paid order, now status 2, leaves the verified tab.
		assertEquals(0, rows(orders));
		hub.findViewById(R.id.btn_already_complete).performClick();
		await(() -> rows(orders) == 1);
		assertEquals("NO302", text(orders, 0, R.id.txt_order_number).getText().toString());
	}
}
