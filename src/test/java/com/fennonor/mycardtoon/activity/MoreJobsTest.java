package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennonor.android.stickylistheaders.SideBar;
import com.fennonor.app.entity.City;
import com.fennonor.backend.Backend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 19: the More list's jobs, each from the home screen's More button, against the backend
 * stand-in.
 */
public class MoreJobsTest extends ScreenTestBase {
	private MainActivity main;

	@Test
	public void adminProfileIsEdited() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.setting__account_info_layout).performClick();
		MoreSetingAccountActivity account = open(more);
		assertEquals("demo", text(account, R.id.txt_accountName));
		assertEquals("Demo Owner", text(account, R.id.txt_realname));
		assertTrue(!account.findViewById(R.id.txt_realname).isEnabled());
		account.findViewById(R.id.btn_compile).performClick();
		type(account, R.id.txt_realname, "Wang Fang");
		type(account, R.id.txt_phone, "13812345678");
		type(account, R.id.txt_email, "wang@mail.example");
		account.findViewById(R.id.btn_compile).performClick();
		awaitToast(context.getString(R.string.alter_message_success));
		assertEquals(context.getString(R.string.btn_compile), text(account, R.id.btn_compile));
		Map<String, Object> admin = Backend.table("admin").get(0);
		assertEquals("Wang Fang", admin.get("realname"));
		assertEquals("13812345678", admin.get("mobile"));
		assertEquals("wang@mail.example", admin.get("email"));
	}

	@Test
	public void shopProfileIsEditedWithIndustryCityHoursAndMapPoint() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.setting_info_layout).performClick();
		MoreShopInfoActivity shop = open(more);
		assertEquals("Demo Cafe", text(shop, R.id.txt_shop_info_name));
		assertEquals("教育培训", text(shop, R.id.tv_shop_info_industry)); // industry 5
		await(() -> text(shop, R.id.tv_shop_info_balance).equals("20" + context.getString(R.string.rmb_units)));
		shop.findViewById(R.id.rl_branch).performClick();
		assertTrue(!this.<Activity>open(shop).isFinishing()); // the branch list (issue of its own) opens

		shop.findViewById(R.id.btn_submit).performClick(); // edit
		type(shop, R.id.txt_shop_info_name, "Demo Bakery");
		shop.findViewById(R.id.layout_shop_info_industry).performClick();
		MoreShopInfoIndustryActivity industry = open(shop);
		((ListView) industry.findViewById(R.id.listview1)).performItemClick(null, 2, 0);
		back(industry, shop);
		assertEquals("娱乐休闲", text(shop, R.id.tv_shop_info_industry));
		shop.findViewById(R.id.layout_shop_info_area).performClick();
		MoreShopInfoAreaCityActivity city = open(shop);
		type(city, R.id.txt_keywords, "成");
		ListView cities = (ListView) city.findViewById(R.id.stickylistheaderslistview1);
		await(() -> cities.getAdapter().getCount() == 1);
		cities.performItemClick(null, 0, 0);
		await(city::isFinishing);
		back(city, shop);
		assertEquals("成都市", text(shop, R.id.tv_shop_info_area));
		shop.findViewById(R.id.edit_shop_info_business_Routing_time).performClick();
		Dialog hours = ShadowDialog.getLatestDialog();
		((NumberPicker) hours.findViewById(R.id.passw_1)).setValue(10);
		hours.findViewById(R.id.btn_submit).performClick();
		assertEquals("10时", text(shop, R.id.edit_shop_info_business_Routing_time));
		shop.findViewById(R.id.btnMap).performClick();
		ChooseLoactionActivity map = open(shop);
		type(map, R.id.txtLat, "30.66");
		type(map, R.id.txtLon, "104.06");
		map.findViewById(R.id.btnRight).performClick();
		back(map, shop);

		shop.findViewById(R.id.btn_submit).performClick();
		awaitToast(context.getString(R.string.alter_message_success));
		assertEquals(context.getString(R.string.btn_compile), text(shop, R.id.btn_submit));
		Map<String, Object> stored = Backend.table("shop").get(0);
		assertEquals("Demo Bakery", stored.get("name"));
		assertEquals("3", stored.get("industryid"));
		assertEquals("16", stored.get("cityid"));
		assertEquals("10", stored.get("sphour"));
		assertEquals("30.66", stored.get("latitude"));
		assertEquals("Demo Bakery", text(main, R.id.txt_bizname)); // home hears of the new name
	}

	@Test
	public void cityListOffersTheLocatedCityAndJumpsByLetter() throws Exception {
		System.setProperty("baidu.location.city", "深圳市");
		try {
			MoreActivity more = more();
			more.findViewById(R.id.setting_info_layout).performClick();
			MoreShopInfoActivity shop = open(more);
			shop.findViewById(R.id.btn_submit).performClick();
			shop.findViewById(R.id.layout_shop_info_area).performClick();
			MoreShopInfoAreaCityActivity city = open(shop);
			ListView cities = (ListView) city.findViewById(R.id.stickylistheaderslistview1);
			await(() -> cities.getAdapter().getCount() > 20);
			assertEquals("深圳市", ((City) cities.getAdapter().getItem(0)).getCityname());
			SideBar bar = (SideBar) city.findViewById(R.id.sidrbar);
			float y = bar.getHeight() * 4.5f / SideBar.LETTERS.length; // "C"
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
			assertEquals("C", text(city, R.id.dialog));
			assertEquals("长沙市", ((City) cities.getAdapter().getItem(cities.getSelectedItemPosition())).getCityname());
			cities.performItemClick(null, 0, 0); // the located city
			await(city::isFinishing);
			back(city, shop);
			assertEquals("深圳市", text(shop, R.id.tv_shop_info_area));
		} finally {
			System.clearProperty("baidu.location.city");
		}
	}

	// ---- steps ----

	/** Home, with the first member load confirmed, and its More list. */
	private MoreActivity more() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		confirmLatestDialog();
		await(() -> !main.isShowingLoading());
		main.findViewById(R.id.btnMore).performClick();
		return open(main);
	}

	/** Opens the screen that the activity started last, as Android does. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next)
				.setup().get();
	}

	/** Hands a finished screen's result to the screen that started it. */
	private static void back(Activity screen, Activity caller) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
