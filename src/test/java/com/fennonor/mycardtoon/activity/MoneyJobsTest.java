/*
 * Drives a member's recharge, points spending and record screens through Robolectric against the
 * backend that ScreenTestBase starts and seeds for each test. Each test opens a member screen with
 * member() or cardMember() and then clicks through the screens it starts. open and next build each
 * screen from the last intent its caller started. back finishes a screen and hands its result to
 * the caller, and the caller's display is checked after that. Service replies and list loads
 * arrive on the main looper, so every wait goes through await, which idles that looper until its
 * condition holds.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.db.SyncHelper;
import com.fennonor.app.entity.AddCardMemberResp;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.entity.SMSCardMemberResp;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.entity.TempMemberRequest;
import com.fennonor.app.entity.TransResp;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.SettingPaymentService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A member's money and points jobs, each started from the member's screen. */
public class MoneyJobsTest extends ScreenTestBase {

	/** The seeded app member Li Lei (cid 501, balance 100, 50 points), synced and opened. */
	private MemberSoftcardDetailsActivity member() throws Exception {
		// The synced member is not in the local store at once, so the await below polls the store
		// by cid; opening the screen before that row exists would give it nothing to show for cid
		// 501.
		new SyncHelper(context).beginSync(false);
		await(() -> new MemberBLL(context).getSoftMemberDetail("501") != null);
		Intent intent = new Intent(context, MemberSoftcardDetailsActivity.class);
		intent.putExtra("cid", "501");
		// setup() takes the screen through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(MemberSoftcardDetailsActivity.class, intent).setup().get();
	}

	/** A card-only member (balance 100, 50 points) added as the add-member screen does, synced and opened. */
	private MemberHardcardDetailsActivity cardMember() throws Exception {
		// The fields are set as strings. The balance of 100 and the 50 points are what the
		// recharge test later adds 30 and 5 to, giving the 130 and 55 it checks.
		final TempMemberRequest card = new TempMemberRequest();
		card.setMemberName("Zhao Min");
		card.setMobile("13900001111");
		card.setDiscount("100");
		card.setAmount("100");
		card.setPoints("50");
		card.setTag("-1");
		// The reply carries the new card, whose tcid keys both the local lookup below and the
		// screen's intent.
		final String tcid = this.<AddCardMemberResp>reply(l -> new MemberService(context).addTempMember(card, "0", "", l))
				.getCard().getTcid();
		this.<String>reply(l -> new SettingPaymentService(context).getPrivacyPwd(l)); // as MainActivity does on start
		new SyncHelper(context).beginSync(false);
		// Polls the local store by tcid until the sync has written the card member.
		await(() -> new MemberBLL(context).getHardMemberDetail(tcid) != null);
		Intent intent = new Intent(context, MemberHardcardDetailsActivity.class);
		intent.putExtra("tcid", tcid);
		return Robolectric.buildActivity(MemberHardcardDetailsActivity.class, intent).setup().get();
	}

	/** Makes a service call and waits for its reply. */
	@SuppressWarnings("unchecked")
	private <T> T reply(Consumer<GetOneRecordListener<T>> call) throws Exception {
		// Slot 0 holds the reply and slot 1 a done flag. Without the flag, a null reply would look
		// the same as no reply yet. The array lets the anonymous listener write to this method's
		// locals.
		final Object[] got = new Object[2];
		call.accept(new GetOneRecordListener<T>() {
			public void onFinish(T data) {
				got[0] = data;
				got[1] = true;
			}

			public void onFailed(String reason) {
				// A failed call fails the test with the service's own reason.
				fail(reason);
			}
		});
		await(() -> got[1] != null);
		// The cast is only as right as the caller's type argument, e.g. AddCardMemberResp for
		// addTempMember.
		return (T) got[0];
	}

	/** Presses a button on the caller and opens the screen it starts. */
	private static <T extends Activity> T open(Activity from, int button) throws Exception {
		// The click only records the started intent with Robolectric; next() builds the screen
		// from it.
		from.findViewById(button).performClick();
		return next(from);
	}

