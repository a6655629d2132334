/*
 * Drives the coupon screens end to end under Robolectric, with coupons created beforehand through
 * DiscountCouponService and results checked in the backend tables. hub builds the home screen,
 * confirms its member sync prompt and follows the marketing button. details goes on from the hub's
 * first tab to the coupon list and opens the first coupon. Each test then works the screens by
 * clicks, awaits the asynchronous replies, and compares toasts, row texts and table fields. The
 * lists show 20 rows per page, and scrollToEnd asks for the next one.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.backend.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The coupon jobs from the home screen's marketing button (coupons tab of the promotion hub)
 * through the real screens, against the backend stand-in.
 */
public class CouponJobsTest extends ScreenTestBase {
	/** Coupons "Coupon 1".."Coupon n" of the shop (the newest is listed first). */
	private void addCoupons(int count, String nums, String image) throws Exception {
		// Coupons are added one at a time, each waiting for its reply, so they reach the table in
		// order and "Coupon n" is the newest. A failed add never sets the flag.
		for (int i = 1; i <= count; i++) {
			final boolean[] done = new boolean[1];
			new DiscountCouponService(context).addDiscountCoupon("Coupon " + i, "2020-01-01", "2099-12-31", nums,
					"Ten off any drink", image, "0", "10", "30", new PostRecordResponseListener() {
						public void onFinish(String s) {
							done[0] = true;
						}

						public void onFailed(String message) {
						}
					});
			await(() -> done[0]);
		}
	}

	/**
	 * A 40 by 20 picture in the cache directory, used as the upload by the tests that need one.
	 */
	private File picture() throws Exception {
		return picture(new File(context.getCacheDir(), "coupon.jpg"), 40, 20);
	}

