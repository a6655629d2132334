/*
 * Drives each screen behind the home screen's More list under Robolectric, and checks the results
 * in views, toasts, dialogs and the Backend tables. Every test starts with more(), or with home()
 * directly, which builds the home screen into the main field. Each sub-screen is built by open()
 * from the intent the previous screen started, and results travel back through returnTo. Keeping
 * main lets tests confirm that home reflects changes made deeper in, such as the shop name, the
 * card picture and the language. The helpers for PIN entry, badges and dialog messages sit at the
 * end, under the steps heading.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennonor.android.stickylistheaders.SideBar;
import com.fennonor.app.entity.CardTemplateResp;
import com.fennonor.app.entity.City;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.backend.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The More list's jobs, each from the home screen's More button, against the backend
 * stand-in.
 */
public class MoreJobsTest extends ScreenTestBase {
	/**
	 * Set by home(); awaitHomeCard, moreAgain and the checks on home all read it, so home() or
	 * more() must run first in each test.
	 */
	private MainActivity main;

	@Test
	public void adminProfileIsEdited() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.setting__account_info_layout).performClick();
		MoreSetingAccountActivity account = open(more);
		assertEquals("demo", text(account, R.id.txt_accountName));
		assertEquals("Demo Owner", text(account, R.id.txt_realname));
		// The real-name field stays locked until the compile button switches the screen to edit
		// mode.
		assertFalse(account.findViewById(R.id.txt_realname).isEnabled());
		account.findViewById(R.id.btn_compile).performClick();
		type(account, R.id.txt_realname, "Wang Fang");
		type(account, R.id.txt_phone, "13812345678");
		type(account, R.id.txt_email, "wang@mail.example");
		// The same button saves, and afterwards its label goes back to btn_compile's text.
		account.findViewById(R.id.btn_compile).performClick();
		awaitToast(context.getString(R.string.alter_message_success));
		assertEquals(context.getString(R.string.btn_compile), text(account, R.id.btn_compile));
		// Row 0 of the admin table is the row the save wrote.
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
		// The balance fills in later than the other fields, hence the await.
		await(() -> text(shop, R.id.tv_shop_info_balance).equals("20" + context.getString(R.string.rmb_units)));
		shop.findViewById(R.id.rl_branch).performClick();
		// This only checks that the branch screen, built by open() from the started intent, opens
		// without finishing.
		assertFalse(this.<Activity>open(shop).isFinishing()); // the branch list, which BranchJobsTest covers, opens

		// btn_submit enters edit mode first and saves later, as the compile button does on the
		// account screen.
		shop.findViewById(R.id.btn_submit).performClick(); // edit
		type(shop, R.id.txt_shop_info_name, "Demo Bakery");
		shop.findViewById(R.id.layout_shop_info_industry).performClick();
		MoreShopInfoIndustryActivity industry = open(shop);
		((ListView) industry.findViewById(R.id.listview1)).performItemClick(null, 2, 0);
		// List position 2 came back as the industry shown here and is stored below as industryid
		// "3".
		returnTo(shop, industry);
		assertEquals("娱乐休闲", text(shop, R.id.tv_shop_info_industry));
		shop.findViewById(R.id.layout_shop_info_area).performClick();
		MoreShopInfoAreaCityActivity city = open(shop);
		// Typing filters the city list down to a single match.
		type(city, R.id.txt_keywords, "成");
		ListView cities = (ListView) city.findViewById(R.id.stickylistheaderslistview1);
		await(() -> cities.getAdapter().getCount() == 1);
		cities.performItemClick(null, 0, 0);
		await(city::isFinishing);
		returnTo(shop, city);
		assertEquals("成都市", text(shop, R.id.tv_shop_info_area));
		shop.findViewById(R.id.edit_shop_info_business_Routing_time).performClick();
		Dialog hours = ShadowDialog.getLatestDialog();
		((NumberPicker) hours.findViewById(R.id.passw_1)).setValue(10);
		// The value 10 picked on the hours picker shows in the label and is stored as sphour "10".
		hours.findViewById(R.id.btn_submit).performClick();
		assertEquals("10时", text(shop, R.id.edit_shop_info_business_Routing_time));
		shop.findViewById(R.id.btnMap).performClick();
		ChooseLoactionActivity map = open(shop);
		type(map, R.id.txtLat, "30.66");
		type(map, R.id.txtLon, "104.06");
		// btnRight sends the typed coordinates back; only the latitude is checked in the Backend.
		map.findViewById(R.id.btnRight).performClick();
		returnTo(shop, map);

		shop.findViewById(R.id.btn_submit).performClick();
		awaitToast(context.getString(R.string.alter_message_success));
		assertEquals(context.getString(R.string.btn_compile), text(shop, R.id.btn_submit));
		Map<String, Object> stored = Backend.table("shop").get(0);
		assertEquals("Demo Bakery", stored.get("name"));
		assertEquals("3", stored.get("industryid"));
		assertEquals("16", stored.get("cityid"));
		assertEquals("10", stored.get("sphour"));
		assertEquals("30.66", stored.get("latitude"));
		// The name is read from the same home activity, which was never reopened.
		assertEquals("Demo Bakery", text(main, R.id.txt_bizname)); // home hears of the new name
	}

	@Test
	public void cityListOffersTheLocatedCityAndJumpsByLetter() throws Exception {
		// A system property supplies the located city, and the finally block clears it so later
		// tests see none.
		System.setProperty("baidu.location.city", "深圳市");
		try {
			MoreActivity more = more();
			more.findViewById(R.id.setting_info_layout).performClick();
			MoreShopInfoActivity shop = open(more);
			shop.findViewById(R.id.btn_submit).performClick();
			shop.findViewById(R.id.layout_shop_info_area).performClick();
			MoreShopInfoAreaCityActivity city = open(shop);
			ListView cities = (ListView) city.findViewById(R.id.stickylistheaderslistview1);
			// More than 20 cities means the full list has loaded, not a filtered one.
			await(() -> cities.getAdapter().getCount() > 20);
			// The located city comes first, ahead of the alphabetical list.
			assertEquals("深圳市", ((City) cities.getAdapter().getItem(0)).getCityname());
			SideBar bar = (SideBar) city.findViewById(R.id.sidrbar);
			// Each letter gets an equal slice of the bar's height, so 4.5 slices down is the
			// middle of the slice at index 4; a bar 260 high with 26 letters would give 10 per
			// slice and y = 45.
			float y = bar.getHeight() * 4.5f / SideBar.LETTERS.length; // "C"
			// A single ACTION_DOWN at x = 1 and that y is enough for the bar to pick the letter.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
			assertEquals("C", text(city, R.id.dialog));
			// The list jumps to the first city under that letter, which becomes its selected
			// position.
			assertEquals("长沙市", ((City) cities.getAdapter().getItem(cities.getSelectedItemPosition())).getCityname());
			cities.performItemClick(null, 0, 0); // the located city
			await(city::isFinishing);
			returnTo(shop, city);
			assertEquals("深圳市", text(shop, R.id.tv_shop_info_area));
		} finally {
			System.clearProperty("baidu.location.city");
		}
	}

	@Test
	public void shopLogoIsReplacedFromTheGalleryAndZooms() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.setting_info_layout).performClick();
		MoreShopInfoActivity shop = open(more);
		shop.findViewById(R.id.btn_submit).performClick(); // edit
		shop.findViewById(R.id.shop_info_logo).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 0);
		// Row 1 of the source dialog picks from the gallery, which starts ACTION_PICK.
		Intent pick = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult delivers the picked file as the gallery would, and the app then starts a
		// crop screen.
		shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(80, 80))));
		Intent crop = shadowOf(shop).getNextStartedActivity(); // the system's crop screen answers
		// The crop's answer, 200 by 200, is what gets uploaded, as the width check in the zoom
		// screen shows.
		shadowOf(shop).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(200, 200))));
		awaitToast(context.getString(R.string.update_logo));
		String logo = (String) Backend.table("shop").get(0).get("logourl");
		// The stored logo is an upload URL on the local server with a numeric file name.
		assertTrue(logo.matches("http://127.0.0.1:\\d+/upload/\\d+\\.jpg"));

		// Outside edit mode a click on the logo opens the zoom screen instead of the source
		// dialog.
		shop.findViewById(R.id.btn_back).performClick(); // leaves edit mode
		shop.findViewById(R.id.shop_info_logo).performClick();
		ImageViewZoomActivity zoom = open(shop);
		assertEquals(logo, zoom.getIntent().getStringExtra("imageurl"));
		ImageView picture = (ImageView) zoom.findViewById(R.id.div_main);
		// A width of 200 tells the cropped upload apart from the 80-wide original.
		await(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 200); // the uploaded logo
		// Tapping the zoom screen's layout closes it.
		zoom.findViewById(R.id.linearlayout).performClick();
		assertTrue(zoom.isFinishing());
	}

	@Test
	public void privacyPinIsSetAndTheSwitchesSaved() throws Exception {
		MoreActivity more = more();
		assertEquals(context.getString(R.string.not_privacy), text(more, R.id.is_privacy));
		more.findViewById(R.id.merchants_privacy_layout).performClick();
		MoreBizPrivacyActivity privacy = open(more);
		// The phone-privacy switches stay hidden until a PIN is set.
		assertEquals(View.GONE, privacy.findViewById(R.id.phone_psd_layout).getVisibility());
		privacy.findViewById(R.id.txt_isprivacy).performClick();
		SettingPrivacyPsdActivity pin = open(privacy);
		// "29" followed by buttonX leaves "2", so the "580" below completes the first entry as
		// "2580".
		pin(pin, "29");
		pin.findViewById(R.id.buttonX).performClick(); // deletes the 9 and stays
		assertFalse(pin.isFinishing());
		pin(pin, "580");
		// After four digits the title asks for the PIN a second time.
		assertEquals(context.getString(R.string.reset_psw_txt_psw2_hint), text(pin, R.id.tv_title));
		// A matching second entry closes the PIN screen.
		pin(pin, "2580");
		await(pin::isFinishing);
		returnTo(privacy, pin);
		assertEquals(context.getString(R.string.close_privacy_psd), text(privacy, R.id.txt_isprivacy));
		assertEquals(View.VISIBLE, privacy.findViewById(R.id.phone_psd_layout).getVisibility());

		privacy.findViewById(R.id.biz_phone_num_toggleBtn).performClick(); // hide members' phone numbers
		// Saving closes the privacy screen, and More then reports privacy as on.
		privacy.findViewById(R.id.parvacy_btn_send).performClick();
		await(privacy::isFinishing);
		assertEquals(context.getString(R.string.parvacy_pwd), ShadowToast.getTextOfLatestToast());
		returnTo(more, privacy);
		assertEquals(context.getString(R.string.is_privacy), text(more, R.id.is_privacy));
		// Only hide-phone was switched on, so the local-SMS flag stays "0".
		Map<String, Object> stored = Backend.table("privacy").get(0);
		assertEquals("1", stored.get("isopenpsw"));
		assertEquals("1", stored.get("ishiddenphone"));
		assertEquals("0", stored.get("isforceuselocalsms"));
	}

	@Test
	public void privacyAsksForThePinAndItIsRemoved() throws Exception {
		// A privacy row with a PIN already set and phones hidden is stored before login.
		Backend.table("privacy").add(new HashMap<String, Object>(Map.of("bid", "1", "id", "990", "adminid", "11",
				"isopenpsw", "1", "psw", "81dc9bdb52d04dc20036dbd8313ed055", "ishiddenphone", "1", // PIN 1234
				"isforceuselocalsms", "0", "isallownegativebalance", "0", "isallowemailchange", "1")));
		MoreActivity more = more();
		more.findViewById(R.id.merchants_privacy_layout).performClick();
		MoreBizPrivacyActivity privacy = open(more);
		// With a PIN set, opening privacy starts the PIN check at once, so no click is needed to
		// reach it.
		SettingPrivacyPsdActivity check = open(privacy);
		pin(check, "4321");
		// A wrong PIN gives a failure toast and turns the title into the forgotten-PIN prompt, and
		// the screen stays open.
		assertEquals(context.getString(R.string.verify_password_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(context.getString(R.string.if_privacypwd_forget), text(check, R.id.tv_title));
		pin(check, "1234");
		assertEquals(context.getString(R.string.verify_password_success), ShadowToast.getTextOfLatestToast());
		returnTo(privacy, check);
		// The toggle shows the stored ishiddenphone "1".
		assertTrue(((ToggleButton) privacy.findViewById(R.id.biz_phone_num_toggleBtn)).isChecked());

		// With a PIN set, the same entry now removes it after one correct entry.
		privacy.findViewById(R.id.txt_isprivacy).performClick();
		SettingPrivacyPsdActivity remove = open(privacy);
		pin(remove, "1234");
		await(remove::isFinishing);
		returnTo(privacy, remove);
		assertEquals(context.getString(R.string.begin_privacy_psd), text(privacy, R.id.txt_isprivacy));
		// Removing the PIN writes isopenpsw "0" to the Backend.
		assertEquals("0", Backend.table("privacy").get(0).get("isopenpsw"));
	}

	@Test
	public void pointsAndCashBackRatesAreSaved() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.conversion_rate_layout).performClick();
		MoreRateActivity rate = open(more);
		// The screen starts in points mode with a rate of 1.
		assertTrue(((RadioButton) rate.findViewById(R.id.rbtn_point)).isChecked());
		assertEquals("1", text(rate, R.id.txt_rate));
		type(rate, R.id.txt_rate, "5");
		rate.findViewById(R.id.btn_save).performClick();
		awaitToast(context.getString(R.string.update_success));
		// Points mode saves into point_rate.
		assertEquals("5", Backend.table("rate").get(0).get("point_rate"));

		rate.findViewById(R.id.rbtn_return_cash).performClick();
		assertEquals("0", text(rate, R.id.txt_rate));
		type(rate, R.id.txt_rate, "150"); // cash back stays within 100: the field keeps its value
		assertEquals("0", text(rate, R.id.txt_rate));
		type(rate, R.id.txt_rate, "100");
		// Clears the recorded toasts, so awaitToast cannot match the identical message left by the
		// first save.
		ShadowToast.reset();
		rate.findViewById(R.id.btn_save).performClick();
		awaitToast(context.getString(R.string.update_success));
		// The bound of 100 itself is accepted; cash-back mode saves into rate and sets is_rate to
		// "1".
		assertEquals("100", Backend.table("rate").get(0).get("rate"));
		assertEquals("1", Backend.table("rate").get(0).get("is_rate"));
	}

	@Test
	public void backupIsMailedForAPaidShopsOwnerOnly() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.information_backups_layout).performClick();
		// A shop that has not paid gets a dialog and no backup screen.
		assertEquals(context.getString(R.string.shop_info_nocharge), message(latestDialog()));
		assertNull(shadowOf(more).getNextStartedActivity());

		Backend.table("admin").get(0).put("roleid", "3"); // a cashier
		// The Backend rows are changed before logIn and moreAgain, so the next More screen is
		// built after a login with the new role.
		logIn();
		more = moreAgain(more);
		more.findViewById(R.id.information_backups_layout).performClick();
		// A non-owner role gets a toast instead of the backup screen.
		assertEquals(context.getString(R.string.you_have_no_legal_power_operation), ShadowToast.getTextOfLatestToast());

		Backend.table("admin").get(0).put("roleid", "1");
		Backend.table("shop").get(0).put("rank", "2"); // the shop has paid
		logIn();
		more = moreAgain(more);
		more.findViewById(R.id.information_backups_layout).performClick();
		MoreBackupActivity backup = open(more);
		backup.findViewById(R.id.backupBtn).performClick();
		// The confirm dialog names where the backup goes; the "to" of the mail row is checked
		// separately below.
		assertEquals(context.getString(R.string.data_backup) + "owner@mail.example", message(latestDialog()));
		confirmLatestDialog();
		// Confirming sends the mail, and its row is the newest, at the end of the table.
		awaitToast(context.getString(R.string.send_successful));
		List<Map<String, Object>> mail = Backend.table("mail");
		assertEquals("shop@mail.example", mail.get(mail.size() - 1).get("to"));
	}

	@Test
	public void cardImageIsReplacedFromTheGalleryAndHomeShowsIt() throws Exception {
		// gallery() from the base class is given a 320 by 160 picture before the screen opens.
		gallery(image(320, 160));
		MoreActivity more = more();
		more.findViewById(R.id.card_design_layout).performClick();
		MoreDesignCardActivity design = open(more);
		// Wait until the current card has loaded before changing it.
		await(() -> !design.isShowingLoading());
		design.findViewById(R.id.btn_camera).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 0);
		// Row 1 of the source dialog is the gallery, which starts ACTION_PICK.
		Intent pick = shadowOf(design).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick answers with a media-store content URI rather than a file, as a gallery app
		// would.
		shadowOf(design).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		design.findViewById(R.id.btnSave).performClick();
		await(design::isFinishing);
		assertEquals(context.getString(R.string.update_image_successfully), ShadowToast.getTextOfLatestToast());
		String card = (String) Backend.table("bizcard").get(0).get("frontimageurl");
		assertTrue(card.matches("http://127.0.0.1:\\d+/upload/\\d+\\.jpg"));

		// Home, opened first, ends up showing the uploaded card at 320 by 160.
		awaitHomeCard(320, 160);
	}

	@Test
	public void cardTemplateIsFoundByListOrSearchAndKeptInTheHistory() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.card_design_layout).performClick();
		MoreDesignCardActivity design = open(more);
		await(() -> !design.isShowingLoading());
		design.findViewById(R.id.btn_tempalte).performClick();
		MoreCardTemplateActivity templates = open(design);
		GridView grid = ((PullToRefreshGridView) templates.findViewById(R.id.pullToRefreshGridView1)).getRefreshableView();
		await(() -> !templates.isShowingLoading());
		// History is the tab that opens first, and it starts empty.
		assertEquals(0, grid.getAdapter().getCount()); // no history yet
		// lin_free shows two free templates and lin_charge one paid template.
		templates.findViewById(R.id.lin_free).performClick();
		await(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1); // a pick that the search below drops
		templates.findViewById(R.id.lin_charge).performClick();
		await(() -> grid.getAdapter().getCount() == 1);
		assertEquals("Gold leaf", template(grid, 0).getName());
		// The search field is focused before typing, and btnSearch replaces the grid with the
		// matches.
		templates.findViewById(R.id.txt_search).requestFocus();
		type(templates, R.id.txt_search, "Green");
		templates.findViewById(R.id.btnSearch).performClick();
		await(() -> "Green tea".equals(template(grid, 0).getName()));
		templates.findViewById(R.id.btnChoose).performClick();
		// Choosing with no current pick leaves the screen open.
		assertFalse(templates.isFinishing());
		grid.performItemClick(null, 0, 0);
		templates.findViewById(R.id.btnChoose).performClick();
		// A valid choice returns result code 99 to the design screen.
		assertEquals(99, shadowOf(templates).getResultCode());
		returnTo(design, templates);
		design.findViewById(R.id.btnSave).performClick();
		await(design::isFinishing);
		assertTrue(((String) Backend.table("bizcard").get(0).get("frontimageurl")).endsWith("/upload/cards/green.png"));
		// Home shows the template's own picture at 320 by 200, not the gallery size.
		awaitHomeCard(320, 200); // cards/green.png

		returnTo(more, design);
		more.findViewById(R.id.card_design_layout).performClick();
		MoreDesignCardActivity again = open(more);
		await(() -> !again.isShowingLoading());
		again.findViewById(R.id.btn_tempalte).performClick();
		// The template just saved now shows in the history tab.
		MoreCardTemplateActivity history = open(again);
		GridView used = ((PullToRefreshGridView) history.findViewById(R.id.pullToRefreshGridView1)).getRefreshableView();
		await(() -> used.getAdapter().getCount() == 1);
		assertTrue(template(used, 0).getFrontimageurl().endsWith("/upload/cards/green.png"));
	}

	@Test
	public void cardIsSharedThroughTheChooser() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.card_share_layout).performClick();
		// Sharing goes through a system chooser that wraps an ACTION_SEND intent.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Demo Cafe"));
		// The text ends with the share link followed by "1".
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(context.getString(R.string.social_share_link) + "1"));
	}

	@Test
	public void chosenLanguageIsWhatTheScreensShow() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.language_layout).performClick();
		MultiLanguageActivity language = open(more);
		// relayout_ja selects Japanese, and language_coupon applies the choice and leaves the
		// screen.
		language.findViewById(R.id.relayout_ja).performClick();
		language.findViewById(R.id.language_coupon).performClick();
		returnTo(more, language);
		// Idling lets the language change posted to the main thread reach home before its label is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("その他", text(main, R.id.btnMore));
		// More is reopened so its title is read from an instance built in the new language.
		more = moreAgain(more);
		assertEquals("その他", text(more, R.id.txtTitle));

		more.findViewById(R.id.language_layout).performClick();
		language = open(more);
		// The language screen keeps Japanese marked as selected.
		assertTrue(language.findViewById(R.id.btn_ja).isSelected());
		language.findViewById(R.id.btn_zh).performClick();
		language.findViewById(R.id.language_coupon).performClick();
		returnTo(more, language);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("更多", text(main, R.id.btnMore));
	}

	@Test
	public void contactUsTakesACommentAndOffersMailAndTheMicroblog() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.contact_us_layout).performClick();
		MoreContactActivity contact = open(more);
		// Mail goes through a chooser whose inner intent carries the address in EXTRA_EMAIL.
		contact.findViewById(R.id.txtMail).performClick();
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals("contact@mail.example",
				((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// txtSina opens the in-app page screen, with the site in its website extra.
		contact.findViewById(R.id.txtSina).performClick();
		MorePolicyActivity page = open(contact);
		assertEquals("http://microblog.example/cardapp", page.getIntent().getStringExtra("website"));

		type(contact, R.id.txt_content, "Please add a dark theme");
		contact.findViewById(R.id.btnSubmit).performClick();
		await(contact::isFinishing);
		assertEquals(context.getString(R.string.submit_feedback_success), ShadowToast.getTextOfLatestToast());
		Map<String, Object> comment = Backend.table("comment").get(0);
		assertEquals("Please add a dark theme", comment.get("content"));
		// The test never types a contact, so the app fills in this phone number itself.
		assertEquals("13800000000", comment.get("contact"));
	}

	@Test
	public void memberFeedbackIsAnsweredAndItsBadgeGoes() throws Exception {
		// home() is called alone because the badge count has to be awaited before More opens.
		home();
		// FEEDBACK_BADGE_COUNT is static and is read straight from CheckMsgService.
		await(() -> CheckMsgService.FEEDBACK_BADGE_COUNT == 1); // Li Lei's note is unanswered
		main.findViewById(R.id.btnMore).performClick();
		MoreActivity more = open(main);
		TextView badge = badge(more, R.id.tv_feedback);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		more.findViewById(R.id.feedback_record_layout).performClick();
		MoreFeedbackActivity feedback = open(more);
		ListView notes = ((PullToRefreshListView) feedback.findViewById(R.id.feedback_list)).getRefreshableView();
		// The header row takes position 0, so the click below uses position 1 for the note.
		await(() -> notes.getAdapter().getCount() == 2); // header row and the note
		notes.performItemClick(null, 1, 0);
		MoreFeedBackDetailsActivity note = open(feedback);
		assertEquals("Great coffee", text(note, R.id.txt_content));
		note.findViewById(R.id.btn_call).performClick();
		// The call button's dialog title joins the call label and the member's number.
		assertEquals(context.getString(R.string.call) + "13811110001", shadowOf(latestDialog()).getTitle().toString());
		latestDialog().dismiss();
		note.findViewById(R.id.btn_detail).performClick();
		// The detail button starts the member's card screen with cid "501".
		assertEquals("501", shadowOf(note).getNextStartedActivity().getStringExtra("cid")); // the member's card

		type(note, R.id.txt_reply, "Thank you, see you soon");
		note.findViewById(R.id.btn_reply).performClick();
		await(note::isFinishing);
		assertEquals(context.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Thank you, see you soon", Backend.table("feedback").get(0).get("replycontent"));
		returnTo(feedback, note);
		feedback.findViewById(R.id.btn_back).performClick();
		await(feedback::isFinishing);
		returnTo(more, feedback);
		// badge is the view fetched when More first opened; returning to More hides it in place
		// once the note has been answered.
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void updateCheckOffersTheNewVersionAndTheAgreementOpens() throws Exception {
		MoreActivity more = more();
		// The newer version row is added after More has opened and before the manual check.
		Backend.table("appver").add(Map.<String, Object>of("ver", "2", "file", "MyCardtoon2.apk"));
		more.findViewById(R.id.testing_newversion_layout).performClick();
		String found = context.getString(R.string.update_version_found);
		// The check answers later, so wait for the dialog to show the found message.
		await(() -> latestDialog().isShowing() && found.equals(message(latestDialog())));
		confirmLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming starts an ACTION_VIEW on the download URL of the new file.
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/MyCardtoon2.apk"));

		more.findViewById(R.id.user_agreement_layout).performClick();
		// The agreement opens the same page screen as the microblog link, but without a website
		// extra.
		assertNull(this.<MorePolicyActivity>open(more).getIntent().getStringExtra("website"));
	}

	@Test
	public void harmlessMistakesShowTheirMessages() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.setting__account_info_layout).performClick();
		MoreSetingAccountActivity account = open(more);
		account.findViewById(R.id.btn_compile).performClick();
		// An address with nothing after the @ is refused.
		type(account, R.id.txt_email, "owner@");
		account.findViewById(R.id.btn_compile).performClick();
		assertEquals(context.getString(R.string.moresetting_account_email_input), ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.setting_info_layout).performClick();
		MoreShopInfoActivity shop = open(more);
		shop.findViewById(R.id.btn_submit).performClick();
		// A name made only of a space counts as empty.
		type(shop, R.id.txt_shop_info_name, " ");
		shop.findViewById(R.id.btn_submit).performClick();
		assertEquals(context.getString(R.string.input_bizname), ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.merchants_privacy_layout).performClick();
		MoreBizPrivacyActivity privacy = open(more);
		// Saving with no PIN set is refused with not_privacy2.
		privacy.findViewById(R.id.parvacy_btn_send).performClick();
		assertEquals(context.getString(R.string.not_privacy2), ShadowToast.getTextOfLatestToast());
		privacy.findViewById(R.id.txt_isprivacy).performClick();
		SettingPrivacyPsdActivity pin = open(privacy);
		pin(pin, "1234");
		// A second entry that differs from the first is refused, and the title returns to the
		// first-entry hint, so both entries must be typed again.
		pin(pin, "1235");
		assertEquals(context.getString(R.string.reset_psw_psw_wrong_remind), ShadowToast.getTextOfLatestToast());
		assertEquals(context.getString(R.string.reset_psw_txt_psw_hint), text(pin, R.id.tv_title));

		more.findViewById(R.id.contact_us_layout).performClick();
		MoreContactActivity contact = open(more);
		contact.findViewById(R.id.btnSubmit).performClick();
		assertEquals(context.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
		// The empty submit writes no comment row.
		assertTrue(Backend.table("comment").isEmpty());
	}

	// ---- steps ----

	/** Home, with the first member load confirmed. */
	private void home() throws Exception {
		// The first dialog is confirmed right after setup, with no wait; the await then holds
		// until home's loading ends.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		confirmLatestDialog();
		await(() -> !main.isShowingLoading());
	}

	/** Home's More list. */
	private MoreActivity more() throws Exception {
		home();
		main.findViewById(R.id.btnMore).performClick();
		return open(main);
	}

	/** Waits until Home's card shows a picture of the given size. */
	private void awaitHomeCard(int width, int height) throws Exception {
		// Both width and height are compared because both card pictures used here are 320 wide.
		ImageView home = (ImageView) main.findViewById(R.id.iv_cardbg);
		await(() -> home.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) home.getDrawable()).getBitmap().getWidth() == width
				&& ((BitmapDrawable) home.getDrawable()).getBitmap().getHeight() == height);
	}

	/** Back to home and into More again. */
	private MoreActivity moreAgain(MoreActivity more) throws Exception {
		// btnBack closes More and returnTo resumes home; a new More is then built, so it reflects
		// what changed in between.
		more.findViewById(R.id.btnBack).performClick();
		returnTo(main, more);
		main.findViewById(R.id.btnMore).performClick();
		return open(main);
	}

	/** Opens the screen that the activity started last, as Android does. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started screen is opened
		// once; when nothing was started it returns null and the next line throws
		// NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The screen is built from that very intent, so its extras reach the new activity. T is
		// unchecked and is inferred from the call site, which is why calls whose result is not
		// assigned name it, as in this.<Activity>open.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next)
				.setup().get();
	}

	/** A picture on the device, as the gallery or camera leaves one. */
	private File image(int width, int height) throws Exception {
		// A temporary .jpg file in the cache directory, filled by the base class's picture() at
		// the given size.
		return picture(File.createTempFile("picked", ".jpg", context.getCacheDir()), width, height);
	}

	/**
	 * The index equals the digit, so DIGITS[c - '0'] maps '0' to button0 and '9' to button9.
	 */
	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	/** Types a PIN on the privacy keypad. */
	private static void pin(Activity keypad, String digits) {
		// Only digits work: any other character gives an index outside 0 to 9 and throws
		// ArrayIndexOutOfBoundsException.
		for (char c : digits.toCharArray())
			keypad.findViewById(DIGITS[c - '0']).performClick();
	}

	/** The badge on a row's label. */
	private static TextView badge(Activity a, int label) {
		// The badge is the label's sibling, the second child of the same parent.
		return (TextView) ((ViewGroup) a.findViewById(label).getParent()).getChildAt(1);
	}

	private static CardTemplateResp template(GridView grid, int position) {
		return (CardTemplateResp) grid.getAdapter().getItem(position);
	}

	/**
	 * Reads the text of the AlertDialog's standard message view.
	 */
	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