	/**
	 * Builds the screen the caller started last from that intent, loading its class by the
	 * component name so callers need not name the type. getNextStartedActivity removes the intent
	 * it returns, so a second call sees the following start.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next)
				.setup().get();
	}

	/** Leaves the screen (with back unless it closed itself) and hands its result to the caller. */
	private static void back(Activity screen, Activity caller) {
		// A screen that finished itself after a submit or a cancel gets no second back press.
		// returnTo asserts the screen is finishing either way.
		if (!screen.isFinishing())
			screen.onBackPressed();
		returnTo(caller, screen);
	}

	/** Confirms the cancel dialog of a record screen and waits until it closes. */
	private static void cancelRecord(Activity detail) throws Exception {
		detail.findViewById(R.id.btn_transaction_cancel).performClick();
		// The cancel dialog is confirmed with its neutral button, not the positive one that
		// confirmLatestDialog presses.
		latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Waits for the cancel's reply, after which the record screen finishes itself.
		await(detail::isFinishing);
	}

	/** Drags the list down (1) or up (-1) as far as it goes. */
	private static void scroll(ListView list, int direction) {
		// Takes thirty half-height steps and idles the looper after each so the list lays out its
		// new rows. Thirty steps are expected to reach either end of the lists used here.
		for (int i = 0; i < 30; i++) {
			list.scrollListBy(direction * list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Text color of the content view of a row the adapter builds afresh. The position counts the
	 * header row, so 1 is the first record.
	 */
	private int rowColor(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.content)).getCurrentTextColor();
	}

	@Test
	public void rechargeMoneyThenPointsShowsOnTheMemberScreen() throws Exception {
		// Recharges money and then points on one recharge screen. The money submit keeps the
		// screen open and updates its total; the points submit finishes the screen.
		MemberHardcardDetailsActivity member = cardMember();
		final MemberDetailsRechargeActivity recharge = open(member, R.id.details_member_hardcard_btn_recharge);
		type(recharge, R.id.member_details_edit_recharge_amount, "30");
		recharge.findViewById(R.id.btn_submit).performClick();
		// Adding 30 to the balance of 100 gives 130.
		await(() -> text(recharge, R.id.txt_amounts).equals("130"));
		assertEquals(context.getString(R.string.recharge_success), ShadowToast.getTextOfLatestToast());

		// Switches the screen from money to points, so the same amount field now takes points.
		recharge.findViewById(R.id.member_details_setting_recharge_point).performClick();
		type(recharge, R.id.member_details_edit_recharge_amount, "5");
		recharge.findViewById(R.id.btn_submit).performClick();
		await(recharge::isFinishing);
		// The member screen is checked only after its result is handed back. The stored member is
		// checked too: 50 + 5 = 55 points.
		back(recharge, member);

		assertEquals("130", text(member, R.id.details_member_details_balance_edit));
		assertEquals("55", text(member, R.id.details_member_details_credits_edit));
		SyncMember stored = new MemberBLL(context).getHardMemberDetail(member.getIntent().getStringExtra("tcid"));
		assertEquals("130", stored.getAmounts());
		assertEquals("55", stored.getPoints());
	}

	@Test
	public void spendingPointsSavesTheMemosWordsAsSuggestions() throws Exception {
		// Li Lei spends 20 of his 50 points, leaving 30, with a memo holding one @ word and one #
		// word.
		MemberSoftcardDetailsActivity member = member();
		final MemberDetailsExpenseActivity spend = open(member, R.id.softcard_expense);
		type(spend, R.id.member_details_edit_expense_amount, "20");
		type(spend, R.id.member_details_edit_more, "@Han #latte");
		spend.findViewById(R.id.member_details_expense_submit).performClick();
		await(spend::isFinishing);
		assertEquals(context.getString(R.string.integral_trading_success), ShadowToast.getTextOfLatestToast());
		back(spend, member);
		assertEquals(context.getString(R.string.softcard_points, "30"), text(member, R.id.softcard_points));
		assertEquals("30", new MemberBLL(context).getSoftMemberDetail("501").getPoints());

		// A second spend screen offers the memo's words as suggestions: the @ word as typed, and
		// the # word closed with a second #, in that order.
		MemberDetailsExpenseActivity again = open(member, R.id.softcard_expense);
		final ListAdapter offered = ((MultiAutoCompleteTextView) again.findViewById(R.id.member_details_edit_more))
				.getAdapter();
		// The suggestions arrive later, so their count is awaited before the items are read.
		await(() -> offered.getCount() == 2);
		assertEquals("@Han", offered.getItem(0));
		assertEquals("#latte#", offered.getItem(1));
	}

	@Test
	public void mistakesShowTheirMessages() throws Exception {
		MemberSoftcardDetailsActivity member = member();
		MemberDetailsRechargeActivity recharge = open(member, R.id.softcard_recharge);
		// An empty amount is rejected at once, before any wait. An amount of 0 passes that first
		// check, and its message is awaited below.
		recharge.findViewById(R.id.btn_submit).performClick();
		assertEquals(context.getString(R.string.input_money), ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.member_details_edit_recharge_amount, "0");
		recharge.findViewById(R.id.btn_submit).performClick();
		awaitToast("请输入正确的金额");

		MemberDetailsExpenseActivity spend = open(member, R.id.softcard_expense);
		spend.findViewById(R.id.member_details_expense_submit).performClick();
		assertEquals(context.getString(R.string.input_number_consumption), ShadowToast.getTextOfLatestToast());
		type(spend, R.id.member_details_edit_expense_amount, "60"); // more than the 50 points
		spend.findViewById(R.id.member_details_expense_submit).performClick();
		awaitToast("会员积分不足");
		// The refused spend leaves the stored points at 50.
		assertEquals("50", new MemberBLL(context).getSoftMemberDetail("501").getPoints());
	}

	@Test
	public void transactionListPagesAndCancelsTodaysRecharge() throws Exception {
		MemberSoftcardDetailsActivity member = member();
		final TransactionService service = new TransactionService(context);
		// Twenty recharges of 1 and one payment of 10 give 21 records, one more than a page of 20.
		// From a balance of 100 that leaves 100 + 20 - 10 = 110.
		for (int i = 0; i < 20; i++)
			this.<SMSCardMemberResp>reply(l -> service.addMoneyToMember("501", "1", "1", "", "-1", l));
		this.<CardMemberResp>reply(l -> service.reduceMoneyFromMember("501", "1", "1", "10", "lunch", "-1", "", l));

		MemberDetailsTransactionActivity records = open(member, R.id.softcard_record);
		PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.member_details_record_mylist);
		final ListView list = pull.getRefreshableView();
		await(() -> list.getAdapter().getCount() == 21); // the header and a page of 20
		// Scrolling to the end and reporting the scroll as idle asks for the next page, which
		// brings the 21st record, so the count becomes 22 with the header.
		scroll(list, 1);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getAdapter().getCount() == 22);
		// Back at the top, a pull reloads the first page, and the count drops back to the header
		// and 20 rows.
		scroll(list, -1);
		pullDown(list);
		await(() -> list.getAdapter().getCount() == 21);