	/** Home (synchronising the members when it asks), then its marketing button. */
	private PromotionThePlatformActivity hub() throws Exception {
		// The home screen opens with the member sync prompt; its text is checked and the prompt
		// confirmed before the marketing button is used.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.sync_member_remind),
				shadowOf(latestDialog()).getMessage().toString());
		confirmLatestDialog();
		main.findViewById(R.id.btn_market).performClick();
		// The home screen may have started other screens too. The loop pops started intents until
		// one names the promotion hub, and the hub is built from that intent so that its extras
		// come along.
		Intent market;
		do {
			market = shadowOf(main).getNextStartedActivity();
		} while (!market.getComponent().getClassName().equals(PromotionThePlatformActivity.class.getName()));
		return Robolectric.buildActivity(PromotionThePlatformActivity.class, market).setup().get();
	}

	/**
	 * Row 1 is the first and newest coupon. Each step awaits the end of loading so that the next
	 * click reaches filled views.
	 */
	private DiscountCouponDetailsActivity details() throws Exception {
		PromotionThePlatformActivity hub = hub();
		tab(hub, 0).getView().findViewById(R.id.btn_coupon_list).performClick();
		DiscountCouponActivity coupons = opened(hub, DiscountCouponActivity.class);
		await(() -> !coupons.isShowingLoading());
		clickRow(list(coupons, R.id.book_current_list), 1);
		DiscountCouponDetailsActivity details = opened(coupons, DiscountCouponDetailsActivity.class);
		await(() -> !details.isShowingLoading());
		return details;
	}

	/** Scrolls to the last row and lets go, which asks for the next page. */
	private static void scrollToEnd(Activity activity, int id) {
		// setSelection only takes effect on layout, so the list is measured and laid out at its
		// current size. The idle scroll state then lets the pull-to-refresh list see its last row
		// on screen.
		ListView list = list(activity, id);
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		((PullToRefreshListView) activity.findViewById(id)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * The position is also passed as the row id.
	 */
	private static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/**
	 * Twenty coupons fill the first page, so the coupon made through the form, the newest, shows
	 * at row 1, and the oldest shows only on the next page: 20 rows, then 21. It is the 21st row
	 * of the coupon table, hence get(20). Deleting it moves "Coupon 20" up to row 1 and sets its
	 * isdeleted field to "1".
	 */
	@Test
	public void couponWithAPictureJoinsThePagedListWhereAnUnsentOneIsRemoved() throws Exception {
		addCoupons(20, "5", "");
		PromotionThePlatformActivity hub = hub();
		View form = tab(hub, 0).getView();
		// values[i] goes into ids[i]: title, start and end date, count, amount and contents.
		String[] values = { "Free latte", "2024-01-01", "2030-12-31", "10", "18", "Any size" };
		int[] ids = { R.id.et_title, R.id.et_start_date, R.id.et_end_date, R.id.et_nums, R.id.et_amount,
				R.id.et_contents };
		for (int i = 0; i < ids.length; i++)
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		// The image view starts a gallery pick, which is answered with RESULT_OK and a content URI
		// after the picture is handed to gallery.
		form.findViewById(R.id.iv_image).performClick();
		Intent pick = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		gallery(picture());
		shadowOf(hub).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		form.findViewById(R.id.btn_add).performClick();
		// Once the add succeeds the hub starts the coupon list, so a started activity marks the
		// reply's arrival.
		await(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(hub.getString(R.string.add_coupons_success), ShadowToast.getTextOfLatestToast());

		DiscountCouponActivity coupons = opened(hub, DiscountCouponActivity.class);
		ListView list = list(coupons, R.id.book_current_list);
		await(() -> rows(list) == 20);
		assertEquals("Free latte", text(row(list, 1), R.id.title));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imageView).getVisibility());
		Map<String, Object> added = Backend.table("coupon").get(20);
		assertEquals("Any size", added.get("contents"));
		// The stored image URL is checked by its ending, since its path is chosen by the server.
		assertTrue(String.valueOf(added.get("imageurl")).endsWith(".jpg"));
		scrollToEnd(coupons, R.id.book_current_list);
		await(() -> rows(list) == 21);

		coupons.findViewById(R.id.button_edit).performClick();
		row(list, 1).findViewById(R.id.btn_del).performClick();
		confirmLatestDialog();
		await(() -> "Coupon 20".equals(text(row(list, 1), R.id.title)));
		assertEquals(coupons.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals("1", added.get("isdeleted"));
	}

	/**
	 * With one coupon the list has one row, and deleting it has to leave zero rows.
	 */
	@Test
	public void theLastCouponRemovedLeavesTheListEmpty() throws Exception {
		addCoupons(1, "5", "");
		PromotionThePlatformActivity hub = hub();
		tab(hub, 0).getView().findViewById(R.id.btn_coupon_list).performClick();
		DiscountCouponActivity coupons = opened(hub, DiscountCouponActivity.class);
		ListView list = list(coupons, R.id.book_current_list);
		await(() -> rows(list) == 1);
		coupons.findViewById(R.id.button_edit).performClick();
		row(list, 1).findViewById(R.id.btn_del).performClick();
		confirmLatestDialog();
		await(() -> rows(list) == 0);
	}

	/**
	 * The coupon is stored with a local picture path. The zoom screen has to receive the stored
	 * imageurl and end up showing a bitmap. Stopping the coupon sets cstatus to "10" and makes the
	 * send button unclickable.
	 */
	@Test
	public void detailsOpenTheImageLargeAndStopIssuing() throws Exception {
		addCoupons(1, "5", picture().getPath());
		DiscountCouponDetailsActivity details = details();
		assertEquals("Coupon 1", text(details, R.id.title));
		assertEquals("5", text(details, R.id.txtNums));
		details.findViewById(R.id.imageView).performClick();
		ImageViewZoomActivity zoom = opened(details, ImageViewZoomActivity.class);
		assertEquals(Backend.table("coupon").get(0).get("imageurl"), zoom.getIntent().getStringExtra("imageurl"));
		await(() -> ((ImageView) zoom.findViewById(R.id.div_main)).getDrawable() instanceof BitmapDrawable);

		details.findViewById(R.id.stop_coupons).performClick();
		confirmLatestDialog();
		await(() -> details.getString(R.string.coupon_newdetails_stopissun).equals(text(details, R.id.txt_Status)));
		assertFalse(details.findViewById(R.id.add_coupons).isClickable());
		assertEquals("10", Backend.table("coupon").get(0).get("cstatus"));
	}

	/**
	 * Five coupons exist: asking to send 6 is refused with a toast and the screen stays open,
	 * while 2 goes through and leaves "3" on the details screen.
	 */
	@Test
	public void couponSentToAPickedGroupIsCountedOnTheDetails() throws Exception {
		addCoupons(1, "5", "");
		DiscountCouponDetailsActivity details = details();
		details.findViewById(R.id.add_coupons).performClick();
		SendDiscountCouponActivity send = opened(details, SendDiscountCouponActivity.class);
		await(() -> !send.isShowingLoading());
		send.findViewById(R.id.btn_select_contact).performClick();
		SelectMemberActivity select = opened(send, SelectMemberActivity.class);
		ListView members = (ListView) select.findViewById(R.id.stickylistheaderslistview_member);
		// Ungrouped Li Lei first, then the VIP group's header above Han Meimei; six each is too many.
		await(() -> members.getAdapter().getCount() == 2 && "VIP(1)".equals(text(row(members, 1), R.id.name)));
		View vip = row(members, 1);
		vip.findViewById(R.id.btn_select_all_tag).performClick();
		select.findViewById(R.id.btn_confirm).performClick();
		// No result data is passed, because the pick is held statically in SelectMemberActivity;
		// the button then counts one member.
		shadowOf(send).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), null);
		assertEquals(send.getString(R.string.bein_choose) + 1 + send.getString(R.string.bein_member),
				text(send, R.id.btn_select_contact));
		((EditText) send.findViewById(R.id.et_count)).setText("6");
		send.findViewById(R.id.btn_send).performClick();
		assertEquals(send.getString(R.string.reselect_choose_discount_coupon), ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.et_count)).setText("2");
		send.findViewById(R.id.btn_send).performClick();
		await(send::isFinishing);
		assertEquals(send.getString(R.string.send_coupon_success), ShadowToast.getTextOfLatestToast());
		returnTo(details, send);
		assertEquals("3", text(details, R.id.txtNums));
		assertEquals(2, Backend.table("usercoupon").size());
		// Both rows go to card 10000102, the member of the picked VIP group.
		assertEquals("10000102", Backend.table("usercoupon").get(0).get("cardnum"));
	}

	/**
	 * Twenty-one coupons go to card 10000101 through the service before any screen opens. The sent
	 * list therefore has one person, and that person's serial list needs two pages: 20 rows, then
	 * 21.
	 */
	@Test
	public void sentListLeadsToOneMembersCouponsPaged() throws Exception {
		addCoupons(1, "30", "");
		final boolean[] done = new boolean[1];
		new DiscountCouponService(context).sendDiscountCoupon((String) Backend.table("coupon").get(0)
				.get("biz_coupon_id"), "21", "10000101", new PostRecordResponseListener() {
					public void onFinish(String s) {
						done[0] = true;
					}

					public void onFailed(String message) {
					}
				});
		await(() -> done[0]);
		DiscountCouponDetailsActivity details = details();
		details.findViewById(R.id.already_send_coupon).performClick();
		AlreadySendCouponActivity sent = opened(details, AlreadySendCouponActivity.class);
		ListView people = list(sent, R.id.coupon_current_list);
		await(() -> rows(people) == 1);
		assertEquals("Li Lei", text(row(people, 1), R.id.user_name));
		clickRow(people, 1);
		AlreadySendCouponDetailsActivity one = opened(sent, AlreadySendCouponDetailsActivity.class);
		ListView sns = list(one, R.id.coupon_current_list);
		await(() -> rows(sns) == 20);
		scrollToEnd(one, R.id.coupon_current_list);
		await(() -> rows(sns) == 21);
		// The oldest serial shows last: row 21 holds the sn of the first usercoupon row.
		assertEquals(Backend.table("usercoupon").get(0).get("sn"), text(row(sns, 21), R.id.tv_sn));
	}

	/**
	 * With nobody picked, sending stops at a toast and the screen stays open.
	 */
	@Test
	public void sendingToNobodyAsksForMembers() throws Exception {
		addCoupons(1, "5", "");
		DiscountCouponDetailsActivity details = details();
		details.findViewById(R.id.add_coupons).performClick();
		SendDiscountCouponActivity send = opened(details, SendDiscountCouponActivity.class);
		await(() -> !send.isShowingLoading());
		send.findViewById(R.id.btn_send).performClick();
		assertEquals(send.getString(R.string.choose_send_discount_coupon), ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
	}
}
