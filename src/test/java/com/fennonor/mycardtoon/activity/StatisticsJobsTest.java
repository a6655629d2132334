/*
 * Checks the statistics screen's tabs and the screens they open. Each test first records payments,
 * recharges and coupons through the app's own services against the backend that is seeded fresh
 * for it. pay, rechargeLiLei and couponForLiLei each make a service call and idle the main looper
 * until a one-slot array holds the reply. The listener factories post, list and one fill that
 * slot, and they fail the test on an error. openStatistics starts the home screen, presses its
 * statistics button and builds the screen that button started; tab then shows one page, whose view
 * the tests read and click. Dates are compared as day(offset, format) strings taken from the
 * current time.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennonor.app.constant.Constant;
import com.fennonor.app.entity.AccBookDiscountDetailsResp;
import com.fennonor.app.entity.AclResp;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.entity.ReceiptCouponResp;
import com.fennonor.app.entity.SMSCardMemberResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.TransResp;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.ReceiCouponService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.backend.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The statistics jobs, from the home screen's statistics button on, against the stand-in. */
public class StatisticsJobsTest extends ScreenTestBase {

	// ---- what the cashier recorded before ----

	/** A cash payment by the member of cid ("0": a guest), with a memo and a coupon serial number. */
	private void pay(String cid, String amount, String memo, String sn) throws Exception {
		// Only slot 0 is used, and await treats a non-null slot as the reply.
		final Object[] got = new Object[1];
		// Besides cid, the memo and sn, only the amount varies, passed in three places. Every
		// other argument is fixed, so payments differ only in who pays, how much, the memo and the
		// coupon serial.
		new TransactionService(context).submitTransactionV3("1", cid, "-1", memo, amount, amount, "0", amount, "0",
				"100", "0", "0", "0", "0", sn, 0, "", new GetOneRecordCodeListenr<SMSCardMemberResp>() {
					public void onFinish(SMSCardMemberResp data) {
						got[0] = data;
					}

					public void onFailed(String reason, String result) {
						fail(reason);
					}
				});
		await(() -> got[0] != null);
	}

	private void rechargeLiLei(String amount) throws Exception {
		final Object[] got = new Object[1];
		// Recharges member 501, Li Lei in these tests, with the given amount.
		new TransactionService(context).addMoneyToMember("501", "1", amount, "", "", one(got));
		await(() -> got[0] != null);
	}

	/** A new coupon "Free cake", one serial number of it issued to Li Lei; returns that number. */
	private String couponForLiLei() throws Exception {
		final Object[] got = new Object[1];
		DiscountCouponService coupons = new DiscountCouponService(context);
		// The coupon is valid from today's date to 2099-12-31.
		coupons.addDiscountCoupon("Free cake", day(0, "yyyy-MM-dd"), "2099-12-31", "5", "One cake", "", "0", "5", "30",
				post(got));
		await(() -> got[0] != null);
		// The slot is cleared between calls so each await waits for its own reply, not the
		// previous one.
		got[0] = null;
		coupons.getDiscountCouponList("", "0", "20", this.<DiscountCouponListResp>list(got));
		await(() -> got[0] != null);
		// The first coupon on the first page of 20 is taken as the one just added.
		String id = ((List<DiscountCouponListResp>) got[0]).get(0).getBiz_coupon_id();
		got[0] = null;
		// Sends that coupon to member 10000101. The receipt list for that same number then yields
		// the serial issued.
		coupons.sendDiscountCoupon(id, "1", "10000101", post(got));
		await(() -> got[0] != null);
		got[0] = null;
		new ReceiCouponService(context).getReceiptCouponList("10000101", this.<ReceiptCouponResp>list(got));
		await(() -> got[0] != null);
		// This serial is what pay is given so that the payment uses the coupon.
		return ((List<ReceiptCouponResp>) got[0]).get(0).getSninfo().getSn();
	}

	private static PostRecordResponseListener post(final Object[] got) {
		return new PostRecordResponseListener() {
			public void onFinish(String id) {
				// The concatenation stores the string "null" when id is null, so even a null id
				// ends the wait.
				got[0] = "" + id;
			}

			public void onFailed(String message) {
				fail(message);
			}
		};
	}

	private <T> GetListListener<T> list(final Object[] got) {
		return new GetListListener<T>() {
			// Only the rows are kept; lastID and lastTime, the paging values, are ignored.
			public void onFinish(List<T> data, String lastID, String lastTime) {
				got[0] = data;
			}

			public void onFailed(String message) {
				fail(message);
			}
		};
	}

	private static <T> GetOneRecordListener<T> one(final Object[] got) {
		return new GetOneRecordListener<T>() {
			public void onFinish(T data) {
				got[0] = data;
			}

			public void onFailed(String message) {
				fail(message);
			}
		};
	}

	// ---- the screens ----