		list.performItemClick(null, 1, 0); // the newest row, the payment; its member's name opens him
		TransactionDetailActivity payment = next(records);
		// The member name on the payment's detail starts the member screen for cid 501; only its
		// intent is checked.
		payment.findViewById(R.id.transaction_membername).performClick();
		Intent opened = shadowOf(payment).getNextStartedActivity();
		assertEquals(MemberSoftcardDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("501", opened.getStringExtra("cid"));
		// Position 2 is the newest recharge, made today, so its detail offers cancel.
		list.performItemClick(null, 2, 0);
		RechargeDetailActivity detail = next(records);
		cancelRecord(detail);
		back(detail, records);
		// Once the result reaches the list, the cancelled row's text takes the required-field
		// color.
		assertEquals(context.getResources().getColor(R.color.form_text_required), rowColor(list, 2));

		back(records, member);
		// Cancelling one recharge of 1 takes the balance from 110 to 109.
		assertEquals(context.getString(R.string.softcard_balance, "109"), text(member, R.id.softcard_balance));
	}

	@Test
	public void pointsListCancelsTodaysPointsRecharge() throws Exception {
		MemberSoftcardDetailsActivity member = member();
		// A points recharge of 5 raises Li Lei's 50 points to 55. The points list then holds the
		// header and this one row.
		this.<CardMemberResp>reply(l -> new TransactionService(context).addPointsToMember("501", "1", "5", "gift", "-1", l));

		MemberDetailsPointsTransactionActivity records = open(member, R.id.softcard_points_record);
		final ListView list = ((PullToRefreshListView) records.findViewById(R.id.member_details_record_mylist))
				.getRefreshableView();
		await(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		MemberCancelPointsTransactionActivity detail = next(records);
		assertEquals("Li Lei", text(detail, R.id.transaction_membername));
		cancelRecord(detail);
		assertEquals(context.getString(R.string.integral_transaction_cancelled), ShadowToast.getTextOfLatestToast());
		back(detail, records);
		assertEquals(context.getResources().getColor(R.color.form_text_required), rowColor(list, 1));

		back(records, member);
		// Cancelling the 5 points brings them back to 50.
		assertEquals(context.getString(R.string.softcard_points, "50"), text(member, R.id.softcard_points));
	}

	@Test
	public void onlyTodaysRechargesAndPointsRechargesOfferCancel() throws Exception {
		// A creation time one day back, in seconds since the epoch, as the rows carry it.
		String yesterday = (System.currentTimeMillis() / 1000 - 86400) + "";
		TransResp recharge = new TransResp();
		recharge.setMaintype("1");
		recharge.setTstatus("1");
		recharge.setCreationtime(yesterday);
		// A settled recharge from yesterday shows as successful but has no cancel button.
		RechargeDetailActivity old = detail(RechargeDetailActivity.class, recharge);
		assertEquals(View.GONE, old.findViewById(R.id.btn_transaction_cancel).getVisibility());
		assertEquals(context.getString(R.string.trading_success), text(old, R.id.cancel_transaction_status));

		HomePointsListResp points = new HomePointsListResp();
		points.setStatus("1");
		points.setCptypes("1");
		points.setSubtype("4");
		points.setCreationtime(yesterday);
		assertEquals(View.GONE, detail(MemberCancelPointsTransactionActivity.class, points)
				.findViewById(R.id.btn_transaction_cancel).getVisibility());
		points.setSubtype("1"); // earned with a purchase today: cancelled only with the purchase
		points.setCreationtime(System.currentTimeMillis() / 1000 + "");
		MemberCancelPointsTransactionActivity earned = detail(MemberCancelPointsTransactionActivity.class, points);
		assertEquals(View.GONE, earned.findViewById(R.id.btn_transaction_cancel).getVisibility());
		// The subtype 1 row is labelled as points gained.
		assertEquals(context.getString(R.string.gain_point_txt), text(earned, R.id.is_expense_txt));
	}

	/** A record screen as the lists start it: the row and its index in a Bundle. */
	private <T extends Activity> T detail(Class<T> screen, Serializable row) {
		// The screen reads the row under the key TransactionResp and its list index under
		// position. Index 0 is the list's first record.
		Bundle bundle = new Bundle();
		bundle.putSerializable("TransactionResp", row);
		bundle.putInt("position", 0);
		return Robolectric.buildActivity(screen, new Intent(context, screen).putExtras(bundle)).setup().get();
	}
}
