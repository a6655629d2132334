/*
 * Runs the cashier flows from home under Robolectric: payments with coupons, scanned codes,
 * recharges, issuing coupons, and QR payment requests. The results are checked on screen, in the
 * local member store (MemberBLL) and in the Backend tables. home() confirms the sync prompt and
 * waits for both seeded members to be stored locally. addCoupon() and issue() call the services
 * directly to set up coupons, each waiting on its callback through a one-element array. scan()
 * types a code into the capture screen and hands the result back to home, whose scan handling
 * decides the next screen.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.entity.PushCouponResp;
import com.fennonor.app.entity.SMSMessageResp;
import com.fennonor.app.entity.TransResp;
import com.fennonor.app.views.ui.QRDialog;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.PushCouponService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.backend.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cashier jobs from the home screen: payment, scan, recharge, issuing coupons. */
public class CashierJobsTest extends ScreenTestBase {
	/** The home screen after login, with the members loaded as its sync prompt offers. */
	private MainActivity home() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The sync prompt is a dialog that appears asynchronously, so the test waits for it before
		// confirming.
		await(() -> latestDialog() != null);
		confirmLatestDialog();
		// The sync is done once both seeded members are in the local store.
		await(() -> new MemberBLL(context).getMemberCount() == 2);
		return main;
	}

	/** The Receipt screen from the home button, with the member found by card number. */
	private ReceiptNewActivity receiptFor(MainActivity main, String cardnum) {
		main.findViewById(R.id.btn_transaction).performClick();
		ReceiptNewActivity receipt = opened(main, ReceiptNewActivity.class);
		type(receipt, R.id.et_member, cardnum);
		receipt.findViewById(R.id.btn_find_member).performClick();
		return receipt;
	}

	/** The shop's coupon worth the amount, made as the promotion screen makes one; returns its id. */
	private String addCoupon(String title, String amount) throws Exception {
		// A one-element array, so the anonymous listeners can store the result; await polls it
		// until it is set.
		final String[] id = new String[1];
		// Creates the coupon and, once that succeeds, re-reads the list and takes its last entry's
		// id, which works when the newest coupon is listed last. Any failure fails the test.
		new DiscountCouponService(context).addDiscountCoupon(title, "2024-01-01", "2099-12-31", "20", "", "", "0",
				amount, "", new PostRecordResponseListener() {
					public void onFinish(String s) {
						new DiscountCouponService(context).getDiscountCouponList("0", "0", "20",
								new GetListListener<DiscountCouponListResp>() {
									public void onFinish(List<DiscountCouponListResp> data, String a, String b) {
										id[0] = data.get(data.size() - 1).getBiz_coupon_id();
									}

									public void onFailed(String message) {
										fail(message);
									}
								});
					}

					public void onFailed(String message) {
						fail(message);
					}
				});
		await(() -> id[0] != null);
		return id[0];
	}

	/**
	 * Gives the member with this card number the stated count (nums) of one coupon, and waits
	 * until the service reports the push finished.
	 */
	private void issue(int cardnum, String couponId, String nums) throws Exception {
		PushCouponResp push = new PushCouponResp();
		push.setCouponID(couponId);
		push.setNums(nums);
		List<PushCouponResp> list = new ArrayList<PushCouponResp>();
		list.add(push);
		final boolean[] done = new boolean[1];
		new PushCouponService(context).pushCouponMultiTo(cardnum, list, new GetTwoRecordListener<SMSMessageResp>() {
			public void onFinish(SMSMessageResp sms, String message) {
				done[0] = true;
			}

			public void onFailed(String message) {
				fail(message);
			}
		});
		await(() -> done[0]);
	}

	@Test
	public void receiptTakesAPaymentWithTheMembersCouponsThatShowsInRecordsAndStatistics() throws Exception {
		MainActivity main = home();
		// Issues two coupons worth 3 each to card 10000101.
		issue(10000101, addCoupon("Cake", "3"), "2");

		ReceiptNewActivity receipt = receiptFor(main, "10000101");
		type(receipt, R.id.et_amount, "50");
		receipt.findViewById(R.id.btn_coupon).performClick();
		ReceiptCouponActivity choose = opened(receipt, ReceiptCouponActivity.class);
		ListView coupons = (ListView) choose.findViewById(R.id.coupon_List);
		// One row for each of the two issued coupons; tapping both selects both.
		await(() -> coupons.getCount() == 2);
		row(coupons, 0).findViewById(R.id.coupon_item).performClick();
		row(coupons, 1).findViewById(R.id.coupon_item).performClick();
		choose.findViewById(R.id.btn_confirm).performClick();
		returnTo(receipt, choose);
		// Li Lei has no discount: 50 less two coupons of 3, paid from his balance of 100.
		assertTrue(text(receipt, R.id.tv_need_pay).endsWith("44"));
		receipt.findViewById(R.id.btn_submit).performClick();
		await(receipt::isFinishing);
		// The balance drops from 100 by the 44 paid, to 56.
		assertEquals("56", new MemberBLL(context).getSoftMemberDetail("501").getAmounts());
		// A used coupon's code, scanned at the next payment, is refused at once.
		main.findViewById(R.id.btn_scan).performClick();
		// The link names member 501 and the serial of a coupon just used, which is read from the
		// usercoupon table.
		scan(main, "http://www.cardshop.example/?B=1&C=501&SN=" + Backend.table("usercoupon").get(0).get("sn"));
		opened(main, ReceiptNewActivity.class);
		awaitToast("优惠券不可用");

		// The member's records, as his details screen opens them.
		Intent records = new Intent(context, MemberDetailsTransactionActivity.class);
		records.putExtra("cid", "501");
		MemberDetailsTransactionActivity list = Robolectric.buildActivity(MemberDetailsTransactionActivity.class,
				records).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.member_details_record_mylist))
				.getRefreshableView();
		// The payment is read at position 1, the row after the list's header.
		await(() -> rows.getCount() == 2);
		assertEquals("50", ((TransResp) rows.getItemAtPosition(1)).getAmount());

		main.findViewById(R.id.btn_statistics).performClick();
		TradeStatisticsActivity statistics = opened(main, TradeStatisticsActivity.class);
		Fragment summary = tab(statistics, 0);
		TextView receivable = (TextView) summary.getView().findViewById(R.id.amount_receivable_txt1);
		await(() -> receivable.getText().toString().equals("44"));
		// Receivable is the 44 actually paid; the privilege is the 2 × 3 the coupons took off.
		assertEquals("6", text(summary.getView(), R.id.privilege_txt1)); // what the coupons saved
	}

	@Test
	public void scanOfAMemberCardOpensThePaymentForThatMember() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btn_scan).performClick();
		// A link with only a member's cid, here 502, opens the payment screen for that member.
		scan(main, "http://www.cardshop.example/?C=502");
		ReceiptNewActivity receipt = opened(main, ReceiptNewActivity.class);
		assertTrue(text(receipt, R.id.tv_member).contains("Han Meimei"));
	}

	@Test
	public void scanOfACouponLinkChecksTheCouponIn() throws Exception {
		MainActivity main = home();
		issue(10000101, addCoupon("Tea", "2"), "1");
		// The member's coupon serial, as his app shows it in its code.
		Map<String, Object> serial = Backend.table("usercoupon").get(0);

		main.findViewById(R.id.btn_scan).performClick();
		// TYPE=2 makes the scan a check-in: a dialog titled with the coupon's title is shown, and
		// confirming it runs the check-in.
		scan(main, "http://www.cardshop.example/?B=1&C=501&SN=" + serial.get("sn") + "&TYPE=2");
		await(() -> "Tea".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
		confirmLatestDialog();
		awaitToast("已检票成功！");
		// serial is the live table record, so it shows the check-in having set is_valid to "0".
		assertEquals("0", serial.get("is_valid"));
		main.findViewById(R.id.btn_scan).performClick();
		scan(main, "http://www.cardshop.example/?B=1&C=501&SN=" + serial.get("sn") + "&TYPE=2");
		awaitToast("优惠券不可用"); // checked in already
	}

	@Test
	public void scanOfOtherTextShowsTheText() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btn_scan).performClick();
		// Text that is not a shop link opens QrResultActivity, which shows it unchanged.
		scan(main, "WIFI:S:Demo Cafe;;");
		QrResultActivity result = opened(main, QrResultActivity.class);
		assertEquals("WIFI:S:Demo Cafe;;", text(result, R.id.txt_result));
	}

	@Test
	public void cashierRechargesTheMemberFromThePayment() throws Exception {
		ReceiptNewActivity receipt = receiptFor(home(), "10000102");
		receipt.findViewById(R.id.btn_recharge).performClick();
		ReceiptRechargeActivity recharge = opened(receipt, ReceiptRechargeActivity.class);
		recharge.findViewById(R.id.btn_submit).performClick();
		// Submitting with no amount only shows a toast.
		assertEquals(recharge.getString(R.string.input_money), ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.member_details_edit_recharge_amount, "80");
		recharge.findViewById(R.id.btn_submit).performClick();
		// The member's balance shows 80 once the recharge is stored.
		await(() -> text(recharge, R.id.txt_amounts).equals("80"));
		recharge.findViewById(R.id.setting_contact_btnBack).performClick();
		returnTo(receipt, recharge);
		// After the return, the member line on the payment screen shows the new balance.
		assertTrue(text(receipt, R.id.tv_member).contains("80"));
	}

	@Test
	public void cashierIssuesACouponToTheMember() throws Exception {
		MainActivity main = home();
		addCoupon("Cookie", "1");
		ReceiptNewActivity receipt = receiptFor(main, "10000102");
		receipt.findViewById(R.id.btn_push_coupon).performClick();
		ReceiptPushCouponActivity push = opened(receipt, ReceiptPushCouponActivity.class);
		ListView coupons = (ListView) push.findViewById(R.id.listview);
		await(() -> coupons.getCount() == 1);
		row(coupons, 0).findViewById(R.id.btn_add).performClick();
		push.findViewById(R.id.btn_push_coupon).performClick();
		await(push::isFinishing);
		returnTo(receipt, push);
		Button coupon = (Button) receipt.findViewById(R.id.btn_coupon);
		// The coupon button's label ends with the member's coupon count in brackets, which becomes
		// 1 after the push.
		await(() -> coupon.getText().toString().endsWith("(1)"));
	}

	@Test
	public void couponsAreIssuedToTheMembersASearchFinds() throws Exception {
		addCoupon("Muffin", "2");
		// As MemberAdvancedSearchActivity starts a new search.
		MemberNewConstructionSearchActivity search = Robolectric.buildActivity(
				MemberNewConstructionSearchActivity.class).setup().get();
		ListView templates = (ListView) search.findViewById(R.id.search_template_list);
		await(() -> templates.getCount() > 0);
		// Nothing ticked: every member.
		search.findViewById(R.id.search_run).performClick();
		View issue = search.findViewById(R.id.search_push_coupon);
		await(() -> issue.getVisibility() == View.VISIBLE);
		issue.performClick();
		BatchPushCouponActivity batch = opened(search, BatchPushCouponActivity.class);
		// The search result's card numbers are passed on as one comma-joined string.
		assertEquals("10000101,10000102", batch.getIntent().getStringExtra("cardnums"));
		ListView coupons = (ListView) batch.findViewById(R.id.listview);
		await(() -> coupons.getCount() == 1);
		row(coupons, 0).findViewById(R.id.btn_add).performClick();
		// Two members times one coupon of count 1 makes 2 coupons in total, as the reminder
		// states.
		assertEquals("您将向2位会员发放1种优惠券，共2张", text(batch, R.id.tv_remind));
		batch.findViewById(R.id.btn_push_coupon).performClick();
		await(batch::isFinishing);
		returnTo(search, batch);
		assertEquals(search.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
		List<String> holders = new ArrayList<String>();
		for (Map<String, Object> serial : Backend.table("usercoupon"))
			holders.add((String) serial.get("cardnum"));
		// Each member got one serial, recorded in the same order as the card numbers.
		assertEquals(Arrays.asList("10000101", "10000102"), holders);
	}

	@Test
	public void paymentScreenTellsOfAnUnknownCardAndAMissingAmount() throws Exception {
		ReceiptNewActivity receipt = receiptFor(home(), "99999999");
		// An unknown card only brings a toast, and no member is set.
		awaitToast(receipt.getString(R.string.member_nodetail));
		receipt.findViewById(R.id.btn_submit).performClick();
		assertEquals(receipt.getString(R.string.input_number_consumption), ShadowToast.getTextOfLatestToast());
	}

	/** The scanner reads the text and returns it to the home screen. */
	private void scan(MainActivity main, String code) {
		Activity scanner = opened(main, CaptureActivity.class);
		// The capture screen's content holds a form whose first child is the text field and whose
		// second child is the button that returns the text.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(code);
		form.getChildAt(1).performClick();
		returnTo(main, scanner);
	}

	@Test
	public void aMemberNotSyncedYetIsFoundOnTheServer() throws Exception {
		// No member sync has run: the local store is empty.
		ReceiptNewActivity receipt = Robolectric.buildActivity(ReceiptNewActivity.class).setup().get();
		type(receipt, R.id.et_member, "10000101");
		receipt.findViewById(R.id.btn_find_member).performClick();
		await(() -> text(receipt, R.id.tv_member).startsWith("Li Lei"));
		// The member found on the server is then stored locally under its card number with cid
		// 501; + "" turns the cid into a String.
		assertEquals("501", new MemberBLL(context).getMemberCardDetail("10000101").getCid() + "");
	}

	@Test
	public void guestPaysByScanningTheRequestsQrCode() throws Exception {
		ReceiptNewActivity receipt = Robolectric.buildActivity(ReceiptNewActivity.class).setup().get();
		// Asking for a QR code with no amount only shows a toast.
		receipt.findViewById(R.id.btn_qr).performClick();
		assertEquals(receipt.getString(R.string.input_number_consumption), ShadowToast.getTextOfLatestToast());
		type(receipt, R.id.et_amount, "25");
		receipt.findViewById(R.id.btn_qr).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof QRDialog);
		ImageView code = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qrimg);
		assertTrue(code.getDrawable() != null);
		// The code holds the request's number; the request asks for the amount due.
		Map<String, Object> request = Backend.table("request").get(0);
		// The dialog's image carries the request's TransactionNo as its content description; + ""
		// turns the stored value into a String.
		assertEquals(request.get("TransactionNo") + "", code.getContentDescription());
		assertEquals("25", request.get("amount"));
	}
}
