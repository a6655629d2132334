/*
 * Drives the member screens through their real activities under Robolectric. Each test starts at
 * the home screen after its sync prompt has loaded the seeded members into the local database,
 * then clicks through one job: adding, listing, searching, filtering by group, deleting, importing
 * contacts or saving a search. Each job is checked in three places: the views, the Backend tables
 * that the app's requests wrote, and the local MemberBLL store. The private helpers build the
 * shared paths (home, memberList, pickGroup) and read list rows as "letter|text", so one string
 * checks both sorting and grouping. Steps that depend on background work wait with await before
 * the next click, so the order of clicks and waits within a test matters.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.AddCardMemberResp;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.entity.TempMemberRequest;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.views.ui.QRDialog;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.backend.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member jobs, each from the home screen's member button, against the backend stand-in. */
public class MemberJobsTest extends ScreenTestBase {
	/** The home screen after login, with the members loaded as its sync prompt offers. */
	private MainActivity home() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The prompt is not there yet when setup returns, so a dialog is awaited before it is
		// confirmed.
		await(() -> latestDialog() != null);
		confirmLatestDialog();
		// At least two, not exactly two, because tests that add a card member first end up with
		// three.
		await(() -> new MemberBLL(context).getMemberCount() >= 2);
		return main;
	}

	/** The stand-in's record of a member. */
	private static Map<String, Object> stored(String name) {
		// Linear scan of the Backend member table: the first row whose clientname equals the name
		// wins, and name must not be null since equals is called on it.
		for (Map<String, Object> m : Backend.table("member"))
			if (name.equals(m.get("clientname")))
				return m;
		// With no match the caller's get on the result throws NullPointerException rather than
		// failing an assertion.
		return null;
	}

	/** The member list, as the member button and the all-members button open it. */
	private MemberAllMemberActivity memberList() throws Exception {
		MainActivity main = home();
		// The member button opens the add-member screen, not the list; the list is one more click
		// away, through its all-members button.
		main.findViewById(R.id.btn_member).performClick();
		AddNewMemberActivity add = opened(main, AddNewMemberActivity.class);
		add.findViewById(R.id.allMember).performClick();
		MemberAllMemberActivity list = opened(add, MemberAllMemberActivity.class);
		// The list fills after it opens; because rows() subtracts the two fixed rows, any count
		// above zero means a member has arrived.
		await(() -> rows(list) > 0);
		return list;
	}

	/** Member rows of the list (without the new-member header and exited-member footer). */
	private static int rows(MemberAllMemberActivity list) {
		// Adapter positions run header, members, footer. With two members the count is 4 and rows
		// returns 2; the members sit at positions 1 and 2 and the exited-member footer at 3. Tests
		// click position 0 for new members and position rows+1 for exited ones.
		return ((ListView) list.findViewById(R.id.list_member)).getAdapter().getCount() - 2;
	}

	/** The text of a member row, after the letter header that starts its group (as "L|"). */
	private static String member(ListView list, int position) {
		// A grouped row holds the letter header as its first child and the member item as its
		// last.
		ViewGroup row = (ViewGroup) row(list, position);
		View item = row.getChildAt(row.getChildCount() - 1);
		View header = row.getChildAt(0);
		// If the row has one child, header and item are the same view and no prefix is added; a
		// hidden header also adds none. For example, a visible header "W" over item text "X" gives
		// "W|X".
		return (header != item && header.getVisibility() == View.VISIBLE
				? ((TextView) header.findViewById(R.id.name)).getText() + "|" : "")
				+ ((TextView) item.findViewById(R.id.name)).getText();
	}

	/**
	 * Turns the Object values of Backend rows into strings, and a null into "null" instead of
	 * throwing.
	 */
	private static String str(Object o) {
		return String.valueOf(o);
	}

	/** A card-only member, added as the add-member screen adds one. */
	private void addCardMember(String name, String mobile) throws Exception {
		// Sends the request the add-member screen would send, straight through MemberService, so
		// the member is in the Backend before the home screen syncs; tests call this before home()
		// or memberList().
		TempMemberRequest member = new TempMemberRequest();
		member.setMemberName(name);
		member.setMobile(mobile);
		member.setTag("-1");
		// A one-element array lets the anonymous listener set a flag that the lambda given to
		// await can read; both need an effectively final reference.
		final boolean[] done = new boolean[1];
		new MemberService(context).addTempMember(member, "0", "", new GetOneRecordListener<AddCardMemberResp>() {
			public void onFinish(AddCardMemberResp data) {
				done[0] = true;
			}

			// A failure is ignored, so done stays false and the await does not pass.
			public void onFailed(String message) {
			}
		});
		await(() -> done[0]);
	}

	/** Clicks a row of the group popup that the button opened. */
	private static void pickGroup(Activity activity, int button, int row) {
		// The button opens a PopupWindow, and the application shadow returns the one shown last,
		// which is this button's.
		activity.findViewById(button).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.member_grouplist);
		// performItemClick needs a view, so one is built from the adapter for that row, with the
		// row also passed as the id. Rows differ between popups: VIP is row 1 and Staff row 2 on
		// the add, import and details screens, but rows 2 and 3 on the list screen.
		groups.performItemClick(groups.getAdapter().getView(row, null, groups), row, row);
	}

	@Test
	public void addedMemberShowsInTheMemberListAndTheLocalDatabase() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btn_member).performClick();
		AddNewMemberActivity add = opened(main, AddNewMemberActivity.class);
		type(add, R.id.txt_add_membername, "Wang Fang");
		// The mobile is typed with spaces; the stored value checked below has none, so the spaces
		// are removed before sending.
		type(add, R.id.txt_add_mobil, "138 1111 0009");
		add.findViewById(R.id.relativeLayout_fold_data).performClick();
		add.findViewById(R.id.txt_add_member_gender).performClick();
		// Gender is chosen by list position: position 1 is stored as gender "2" in the assertion
		// below.
		latestDialog().getListView().performItemClick(null, 1, 1);
		add.findViewById(R.id.txt_add_member_birthday).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May and the stored birthday reads
		// "1995-05-06".
		birthday.updateDate(1995, 4, 6);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted to the main thread
		// before the next field is typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(add, R.id.txt_add_points, "20");
		type(add, R.id.txt_add_amount, "50");
		pickGroup(add, R.id.btn_select_group, 1); // VIP
		add.findViewById(R.id.template_two).performClick();
		add.findViewById(R.id.ckbSend).performClick();
		// One save carries the chosen SMS template and the send box, so the newest sms row below
		// is the one this save produced.
		add.findViewById(R.id.add_new_member_btnSave).performClick();
		awaitToast(add.getString(R.string.add_success));

		Map<String, Object> sent = stored("Wang Fang");
		// Every field comes back as a string in the Backend row, including tag "1" for the VIP
		// pick.
		assertEquals(Arrays.asList("13811110009", "2", "1995-05-06", "1", "20", "50"), Arrays.asList(sent.get("mobile"),
				sent.get("gender"), sent.get("birthday"), sent.get("tag"), sent.get("points"), sent.get("amounts")));
		// New sms rows are appended, so the last one, at size()-1, is this save's message.
		Map<String, Object> sms = Backend.table("sms").get(Backend.table("sms").size() - 1);
		assertEquals("13811110009", sms.get("phone"));
		assertTrue(str(sms.get("msg")).startsWith(add.getString(R.string.addmember_template2_sms)));
		SyncMember local = new MemberBLL(context).getHardMemberDetail(str(sent.get("tcid")));
		assertEquals(1, local.getTag());
		assertEquals("1995-05-06", local.getBirthday());

		add.findViewById(R.id.allMember).performClick();
		MemberAllMemberActivity list = opened(add, MemberAllMemberActivity.class);
		// Three rows: the two seeded members plus the new one, which sorts by initial to the last
		// position, 3.
		await(() -> rows(list) == 3);
		ListView members = (ListView) list.findViewById(R.id.list_member);
		assertEquals("W|Wang Fang(" + list.getString(R.string.member_details_credits) + ":20)", member(members, 3));
	}

	@Test
	public void memberListShowsGroupsSearchesAndLeadsToNewAndExitedMembers() throws Exception {
		MemberAllMemberActivity list = memberList();
		ListView members = (ListView) list.findViewById(R.id.list_member);
		String points = list.getString(R.string.member_details_credits);
		// Members sort by name initial, and each is the first of its letter, so both rows carry a
		// header prefix.
		assertEquals("H|Han Meimei(" + points + ":0)", member(members, 1));
		assertEquals("L|Li Lei(" + points + ":50)", member(members, 2));

		// Searching by a full mobile number narrows the list to one row.
		type(list, R.id.txt_keywords, "13811110001");
		list.findViewById(R.id.btn_search).performClick();
		await(() -> rows(list) == 1);
		assertTrue(member(members, 1).startsWith("L|Li Lei"));
		// A lowercase part of the name also matches a capitalised name.
		type(list, R.id.txt_keywords, "meimei");
		list.findViewById(R.id.btn_search).performClick();
		await(() -> member(members, 1).startsWith("H|Han Meimei"));
		// Clearing the keyword brings both rows back without another click on search.
		type(list, R.id.txt_keywords, "");
		await(() -> rows(list) == 2);

		// Row 2 of the list's popup is VIP, which holds one seeded member; the button then shows
		// the group name with that count.
		pickGroup(list, R.id.btn_select_group, 2); // VIP
		await(() -> rows(list) == 1);
		assertTrue(member(members, 1).startsWith("H|Han Meimei"));
		assertEquals("VIP(1)", ((TextView) list.findViewById(R.id.btn_select_group)).getText().toString());

		// Position 0 is the new-member header, started for a result with request code 2.
		members.performItemClick(null, 0, 0);
		assertEquals(2, shadowOf(list).getNextStartedActivityForResult().requestCode);
		// With one row left, the exited-member footer moves to position 2; it starts
		// ExitMemberActivity with request code 3.
		members.performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult exited = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ExitMemberActivity.class.getName(), exited.intent.getComponent().getClassName());
		assertEquals(3, exited.requestCode);
	}

	@Test
	public void exitedMemberMovedToAGroupShowsThereInTheList() throws Exception {
		// Position 3 is the exited-member footer, after the two member rows.
		MemberAllMemberActivity list = memberList();
		((ListView) list.findViewById(R.id.list_member)).performItemClick(null, 3, 3);
		ExitMemberActivity exit = opened(list, ExitMemberActivity.class);
		ListView exited = (ListView) exit.findViewById(R.id.member_newmemberlist);
		await(() -> exited.getAdapter().getCount() == 1);
		// The group button sits inside the exited row's own view, built here from the adapter, so
		// no list click is needed first.
		exited.getAdapter().getView(0, null, exited).findViewById(R.id.btn_group).performClick();
		ListView groups = (ListView) latestDialog().findViewById(R.id.member_list);
		// This dialog's list is not pickGroup's popup: its row 2 is Staff, which is stored as tag
		// 2.
		groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 2); // Staff
		// The tag change reaches the local store asynchronously, so it is awaited before the
		// Backend row is checked.
		await(() -> new MemberBLL(context).getSoftMemberDetail("502").getTag() == 2);
		assertEquals("2", stored("Han Meimei").get("tag"));
		exit.findViewById(R.id.newmember_btnbacks).performClick();
		await(exit::isFinishing);
		// Leaving the exited list returns result code 6 to the member list.
		assertEquals(6, shadowOf(exit).getResultCode());

		// returnTo hands that result to the list, which must then show the moved member under
		// Staff, row 3 of the list's popup.
		returnTo(list, exit);
		pickGroup(list, R.id.btn_select_group, 3); // Staff
		await(() -> rows(list) == 1);
		assertTrue(member((ListView) list.findViewById(R.id.list_member), 1).startsWith("H|Han Meimei"));
	}

	@Test
	public void newMemberDeletedInItsDetailsLeavesTheList() throws Exception {
		// Position 0 opens the new-member screen, which lists the one seeded new member.
		MemberAllMemberActivity list = memberList();
		((ListView) list.findViewById(R.id.list_member)).performItemClick(null, 0, 0);
		MemberNewMemberActivity fresh = opened(list, MemberNewMemberActivity.class);
		ListView news = (ListView) fresh.findViewById(R.id.member_newmemberlist);
		await(() -> news.getAdapter().getCount() == 1);
		news.performItemClick(null, 0, 0);
		MemberSoftcardDetailsActivity details = opened(fresh, MemberSoftcardDetailsActivity.class);
		// The delete button is clicked after btnRight, in the edit mode that btnRight turns on.
		details.findViewById(R.id.btnRight).performClick();
		details.findViewById(R.id.softcard_delete).performClick();
		confirmLatestDialog();
		await(details::isFinishing);
		// Results go back one level at a time, from details to the new-member screen and from
		// there to the member list, which then shows one row.
		returnTo(fresh, details);
		fresh.findViewById(R.id.newmember_btnbacks).performClick();
		returnTo(list, fresh);

		assertEquals(1, rows(list));
		assertTrue(member((ListView) list.findViewById(R.id.list_member), 1).startsWith("H|Han Meimei"));
		// The Backend keeps the member's row and flags it isdeleted, while the local record is
		// gone altogether.
		assertEquals("1", stored("Li Lei").get("isdeleted"));
		assertEquals(null, new MemberBLL(context).getSoftMemberDetail("501"));
	}

	@Test
	public void cardMemberOpenedFromTheListShowsCallsTextsAndSavesEdits() throws Exception {
		// Added before home() so the first sync brings the card member in; it sorts last, under Z,
		// at position 3.
		addCardMember("Zhou Qiang", "13900001111");
		MemberAllMemberActivity list = memberList();
		ListView members = (ListView) list.findViewById(R.id.list_member);
		assertTrue(member(members, 3).startsWith("Z|Zhou Qiang"));
		members.performItemClick(null, 3, 3);
		MemberHardcardDetailsActivity card = opened(list, MemberHardcardDetailsActivity.class);
		// The list passes the member's tcid as a String extra, equal to the Backend's tcid once
		// run through str.
		String tcid = card.getIntent().getStringExtra("tcid");
		assertEquals(str(stored("Zhou Qiang").get("tcid")), tcid);
		assertEquals("Zhou Qiang", text(card, R.id.member_details_hardcard_name));
		assertEquals("13900001111", text(card, R.id.member_details_hardcard_phone_text));

		card.findViewById(R.id.details_imageView_qr).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof QRDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		card.findViewById(R.id.details_btn_call).performClick();
		// The call dialog's neutral button dials; the looper is idled so the started call is
		// recorded before it is read.
		latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001111", call.getDataString());
		// The send button opens the app's own SMS screen with the same tcid, not a system SMS
		// intent.
		card.findViewById(R.id.details_btn_send).performClick();
		Intent sms = shadowOf(card).getNextStartedActivity();
		assertEquals(SendSmsActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals(tcid, sms.getStringExtra("tcid"));

		// The update button toggles: the first click allows editing and the second saves.
		card.findViewById(R.id.details_btn_update).performClick();
		type(card, R.id.member_details_hardcard_phone_edit, "13900002222");
		type(card, R.id.details_txt_memos, "window seat");
		// On this screen's popup Staff is row 2, stored locally as tag 2.
		pickGroup(card, R.id.btn_select_group, 2); // Staff
		card.findViewById(R.id.details_btn_update).performClick();
		awaitToast(card.getString(R.string.update_detail_succeed));
		assertEquals("13900002222", text(card, R.id.member_details_hardcard_phone_text));
		assertEquals("13900002222", stored("Zhou Qiang").get("mobile"));
		assertEquals("window seat", stored("Zhou Qiang").get("bizmemo"));
		assertEquals(2, new MemberBLL(context).getHardMemberDetail(tcid).getTag());
		card.findViewById(R.id.details_setting_info_btnBack).performClick();
		// Leaving after a save returns RESULT_OK, which returnTo below hands to the list.
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());

		returnTo(list, card);
		pickGroup(list, R.id.btn_select_group, 3); // Staff
		await(() -> rows(list) == 1);
		assertTrue(member(members, 1).startsWith("Z|Zhou Qiang"));
	}

	@Test
	public void cardMemberUnderPhonePrivacyKeepsAndDialsItsRealNumber() throws Exception {
		// A privacy row with ishiddenphone "1" is stored before login, so the settings the app
		// loads hide members' numbers.
		Backend.table("privacy").add(new HashMap<String, Object>(Map.of("bid", "1", "id", "990", "adminid", "11",
				"isopenpsw", "1", "psw", "", "ishiddenphone", "1", "isforceuselocalsms", "0",
				"isallownegativebalance", "0", "isallowemailchange", "1")));
		addCardMember("Zhou Qiang", "13900001111");
		MemberAllMemberActivity list = memberList();
		// getIsshowphone must report "1" before the details open, so that the masked display is
		// the one checked below.
		await(() -> "1".equals(SharePreferenceHelper.GetPrivacyResp(context).getIsshowphone()));
		((ListView) list.findViewById(R.id.list_member)).performItemClick(null, 3, 3);
		MemberHardcardDetailsActivity card = opened(list, MemberHardcardDetailsActivity.class);
		// The first three and last four digits stay visible and the middle four are masked.
		assertEquals("139****1111", text(card, R.id.member_details_hardcard_phone_text));

		card.findViewById(R.id.details_btn_update).performClick();
		// Only the memo changes; the masked text must not be written back, and the stored mobile
		// stays the full number.
		type(card, R.id.details_txt_memos, "window seat");
		card.findViewById(R.id.details_btn_update).performClick();
		awaitToast(card.getString(R.string.update_detail_succeed));
		assertEquals("13900001111", stored("Zhou Qiang").get("mobile"));
		// The call button stays enabled and dials the full number, though the screen shows the
		// masked one.
		assertTrue(card.findViewById(R.id.details_btn_call).isEnabled());
		card.findViewById(R.id.details_btn_call).performClick();
		latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:13900001111", shadowOf(card).getNextStartedActivity().getDataString());
	}

	@Test
	public void cardMemberDeletedInItsDetailsLeavesTheList() throws Exception {
		addCardMember("Zhou Qiang", "13900001111");
		MemberAllMemberActivity list = memberList();
		((ListView) list.findViewById(R.id.list_member)).performItemClick(null, 3, 3);
		MemberHardcardDetailsActivity card = opened(list, MemberHardcardDetailsActivity.class);
		card.findViewById(R.id.details_btn_update).performClick();
		// Delete is reached after the update button turns on edit mode.
		card.findViewById(R.id.details_member_hardcard_btn_delete).performClick();
		confirmLatestDialog();
		await(card::isFinishing);
		// The details close with result code 3; after returnTo the list shows only the two seeded
		// rows.
		assertEquals(3, shadowOf(card).getResultCode());

		returnTo(list, card);
		assertEquals(2, rows(list));
		assertEquals("1", stored("Zhou Qiang").get("isdeleted"));
		// Because the Backend row is only flagged, its tcid can still be read to show that the
		// local record is gone.
		assertEquals(null, new MemberBLL(context).getHardMemberDetail(str(stored("Zhou Qiang").get("tcid"))));
	}

	@Test
	public void memberPutInAGroupFromTheListShowsUnderThatGroup() throws Exception {
		MemberAllMemberActivity list = memberList();
		ListView members = (ListView) list.findViewById(R.id.list_member);
		// getView(2) builds the row for the second member, whose own group button opens the group
		// dialog from the list.
		members.getAdapter().getView(2, null, members).findViewById(R.id.btn_group).performClick(); // Li Lei
		ListView groups = (ListView) latestDialog().findViewById(R.id.member_list);
		// Row 2 of the dialog is Staff, stored as tag 2 for cid 501.
		groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 2); // Staff
		await(() -> new MemberBLL(context).getSoftMemberDetail("501").getTag() == 2);
		assertEquals("2", stored("Li Lei").get("tag"));
		// On the list's popup Staff is row 3.
		pickGroup(list, R.id.btn_select_group, 3); // Staff
		await(() -> rows(list) == 1);
		assertTrue(member(members, 1).startsWith("L|Li Lei"));
	}

	@Test
	public void groupRenamedInTheEditorShowsInTheListsGroupChoice() throws Exception {
		MemberAllMemberActivity list = memberList();
		list.findViewById(R.id.btn_select_group).performClick();
		PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
		// Besides the group rows, the popup has an edit entry that opens the group screen; that
		// screen's right button opens the editor.
		popup.getContentView().findViewById(R.id.tv_edit_group).performClick();
		MemberSetGroupActivity setGroup = opened(list, MemberSetGroupActivity.class);
		setGroup.findViewById(R.id.btnRight).performClick();
		MemberGroupCompile compile = opened(setGroup, MemberGroupCompile.class);
		ListView places = (ListView) compile.findViewById(R.id.memeber_groupcompile);
		// Row 2 of the editor is the third group, the one with tag "3" in the Backend.
		places.performItemClick(places.getAdapter().getView(2, null, places), 2, 2);
		((EditText) latestDialog().findViewById(R.id.group_item)).setText("Family");
		confirmLatestDialog();
		// Idling applies what the confirm button posted before the editor is closed.
		shadowOf(Looper.getMainLooper()).idle();
		// member_compiles closes the editor, and returnTo hands its result to the group screen,
		// whose names then include the new one.
		compile.findViewById(R.id.member_compiles).performClick();
		returnTo(setGroup, compile);
		ListView names = (ListView) setGroup.findViewById(R.id.set_group_list);
		await(() -> "Family".equals(names.getAdapter().getItem(2)));
		setGroup.findViewById(R.id.btnBack).performClick();
		returnTo(list, setGroup);

		// The PopupWindow fetched before the editor opened is read again, and it now lists the new
		// name.
		ListView choice = (ListView) popup.getContentView().findViewById(R.id.member_grouplist);
		// Row 4 on the list's popup is row 2 of the editor, two places lower, just as VIP and
		// Staff sit at rows 2 and 3 there; the bracketed 0 is its member count.
		View family = choice.getAdapter().getView(4, null, choice);
		assertEquals("Family(0)", ((TextView) family.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Family", Backend.table("group").stream().filter(g -> "3".equals(g.get("tag"))).findFirst()
				.get().get("groupname"));
	}

	/** The phone's address book: the rows the contacts provider holds. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each entry is {name, number}. The list is static, so it outlives each test and each
		 * provider instance, and the test that uses it clears it first.
		 */
		static final List<String[]> PEOPLE = new ArrayList<String[]>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * The URI, selection, arguments and order are all ignored: every query returns all people,
		 * with the name in the first column and the number in the second.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are the caller's projection, and MatrixCursor.addRow throws
			// IllegalArgumentException unless there are exactly two, one per value.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] person : PEOPLE)
				cursor.addRow(new Object[] { person[0], person[1] });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Insert, delete and update change nothing and report null or 0 rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsImportedIntoAGroupShowInTheMemberList() throws Exception {
		// PEOPLE is static, so it is cleared before it is filled.
		Contacts.PEOPLE.clear();
		// The import removes the dashes, as the stored "13900002222" below shows.
		Contacts.PEOPLE.add(new String[] { "Zhang Wei", "139-0000-2222" });
		// This number already belongs to a seeded member, and this person is left unpicked.
		Contacts.PEOPLE.add(new String[] { "Li Lei", "13811110001" });
		Contacts.PEOPLE.add(new String[] { "Chen Jing", "13900003333" });
		// Registering under ContactsContract.AUTHORITY routes the app's contact queries to
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MainActivity main = home();
		main.findViewById(R.id.btn_member).performClick();
		AddNewMemberActivity add = opened(main, AddNewMemberActivity.class);
		add.findViewById(R.id.addbook).performClick();
		ImportNewMemberActivity contacts = opened(add, ImportNewMemberActivity.class);
		ListView people = (ListView) contacts.findViewById(R.id.import_new_member_contacts_lists);
		// All three people are listed, including the one who is already a member.
		await(() -> people.getAdapter().getCount() == 3);
		for (int position : new int[] { 0, 2 }) // Chen Jing, Zhang Wei (by initial)
			people.performItemClick(people.getAdapter().getView(position, null, people), position, position);
		// On the import screen VIP is row 1, so both imported people join VIP.
		pickGroup(contacts, R.id.btn_select_group, 1); // VIP
		contacts.findViewById(R.id.import_new_member_btnImport).performClick();
		// Importing closes the screen with RESULT_OK.
		await(contacts::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
		assertEquals("13900002222", stored("Zhang Wei").get("mobile"));

		returnTo(add, contacts);
		add.findViewById(R.id.allMember).performClick();
		MemberAllMemberActivity list = opened(add, MemberAllMemberActivity.class);
		// Four rows: the two seeded members plus the two imports.
		await(() -> rows(list) == 4);
		pickGroup(list, R.id.btn_select_group, 2); // VIP
		// VIP, row 2 of the list's popup, holds the two imports and one seeded member: three rows,
		// with C first and Z third.
		await(() -> rows(list) == 3);
		ListView members = (ListView) list.findViewById(R.id.list_member);
		assertTrue(member(members, 1).startsWith("C|Chen Jing"));
		assertTrue(member(members, 3).startsWith("Z|Zhang Wei"));
	}

	@Test
	public void savedSearchIsCreatedRunRenamedAndDeletedFromTheList() throws Exception {
		MemberAllMemberActivity list = memberList();
		list.findViewById(R.id.btn_advanced_search).performClick();
		MemberAdvancedSearchActivity searches = opened(list, MemberAdvancedSearchActivity.class);
		ListView saved = (ListView) searches.findViewById(R.id.member_search_list);
		// With no saved search the empty notice shows; it shows again once the only search is
		// deleted.
		await(() -> searches.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

		searches.findViewById(R.id.btn_newconstruction).performClick();
		MemberNewConstructionSearchActivity search = opened(searches, MemberNewConstructionSearchActivity.class);
		ListView conditions = (ListView) search.findViewById(R.id.search_template_list);
		// Wait until the two ready-made conditions have loaded.
		await(() -> conditions.getCount() == 2);
		conditions.performItemClick(null, 0, 0); // Women
		search.findViewById(R.id.search_run).performClick();
		// The result text ends with a newline followed by the single matching member's name.
		await(() -> text(search, R.id.search_result).endsWith("\nHan Meimei"));
		type(search, R.id.search_title_edit, "Ladies");
		// btnRight saves the search under the typed title and closes the screen.
		search.findViewById(R.id.btnRight).performClick();
		await(search::isFinishing);
		returnTo(searches, search);
		assertEquals("Ladies", title(saved, 0));

		saved.performItemClick(null, 0, 0);
		// A saved search opens in the same screen, and its title field fills in once the search
		// has loaded.
		MemberNewConstructionSearchActivity rename = opened(searches, MemberNewConstructionSearchActivity.class);
		EditText name = (EditText) rename.findViewById(R.id.search_title_edit);
		await(() -> name.getText().toString().equals("Ladies"));
		name.setText("Women");
		// Saving an opened search renames it in place, so the list still holds one entry.
		rename.findViewById(R.id.btnRight).performClick();
		await(rename::isFinishing);
		returnTo(searches, rename);
		assertEquals("Women", title(saved, 0));
		assertEquals(1, saved.getCount());

		saved.performItemClick(null, 0, 0);
		MemberNewConstructionSearchActivity edit = opened(searches, MemberNewConstructionSearchActivity.class);
		// Wait until loading ends, so the delete acts on the loaded search.
		await(() -> !edit.isShowingLoading());
		edit.findViewById(R.id.search_delete).performClick();
		confirmLatestDialog();
		await(edit::isFinishing);
		returnTo(searches, edit);
		assertEquals(0, saved.getCount());
		assertEquals(View.VISIBLE, searches.findViewById(R.id.tv_no_data).getVisibility());
		// Deleting also removes the Backend query row.
		assertTrue(Backend.table("query").isEmpty());
	}

	/**
	 * Builds a fresh view for the position and reads its title, so the value reflects the
	 * adapter's current data.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText()
				.toString();
	}

	@Test
	public void mistakesOnTheMemberScreensShowTheirMessages() throws Exception {
		// Added before home() so the list has three rows, with the card member at position 3.
		addCardMember("Zhou Qiang", "13900001111");
		MainActivity main = home();
		main.findViewById(R.id.btn_member).performClick();
		AddNewMemberActivity add = opened(main, AddNewMemberActivity.class);
		type(add, R.id.txt_add_membername, "No Phone");
		// Without a mobile the save stops at once with a toast and sends nothing, so no await is
		// needed.
		add.findViewById(R.id.add_new_member_btnSave).performClick();
		assertEquals(add.getString(R.string.nocall), ShadowToast.getTextOfLatestToast());
		type(add, R.id.txt_add_mobil, "13811110001"); // Li Lei's
		add.findViewById(R.id.add_new_member_btnSave).performClick();
		// A mobile already held by a member is refused with the server's message, and the member
		// table keeps its three rows: two seeded plus the card member.
		awaitToast("该手机号已是本店会员");
		assertEquals(3, Backend.table("member").size());

		add.findViewById(R.id.allMember).performClick();
		MemberAllMemberActivity list = opened(add, MemberAllMemberActivity.class);
		await(() -> rows(list) == 3);
		// A keyword made only of a space counts as empty.
		type(list, R.id.txt_keywords, " ");
		list.findViewById(R.id.btn_search).performClick();
		assertEquals(list.getString(R.string.input_serch_key), ShadowToast.getTextOfLatestToast());
		((ListView) list.findViewById(R.id.list_member)).performItemClick(null, 3, 3);
		MemberHardcardDetailsActivity card = opened(list, MemberHardcardDetailsActivity.class);
		card.findViewById(R.id.details_btn_update).performClick();
		// Clearing the mobile while editing is refused, and the stored number stays as it was.
		type(card, R.id.member_details_hardcard_phone_edit, "");
		card.findViewById(R.id.details_btn_update).performClick();
		assertEquals(card.getString(R.string.input_call), ShadowToast.getTextOfLatestToast());
		assertEquals("13900001111", stored("Zhou Qiang").get("mobile"));

		// MemberGroupCompile is started directly, with a "list" extra of two groups built by
		// group().
		Intent places = new Intent().putExtra("list", new ArrayList<Map<String, Object>>(Arrays.asList(
				group("VIP"), group("Staff"))));
		MemberGroupCompile compile = Robolectric.buildActivity(MemberGroupCompile.class, places).setup().get();
		ListView groups = (ListView) compile.findViewById(R.id.memeber_groupcompile);
		for (String name : new String[] { "", "Staff" }) {
			// Each pass renames row 0: an empty name and the other group's name are both refused,
			// each with its own toast.
			groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
			((EditText) latestDialog().findViewById(R.id.group_item)).setText(name);
			confirmLatestDialog();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(compile.getString(name.isEmpty() ? R.string.group_name_isnull : R.string.group_name_repetition),
					ShadowToast.getTextOfLatestToast());
		}
		// After both refusals, row 0 still reads VIP.
		assertEquals("VIP", ((TextView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.edit_group))
				.getText().toString());
	}

	/**
	 * One group entry in the form MemberGroupCompile's "list" extra holds: the name under
	 * memberGroup and an icon resource under memberImage.
	 */
	private static Map<String, Object> group(String name) {
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("memberGroup", name);
		group.put("memberImage", R.drawable.member_group2);
		return group;
	}
}
