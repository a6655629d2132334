package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.backend.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The coupon jobs from the home screen's marketing button (coupons tab of the promotion hub)
 * through the real screens, against the backend stand-in.
 */
public class CouponJobsTest extends ScreenTestBase {
	/** The intent that started the screen opened last, for handing its result back. */
	private Intent started;

	/** Coupons "Coupon 1".."Coupon n" of the shop (the newest is listed first). */
	private void addCoupons(int count, String nums, String image) throws Exception {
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

	private String picture() throws Exception {
		File file = new File(context.getCacheDir(), "coupon.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/** The gallery's media store, holding one picture file. */
	public static class Gallery extends ContentProvider {
		String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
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

	/** Opens the screen that the given one started last. */
	private <T extends Activity> T open(Activity from, Class<T> type) {
		started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Home (synchronising the members when it asks), then its marketing button. */
	private PromotionThePlatformActivity hub() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.sync_member_remind),
				shadowOf(latestDialog()).getMessage().toString());
		confirmLatestDialog();
		main.findViewById(R.id.btn_market).performClick();
		Intent market;
		do {
			market = shadowOf(main).getNextStartedActivity();
		} while (!market.getComponent().getClassName().equals(PromotionThePlatformActivity.class.getName()));
		return Robolectric.buildActivity(PromotionThePlatformActivity.class, market).setup().get();
	}

	/** The coupons tab, shown first. */
	private static Fragment couponTab(PromotionThePlatformActivity hub) {
		return hub.getSupportFragmentManager().findFragmentByTag(hub.tabHost.getCurrentTabTag());
	}

	private DiscountCouponDetailsActivity details() throws Exception {
		PromotionThePlatformActivity hub = hub();
		couponTab(hub).getView().findViewById(R.id.btn_coupon_list).performClick();
		DiscountCouponActivity coupons = open(hub, DiscountCouponActivity.class);
		await(() -> !coupons.isShowingLoading());
		clickRow(list(coupons, R.id.book_current_list), 1);
		DiscountCouponDetailsActivity details = open(coupons, DiscountCouponDetailsActivity.class);
		await(() -> !details.isShowingLoading());
		return details;
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Rows below the pull-to-refresh header. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Scrolls to the last row and lets go, which asks for the next page. */
	private static void scrollToEnd(Activity activity, int id) {
		ListView list = list(activity, id);
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		((PullToRefreshListView) activity.findViewById(id)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void couponWithAPictureJoinsThePagedListWhereAnUnsentOneIsRemoved() throws Exception {
		addCoupons(20, "5", "");
		PromotionThePlatformActivity hub = hub();
		View form = couponTab(hub).getView();
		String[] values = { "Free latte", "2024-01-01", "2030-12-31", "10", "18", "Any size" };
		int[] ids = { R.id.et_title, R.id.et_start_date, R.id.et_end_date, R.id.et_nums, R.id.et_amount,
				R.id.et_contents };
		for (int i = 0; i < ids.length; i++)
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		form.findViewById(R.id.iv_image).performClick();
		Intent pick = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Robolectric.setupContentProvider(Gallery.class, "media").path = picture();
		shadowOf(hub).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		form.findViewById(R.id.btn_add).performClick();
		await(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(hub.getString(R.string.add_coupons_success), ShadowToast.getTextOfLatestToast());

		DiscountCouponActivity coupons = open(hub, DiscountCouponActivity.class);
		ListView list = list(coupons, R.id.book_current_list);
		await(() -> rows(list) == 20);
		assertEquals("Free latte", text(row(list, 1), R.id.title));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imageView).getVisibility());
		Map<String, Object> added = Backend.table("coupon").get(20);
		assertEquals("Any size", added.get("contents"));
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

	@Test
	public void detailsOpenTheImageLargeAndStopIssuing() throws Exception {
		addCoupons(1, "5", picture());
		DiscountCouponDetailsActivity details = details();
		assertEquals("Coupon 1", text(details, R.id.title));
		assertEquals("5", text(details, R.id.txtNums));
		details.findViewById(R.id.imageView).performClick();
		ImageViewZoomActivity zoom = open(details, ImageViewZoomActivity.class);
		assertEquals(Backend.table("coupon").get(0).get("imageurl"), started.getStringExtra("imageurl"));
		await(() -> ((ImageView) zoom.findViewById(R.id.div_main)).getDrawable() instanceof BitmapDrawable);

		details.findViewById(R.id.stop_coupons).performClick();
		confirmLatestDialog();
		await(() -> details.getString(R.string.coupon_newdetails_stopissun).equals(text(details, R.id.txt_Status)));
		assertFalse(details.findViewById(R.id.add_coupons).isClickable());
		assertEquals("10", Backend.table("coupon").get(0).get("cstatus"));
	}

	@Test
	public void couponSentToAPickedGroupIsCountedOnTheDetails() throws Exception {
		addCoupons(1, "5", "");
		DiscountCouponDetailsActivity details = details();
		details.findViewById(R.id.add_coupons).performClick();
		SendDiscountCouponActivity send = open(details, SendDiscountCouponActivity.class);
		Intent toSend = started;
		await(() -> !send.isShowingLoading());
		send.findViewById(R.id.btn_select_contact).performClick();
		SelectMemberActivity select = open(send, SelectMemberActivity.class);
		Intent toSelect = started;
		ListView members = (ListView) select.findViewById(R.id.stickylistheaderslistview_member);
		// Ungrouped Li Lei first, then the VIP group's header above Han Meimei; six each is too many.
		await(() -> members.getAdapter().getCount() == 2 && "VIP(1)".equals(text(row(members, 1), R.id.name)));
		View vip = row(members, 1);
		vip.findViewById(R.id.btn_select_all_tag).performClick();
		select.findViewById(R.id.btn_confirm).performClick();
		shadowOf(send).receiveResult(toSelect, shadowOf(select).getResultCode(), null);
		assertEquals(send.getString(R.string.bein_choose) + 1 + send.getString(R.string.bein_member),
				text(send, R.id.btn_select_contact));
		((EditText) send.findViewById(R.id.et_count)).setText("6");
		send.findViewById(R.id.btn_send).performClick();
		assertEquals(send.getString(R.string.reselect_choose_discount_coupon), ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.et_count)).setText("2");
		send.findViewById(R.id.btn_send).performClick();
		await(send::isFinishing);
		assertEquals(send.getString(R.string.send_coupon_success), ShadowToast.getTextOfLatestToast());
		shadowOf(details).receiveResult(toSend, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertEquals("3", text(details, R.id.txtNums));
		assertEquals(2, Backend.table("usercoupon").size());
		assertEquals("10000102", Backend.table("usercoupon").get(0).get("cardnum"));
	}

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
		AlreadySendCouponActivity sent = open(details, AlreadySendCouponActivity.class);
		ListView people = list(sent, R.id.coupon_current_list);
		await(() -> rows(people) == 1);
		assertEquals("Li Lei", text(row(people, 1), R.id.user_name));
		clickRow(people, 1);
		AlreadySendCouponDetailsActivity one = open(sent, AlreadySendCouponDetailsActivity.class);
		ListView sns = list(one, R.id.coupon_current_list);
		await(() -> rows(sns) == 20);
		scrollToEnd(one, R.id.coupon_current_list);
		await(() -> rows(sns) == 21);
		assertEquals(Backend.table("usercoupon").get(0).get("sn"), text(row(sns, 21), R.id.tv_sn));
	}

	@Test
	public void sendingToNobodyAsksForMembers() throws Exception {
		addCoupons(1, "5", "");
		DiscountCouponDetailsActivity details = details();
		details.findViewById(R.id.add_coupons).performClick();
		SendDiscountCouponActivity send = open(details, SendDiscountCouponActivity.class);
		await(() -> !send.isShowingLoading());
		send.findViewById(R.id.btn_send).performClick();
		assertEquals(send.getString(R.string.choose_send_discount_coupon), ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
	}
}