	/** The day offset from today in the given format. */
	private static String day(int offset, String format) {
		// Offsets are whole days of 86,400,000 ms; for example, -1 with MM/dd gives yesterday's
		// month and day. The long literal keeps the product from overflowing int, and the
		// formatting uses the default locale and time zone.
		return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** The statistics screen as the home screen's statistics button opens it (no bill page). */
	private TradeStatisticsActivity openStatistics() {
		// The screen returned is the one MainActivity started last, and opened asserts its type.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_statistics).performClick();
		return opened(main, TradeStatisticsActivity.class);
	}

	/**
	 * Does the same as list() in the base class but takes any root view, so fragment views and
	 * window decor views work too.
	 */
	private static ListView rows(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** Types into a search box and presses the keyboard's search key. */
	private static void search(View root, String words) {
		TextView box = (TextView) root.findViewById(R.id.search);
		box.setText(words);
		// Calls the editor action directly, as the keyboard's search key would, so the box's
		// action listener runs the search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void statisticsButtonOpensTheBillPageThatTheAclNames() throws Exception {
		// A shop whose ACL names a bill page gets that page under the statistics title.
		AclResp acl = SharePreferenceHelper.GetAcl(context);
		// The ACL is changed in the stored preferences before MainActivity is built, so the
		// changed ACL is the one the home screen finds.
		acl.setBillurl("http://bill.cardapp.example/shop/1");
		SharePreferenceHelper.saveAcl(context, acl);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Here the button pressed is rel_statistics. The screen started is the web page screen,
		// which has the statistics title and loads the ACL's URL.
		main.findViewById(R.id.rel_statistics).performClick();
		MorePolicyActivity web = opened(main, MorePolicyActivity.class);
		assertEquals(web.getString(R.string.homt_trade_statistic), text(web.getWindow().getDecorView(), R.id.txtTitle));
		assertEquals("http://bill.cardapp.example/shop/1",
				shadowOf((WebView) web.findViewById(R.id.policy_webview)).getLastLoadedUrl());
	}

	@Test
	public void daySummaryComparesTodayWithAnotherDayAndOpensTheDiscountDetails() throws Exception {
		// Li Lei's 30 with his coupon and a guest's 20 give today 2 bills, 50 receivable, 50 spent
		// and 1 of 1 coupons. Yesterday, the second day, has none.
		pay("501", "30", "", couponForLiLei());
		pay("0", "20", "", "");
		TradeStatisticsActivity activity = openStatistics();
		final View summary = tab(activity, 0).getView();
		final String bills = activity.getString(R.string.bill);
		// A bill count is the number followed by the bill string; both days' labels are awaited
		// together.
		await(() -> text(summary, R.id.number_transaction1).equals("2" + bills)
				&& text(summary, R.id.number_transaction2).equals("0" + bills));
		assertEquals("50", text(summary, R.id.amount_receivable_txt1));
		assertEquals("50", text(summary, R.id.expense_amount_txt1));
		assertEquals("1/1" + activity.getString(R.string.coupon_total), text(summary, R.id.number_coupon1));
		assertEquals(day(-1, "MM/dd"), text(summary, R.id.tv_time2));

		// Today locked, the other day steps forward to today too.
		summary.findViewById(R.id.iv_time1).performClick();
		// With the first day locked by iv_time1, the down button moves the second day from
		// yesterday to today, so both columns show today's 2 bills.
		summary.findViewById(R.id.img_btn_down).performClick();
		await(() -> text(summary, R.id.number_transaction2).equals("2" + bills));
		assertEquals(day(0, "MM/dd"), text(summary, R.id.tv_time1));
		assertEquals(day(0, "MM/dd"), text(summary, R.id.tv_time2));
		// and then is chosen in the calendar.
		summary.findViewById(R.id.lin_calendar).performClick();
		// The calendar sets the second day only. Choosing two days back and confirming reloads
		// that column to 0 bills and leaves today's 2 in the first.
		DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar before = Calendar.getInstance();
		before.add(Calendar.DAY_OF_MONTH, -2);
		calendar.updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
		calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(summary, R.id.number_transaction2).equals("0" + bills));
		assertEquals(day(-2, "MM/dd"), text(summary, R.id.tv_time2));
		assertEquals("2" + bills, text(summary, R.id.number_transaction1));

		// The coupon count opens the coupons used, searched by word and by days.
		summary.findViewById(R.id.number_coupon1).performClick();
		// The coupon detail screen is started by the statistics activity, not by the fragment's
		// view, so it is looked up from activity.
		AccountBookDiscountDetailsActivity details = opened(activity, AccountBookDiscountDetailsActivity.class);
		final View screen = details.getWindow().getDecorView();
		final ListView used = rows(screen, R.id.listview);
		await(() -> used.getCount() == 2); // the header row and Li Lei's cake
		AccBookDiscountDetailsResp row = (AccBookDiscountDetailsResp) used.getItemAtPosition(1);
		assertEquals("Free cake", row.getTitle());
		assertEquals("Li Lei", row.getMembername());
		// A word matching no title leaves only the header row.
		search(screen, "Tea");
		await(() -> used.getCount() == 1);
		// A range in parentheses after the word, yyyyMMdd-yyyyMMdd from yesterday to today,
		// includes today's use; a single day, yesterday, excludes it.
		search(screen, "cake (" + day(-1, "yyyyMMdd") + "-" + day(0, "yyyyMMdd") + ")");
		await(() -> used.getCount() == 2);
		search(screen, "cake (" + day(-1, "yyyyMMdd") + ")");
		await(() -> used.getCount() == 1);
	}

	@Test
	public void transactionsShowByTypeByKeywordAndByAdvancedSearch() throws Exception {
		// Two payments and one recharge of 50 make a header plus 3 rows, with totals of 50 spent
		// (30 + 20) and 50 recharged.
		pay("501", "30", "latte", "");
		rechargeLiLei("50");
		pay("0", "20", "tea", "");
		TradeStatisticsActivity activity = openStatistics();
		final View list = tab(activity, 1).getView();
		final ListView rows = rows(list, R.id.pullToRefreshListView1);
		await(() -> rows.getCount() == 4);
		assertEquals(activity.getString(R.string.member_details_expense) + "50", text(list, R.id.amount_receivable_txt));
		assertEquals(activity.getString(R.string.member_details_recharge) + "50", text(list, R.id.recharge_txt));

		// Tapping a total filters by type: spending shows the header plus the 2 payments, recharge
		// shows the header plus 1, and all-records brings back all three.
		list.findViewById(R.id.amount_receivable_txt).performClick();
		await(() -> rows.getCount() == 3);
		list.findViewById(R.id.recharge_txt).performClick();
		await(() -> rows.getCount() == 2);
		list.findViewById(R.id.btn_all_record).performClick();
		await(() -> rows.getCount() == 4);

		((TextView) list.findViewById(R.id.search)).setText("latte");
		list.findViewById(R.id.common_search).performClick();
		await(() -> rows.getCount() == 2);
		assertEquals("latte", ((TransResp) rows.getItemAtPosition(1)).getTmemo());

		// A new bill's notice (push B3) ends the search and shows every bill again.
		pay("0", "8", "", "");
		// The ACTION_B3 local broadcast clears the search, and the reload picks up the 8 just
		// paid: the header plus four rows.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Constant.ACTION_B3));
		await(() -> rows.getCount() == 5);

		// Advanced search: Li Lei's recharges of today.
		list.findViewById(R.id.advanced_search).performClick();
		TransactionAdvancedSearchActivity form = opened(activity, TransactionAdvancedSearchActivity.class);
		((RadioGroup) form.findViewById(R.id.rg_type)).check(R.id.rb_recharge);
		((EditText) form.findViewById(R.id.et_target)).setText("Li Lei");
		// Submitting finishes the form with its criteria as the result. After returnTo hands them
		// to the statistics activity, the list shows Li Lei's one recharge (maintype 1) and the
		// recharge total is selected.
		form.findViewById(R.id.btn_search).performClick();
		returnTo(activity, form);
		await(() -> rows.getCount() == 2 && "1".equals(((TransResp) rows.getItemAtPosition(1)).getMaintype()));
		assertTrue(list.findViewById(R.id.recharge_txt).isSelected());
	}

	@Test
	@Config(qualifiers = "de") // a comma for the decimal point
	public void aCancelledPaymentLeavesTheReceivableTotal() throws Exception {
		// Under the de locale, the remaining total is still expected as 30.5, with a point.
		pay("501", "30.5", "latte", "");
		pay("0", "20", "tea", "");
		TradeStatisticsActivity activity = openStatistics();
		final View list = tab(activity, 1).getView();
		final ListView rows = rows(list, R.id.pullToRefreshListView1);
		await(() -> rows.getCount() == 3);

		rows.performItemClick(null, 1, 0); // the newest: the guest's 20
		TransactionDetailActivity detail = opened(activity, TransactionDetailActivity.class);
		assertEquals("20", text(detail.getWindow().getDecorView(), R.id.member_details_expense));
		detail.findViewById(R.id.btn_transaction_cancel).performClick();
		latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(detail::isFinishing);
		// Result code 1 and the clicked row's index, 0 for the first record below the header, come
		// back to the list, which then marks that row.
		assertEquals(1, shadowOf(detail).getResultCode());
		assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("position", -1)); // the row clicked
		returnTo(activity, detail);
		// The cancelled payment's status becomes 100, and the receivable total drops from 50.5 to
		// Li Lei's 30.5.
		assertEquals("100", ((TransResp) rows.getItemAtPosition(1)).getTstatus());
		assertEquals(activity.getString(R.string.member_details_expense) + "30.5",
				text(list, R.id.amount_receivable_txt));
	}

	@Test
	public void backWhileTodayLoadsDropsItsListAndAPullLoadsItAgain() throws Exception {
		pay("0", "20", "tea", "");
		TradeStatisticsActivity activity = openStatistics();
		// Tab 4 holds today's summary and list. Back is pressed while both loads are pending.
		View today = tab(activity, 4).getView();
		activity.onBackPressed(); // while it loads
		// Back during the loads does not close the screen.
		assertFalse(activity.isFinishing());
		await(() -> text(today, R.id.tv_today_summary).length() > 0); // the summary still comes
		final ListView rows = rows(today, R.id.today_list);
		// Only the header row remains: the list's reply that came after back was dropped. A pull
		// then asks again and gets the one payment.
		assertEquals(1, rows.getCount()); // the list's reply was dropped
		pullDown(rows);
		await(() -> rows.getCount() == 2);
	}

	@Test
	public void aRowOfAnotherMainTypeOpensNoDetail() throws Exception {
		pay("0", "20", "tea", "");
		// Setting maintype to 3 on the stored row gives the list a row of a type that opens no
		// detail, so clicking it starts nothing.
		Backend.table("trans").get(0).put("maintype", "3");
		TradeStatisticsActivity activity = openStatistics();
		final ListView rows = rows(tab(activity, 1).getView(), R.id.pullToRefreshListView1);
		await(() -> rows.getCount() == 2);
		rows.performItemClick(null, 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void billIsMailedOnlyForAPaidShopOverTheChosenDaysOrTheSearch() throws Exception {
		pay("501", "30", "latte", "");
		TradeStatisticsActivity activity = openStatistics();
		final View list = tab(activity, 1).getView();
		final ListView rows = rows(list, R.id.pullToRefreshListView1);
		await(() -> rows.getCount() == 2);

		// The demo shop has not paid: the payment notice, no bill.
		list.findViewById(R.id.btnPrint).performClick();
		// The dialog's message is shop_info_nocharge; no days dialog is shown.
		assertEquals(activity.getString(R.string.shop_info_nocharge), shadowOf(latestDialog()).getMessage());

		// Once it has (rank 2), the bill of the last days typed goes to the shop's mail.
		Shop shop = SharePreferenceHelper.GetShop(context);
		shop.setRank("2");
		SharePreferenceHelper.saveShop(context, shop);
		list.findViewById(R.id.btnPrint).performClick();
		// The days dialog starts at 7. Typing 3 and confirming sends the mail, and the dialog then
		// closes.
		Dialog days = ShadowDialog.getLatestDialog();
		EditText input = (EditText) days.findViewById(R.id.dialog_input_days);
		assertEquals("7", input.getText().toString());
		input.setText("3");
		days.findViewById(R.id.dialog_button_ok).performClick();
		awaitToast(activity.getString(R.string.send_success_email));
		assertFalse(days.isShowing());
		// The mail count is noted so the check below can show that the reloads send no further
		// mail.
		int mails = Backend.table("mail").size();
		list.findViewById(R.id.recharge_txt).performClick(); // reloads after the bill mail nothing
		// The recharge filter finds no recharges, so only the header shows.
		await(() -> rows.getCount() == 1);
		list.findViewById(R.id.btn_all_record).performClick();
		await(() -> rows.getCount() == 2);
		assertEquals(mails, Backend.table("mail").size());

		// While searching, the bill covers the search: no days asked.
		ShadowToast.reset();
		((TextView) list.findViewById(R.id.search)).setText("latte");
		list.findViewById(R.id.common_search).performClick();
		// The print click follows the search without a wait. The dialog hides its days field
		// because the bill follows the search.
		list.findViewById(R.id.btnPrint).performClick();
		Dialog searched = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, searched.findViewById(R.id.dialog_input_days).getVisibility());
		searched.findViewById(R.id.dialog_button_ok).performClick();
		awaitToast(activity.getString(R.string.send_success_email));

		// A reload after the bill of a dated search keeps the search's dates.
		((TextView) list.findViewById(R.id.search)).setText("latte (20200101-20200102)");
		list.findViewById(R.id.common_search).performClick();
		// The 2020 range has no records, so only the header row shows.
		await(() -> rows.getCount() == 1);
		// Resetting the toasts keeps the earlier success toast from satisfying the wait below.
		ShadowToast.reset();
		list.findViewById(R.id.btnPrint).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		awaitToast(activity.getString(R.string.send_success_email));
		pullDown(rows);
		// The count of 1 already holds before the pull's reply, so awaitLoaded waits for the reply
		// itself before the count is checked.
		awaitLoaded(rows);
		assertEquals(1, rows.getCount());
	}
}
