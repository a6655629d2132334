/*
 * Runs messaging jobs through the app's own screens under Robolectric and checks both the screens
 * and the backend tables. The data each test needs is made beforehand through the services. one
 * and reply turn each asynchronous listener into a value the test awaits, and a failure reply into
 * an AssertionError. home starts the main screen and waits for its member sync. hubTab goes on to
 * the marketing hub and keeps it in hub, from which later steps open screens. open builds the
 * screen behind the next intent that a given activity started.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.AddCardMemberResp;
import com.fennonor.app.entity.CardMember2Resp;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.entity.TempMemberRequest;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.BizBlackBoardService;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.MessageService;
import com.fennonor.app.wcf.MessageTemplateService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.backend.Backend;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Messages, votes and events, their history, SMS templates and blackboard notices, each
 * from where the app opens it, against the backend stand-in.
 */
public class MessageJobsTest extends ScreenTestBase {
	/** The marketing hub opened last. */
	private PromotionThePlatformActivity hub;

	/**
	 * Runs before each test, so a pick left over from an earlier test cannot preselect members.
	 */
	@Before
	public void noMembersPicked() {
		SelectMemberActivity.staticMap.clear(); // the pick is static; a closed compose screen clears it
	}

	// ---- helpers ----

	/** Opens the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from) throws Exception {
		// The class comes from the intent's component, so T only decides the cast; a different
		// screen fails at the caller's assignment with a ClassCastException.
		Intent next = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next)
				.setup().get();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * The send button's label for a count: for 1, bein_choose, "1" and bein_member joined.
	 */
	private String picked(int count) {
		return context.getString(R.string.bein_choose) + count + context.getString(R.string.bein_member);
	}

	/** Home, which synchronises the members, groups and privacy settings at start. */
	private MainActivity home() throws Exception {
		// Confirms the sync prompt, then waits until loading has ended and member "502" is in the
		// local database, which shows the sync has written its data.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		confirmLatestDialog();
		await(() -> !main.isShowingLoading() && new MemberBLL(context).getSoftMemberDetail("502") != null);
		return main;
	}

	/** The marketing button's hub on the given tab. */
	private Fragment hubTab(int index) throws Exception {
		// Every started intent is popped and the last one popped is kept, so no stray intent is
		// left behind on main. The hub is built from it and stored in hub.
		MainActivity main = home();
		main.findViewById(R.id.btn_market).performClick();
		Intent market = null;
		for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity())
			market = i;
		hub = Robolectric.buildActivity(PromotionThePlatformActivity.class, market).setup().get();
		return tab(hub, index);
	}

	/**
	 * The listener writes into one-element arrays because the anonymous class can only see
	 * effectively final locals. The done flag, not got, ends the wait, so a null record still
	 * returns.
	 */
	private <T> T one(Consumer<GetOneRecordListener<T>> call) throws Exception {
		final Object[] got = new Object[1];
		final boolean[] done = new boolean[1];
		call.accept(new GetOneRecordListener<T>() {
			public void onFinish(T data) {
				got[0] = data;
				done[0] = true;
			}

			public void onFailed(String message) {
				// Throwing inside the callback stops the test with the server's message when a
				// setup call is rejected.
				throw new AssertionError(message);
			}
		});
		await(() -> done[0]);
		@SuppressWarnings("unchecked")
		T t = (T) got[0];
		return t;
	}

	/**
	 * Unlike one, the wait ends on a non-null reply string, so a reply of null never ends it.
	 */
	private String reply(Consumer<PostRecordResponseListener> call) throws Exception {
		final String[] got = new String[1];
		call.accept(new PostRecordResponseListener() {
			public void onFinish(String s) {
				got[0] = s;
			}

			public void onFailed(String message) {
				throw new AssertionError(message);
			}
		});
		await(() -> got[0] != null);
		return got[0];
	}

	// ---- jobs ----

	@Test
	public void cardMembersSmsButtonSendsAChosenTemplateToThatMemberAndTheShopPaysForTheText() throws Exception {
		// A card member and one SMS template are made through the services, then home syncs them.
		// The member's details screen is opened by tcid once the hard-card record is in the local
		// database.
		TempMemberRequest req = new TempMemberRequest();
		req.setMemberName("Card Fan");
		req.setMobile("13955550001");
		req.setTag("-1");
		CardMember2Resp card = this.<AddCardMemberResp>one(
				l -> new MemberService(context).addTempMember(req, "0", "", l)).getCard();
		reply(l -> new MessageTemplateService(context).addMessageTemplate("SMS", "Half price today", l));
		home();
		await(() -> new MemberBLL(context).getHardMemberDetail(card.getTcid()) != null);
		Intent intent = new Intent(context, MemberHardcardDetailsActivity.class);
		intent.putExtra("tcid", card.getTcid());
		MemberHardcardDetailsActivity member = Robolectric.buildActivity(MemberHardcardDetailsActivity.class, intent)
				.setup().get();
		member.findViewById(R.id.details_btn_send).performClick();
		SendSmsActivity sms = open(member);
		View root = sms.getWindow().getDecorView();
		assertEquals(picked(1), text(root, R.id.btn_select_contact));

		// The template list counts one item, and clicking position 0 copies its text into the
		// message.
		sms.findViewById(R.id.send_sms_model).performClick();
		SmsModelActivity model = open(sms);
		ListView templates = (ListView) model.findViewById(R.id.sms_model_list);
		await(() -> templates.getAdapter().getCount() == 1);
		templates.performItemClick(null, 0, 0);
		returnTo(sms, model);
		assertEquals("Half price today", text(root, R.id.send_sms_content));

		// After sending, the sms table holds the member's phone and the text, and the shop's
		// balance reads "19.9".
		sms.findViewById(R.id.btn_send).performClick();
		awaitToast(sms.getString(R.string.send_sms_succeed));
		Map<String, Object> sent = Backend.table("sms").get(0);
		assertEquals("13955550001", sent.get("phone"));
		assertEquals("Half price today", sent.get("msg"));
		assertEquals("19.9", reply(l -> new AccountService(context).getBalance(l)));
		sms.findViewById(R.id.btn_vote).performClick(); // votes go to app members only
		assertEquals(picked(0), text(root, R.id.btn_select_contact));
	}

	/**
	 * The hub's SMS tab in vote mode: btn_add_vote1 adds the field for a second item, and the VIP
	 * group is picked through the select-all on its heading. The stored vote goes to card 10000102
	 * only and has two item rows tied to it by vote_id.
	 */
	@Test
	public void hubsSmsTabSendsAVoteWithItsItemsToTheMembersOfAGroup() throws Exception {
		View tab = hubTab(2).getView();
		tab.findViewById(R.id.btn_vote).performClick();
		type(tab, R.id.send_sms_content, "Which cake next week?");
		type(tab, R.id.et_vote1, "Cheese");
		tab.findViewById(R.id.btn_add_vote1).performClick();
		type(tab, R.id.et_vote2, "Chocolate");

		tab.findViewById(R.id.btn_select_contact).performClick();
		SelectMemberActivity select = open(hub);
		// The hub asks the select screen for app members.
		assertTrue(select.getIntent().getBooleanExtra("isSoftMember", false));
		ListView members = (ListView) select.findViewById(R.id.stickylistheaderslistview_member);
		await(() -> members.getAdapter().getCount() == 2);
		View vip = row(members, 1); // Han Meimei, the one member of group 1, under its heading
		assertEquals("VIP(1)", text(vip, R.id.name));
		vip.findViewById(R.id.btn_select_all_tag).performClick();
		select.findViewById(R.id.btn_confirm).performClick();
		returnTo(hub, select);
		assertEquals(picked(1), text(tab, R.id.btn_select_contact));

		tab.findViewById(R.id.btn_send).performClick();
		awaitToast(hub.getString(R.string.send_successful));
		// The table already holds a vote, so the new one is read from the last row.
		Map<String, Object> vote = Backend.table("vote").get(Backend.table("vote").size() - 1);
		assertEquals("Which cake next week?", vote.get("content"));
		assertEquals("10000102", vote.get("cardnums"));
		assertEquals(2, Backend.table("voteitem").stream().filter(i -> vote.get("id").equals(i.get("vote_id"))).count());
	}

	/**
	 * From a booking's details the SMS screen opens with the booking's member picked. The photo
	 * comes through the camera choice: the test writes a 60 by 30 picture at the EXTRA_OUTPUT path
	 * that the camera intent carries, then returns RESULT_OK with no data. The history lists the
	 * message, and its detail opens the uploaded image's URL.
	 */
	@Test
	public void bookingsSmsButtonSendsAMessageWithAPhotoThatTheHistoryOpens() throws Exception {
		home();
		BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
		// Runs the pending fragment transaction so that the booking list exists before it is
		// looked up.
		book.getSupportFragmentManager().executePendingTransactions();
		ListView current = list(book, R.id.book_current_list);
		await(() -> rows(current) == 1);
		current.performItemClick(null, 1, 0);
		BookingDetailsActivity booking = open(book);
		booking.findViewById(R.id.btn_sendsms).performClick();
		SendSmsActivity sms = open(booking); // for Li Lei, the booking's member
		View root = sms.getWindow().getDecorView();
		assertEquals(picked(1), text(root, R.id.btn_select_contact));
		type(root, R.id.send_sms_content, "See our new terrace");

		sms.findViewById(R.id.send_image).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Intent camera = shadowOf(sms).getNextStartedActivity();
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60, 30);
		shadowOf(sms).receiveResult(camera, Activity.RESULT_OK, null);
		// The image's delete button shows once a photo is attached.
		assertEquals(View.VISIBLE, sms.findViewById(R.id.send_image_del).getVisibility());
		sms.findViewById(R.id.btn_send).performClick();
		awaitToast(sms.getString(R.string.send_sms_succeed));

		sms.findViewById(R.id.send_sms_btnList).performClick();
		SmsListActivity history = open(sms);
		ListView msgs = list(history, R.id.msg_list);
		await(() -> rows(msgs) == 1);
		assertEquals("See our new terrace", text(row(msgs, 1), R.id.content));
		msgs.performItemClick(null, 1, 0);
		MsgDetailActivity detail = open(history);
		assertEquals("See our new terrace", text(detail.getWindow().getDecorView(), R.id.tv_content));
		detail.findViewById(R.id.iv_image).performClick();
		String image = shadowOf(detail).getNextStartedActivity().getStringExtra("imageurl");
		// The URL has to point into the local server's upload folder, with a numeric .jpg name.
		assertTrue(image.matches("http://127.0.0.1:\\d+/upload/\\d+\\.jpg"));
	}

	/**
	 * btn_active switches the SMS screen to an event while the feedback's author stays picked. In
	 * the history's events tab the new event comes first and the seeded tasting second. One of its
	 * two members joined and one declined, so both counts read 50%/1.
	 */
	@Test
	public void feedbacksSmsButtonSendsAnEventWhoseResultsTheHistoryShows() throws Exception {
		home();
		MoreFeedbackActivity feedback = Robolectric.buildActivity(MoreFeedbackActivity.class).setup().get();
		ListView notes = list(feedback, R.id.feedback_list);
		await(() -> rows(notes) == 1);
		notes.performItemClick(null, 1, 0);
		MoreFeedBackDetailsActivity note = open(feedback);
		note.findViewById(R.id.btn_sms).performClick();
		SendSmsActivity sms = open(note); // for Li Lei, who wrote the note
		View root = sms.getWindow().getDecorView();
		sms.findViewById(R.id.btn_active).performClick();
		assertEquals(picked(1), text(root, R.id.btn_select_contact));
		type(root, R.id.send_sms_content, "Latte art class on Friday");
		sms.findViewById(R.id.btn_send).performClick();
		awaitToast(sms.getString(R.string.send_sms_succeed));

		sms.findViewById(R.id.send_sms_btnList).performClick();
		SmsListActivity history = open(sms);
		history.findViewById(R.id.lin_events).performClick();
		ListView events = list(history, R.id.msg_list);
		await(() -> rows(events) == 2);
		assertEquals("Latte art class on Friday", text(row(events, 1), R.id.content));
		events.performItemClick(null, 2, 0); // the seeded tasting, which two members answered
		EventsDetailsActivity results = open(history);
		View shown = results.getWindow().getDecorView();
		await(() -> !results.isShowingLoading());
		assertEquals("Coffee tasting on Sunday", text(shown, R.id.txt_event));
		String person = results.getString(R.string.person);
		assertEquals("50%/1" + person, text(shown, R.id.tv_jioned));
		assertEquals("50%/1" + person, text(shown, R.id.tv_not_jioned));
		results.findViewById(R.id.linearlayout_not_jioned).performClick();
		VoteMemberDetailsActivity declined = open(results);
		ListView names = (ListView) declined.findViewById(R.id.vote_member_list);
		await(() -> names.getAdapter().getCount() == 1);
		// The declined list joins the name and phone with two spaces.
		assertEquals("Han Meimei  13811110002", names.getAdapter().getItem(0));
	}

	/**
	 * Twenty-one messages to card 10000101 make two history pages, newest first: 20 rows, then 21.
	 * Deleting the newest removes it from the screen and from the msg table. The vote tab holds
	 * one seeded vote, whose id is "601".
	 */
	@Test
	public void historyPagesTheMessagesAndDeletesAMessageAndTheLastVote() throws Exception {
		for (int i = 1; i <= 21; i++) {
			String text = "Note " + i;
			this.<SendSMSResp>one(l -> new MessageService(context).sendMessage3("Demo Cafe", text,
					"0", "10000101", "", "", new ArrayList<String>(), "radio", "msg", l));
		}
		SmsListActivity history = Robolectric.buildActivity(SmsListActivity.class).setup().get();
		ListView msgs = list(history, R.id.msg_list);
		await(() -> rows(msgs) == 20);
		assertEquals("Note 21", text(row(msgs, 1), R.id.content));
		nextPage(msgs);
		await(() -> rows(msgs) == 21);

		history.findViewById(R.id.btn_edit).performClick();
		row(msgs, 1).findViewById(R.id.btn_del).performClick();
		confirmLatestDialog();
		awaitToast(history.getString(R.string.delete_success));
		await(() -> rows(msgs) == 20 && !"Note 21".equals(text(row(msgs, 1), R.id.content)));
		assertEquals(20, Backend.table("msg").size());

		history.findViewById(R.id.lin_vote).performClick();
		await(() -> rows(msgs) == 1);
		history.findViewById(R.id.lin_msg).performClick();
		nextPage(msgs);
		history.findViewById(R.id.lin_vote).performClick(); // before the message page answers
		// However late the message page answers, the vote tab has to keep showing only its one
		// row.
		awaitLoaded(msgs);
		assertEquals(1, rows(msgs));
		msgs.performItemClick(null, 1, 0);
		assertEquals("601", shadowOf(history).getNextStartedActivity().getStringExtra("id"));
		row(msgs, 1).findViewById(R.id.btn_del).performClick();
		confirmLatestDialog();
		// Deleting the only vote empties both the vote table and the list.
		await(() -> Backend.table("vote").isEmpty());
		await(() -> rows(msgs) == 0);
	}

	/**
	 * The template list starts with the one template every shop has. The added template comes
	 * first, with a title built from the shop name and the blackboard_template string. After it is
	 * deleted, picking the remaining template fills the notice with its text.
	 */
	@Test
	public void blackboardTemplateIsAddedDeletedAndPickedForTheNotice() throws Exception {
		View board = hubTab(1).getView();
		board.findViewById(R.id.btn_template).performClick();
		BlackBoardModelActivity templates = open(hub);
		ListView list = list(templates, R.id.msg_list);
		await(() -> rows(list) == 1); // the template every shop gets

		templates.findViewById(R.id.btn_add).performClick();
		BlackBoardModelAddActivity add = open(templates);
		type(add.getWindow().getDecorView(), R.id.txt_content, "New beans have arrived.");
		add.findViewById(R.id.btn_submit).performClick();
		await(add::isFinishing);
		assertEquals(add.getString(R.string.add_modules_success), ShadowToast.getTextOfLatestToast());
		returnTo(templates, add);
		await(() -> rows(list) == 2);
		assertEquals("New beans have arrived.", text(row(list, 1), R.id.content));
		// get(1) is the added row, which follows the shop's own template.
		assertEquals("Demo Cafe" + add.getString(R.string.blackboard_template),
				Backend.table("noticetemplate").get(1).get("title"));

		row(list, 1).findViewById(R.id.btn_message_template_del).performClick();
		confirmLatestDialog();
		awaitToast(templates.getString(R.string.delete_modules_success));
		await(() -> rows(list) == 1);
		row(list, 1).findViewById(R.id.btn_message_template_determine).performClick();
		returnTo(hub, templates);
		assertEquals("We are closed on the holiday.", text(board, R.id.et_content));

		// Once the server has no template left, a pull-down empties the list.
		board.findViewById(R.id.btn_template).performClick();
		BlackBoardModelActivity again = open(hub);
		ListView none = list(again, R.id.msg_list);
		await(() -> rows(none) == 1);
		// The table is emptied behind the open screen, so the pull-down can only bring back an
		// empty answer.
		Backend.table("noticetemplate").clear();
		pullDown(none);
		await(() -> rows(none) == 0);
	}

	/**
	 * Two notices are posted through the service and the later one is listed first. Row 2 is
	 * therefore "Open late on Friday", and a click hands it back to the notice field. The second
	 * visit deletes both notices, each time from the top row.
	 */
	@Test
	public void blackboardHistoryGivesAnEarlierNoticeForReuseAndDeletesNotices() throws Exception {
		for (String notice : new String[] { "Open late on Friday", "Closed for repairs" })
			reply(l -> new BizBlackBoardService(context).updateBlackBoard(notice, l));
		View board = hubTab(1).getView();
		board.findViewById(R.id.btn_history).performClick();
		BlackBoardListActivity history = open(hub);
		ListView list = list(history, R.id.msg_list);
		await(() -> rows(list) == 2);
		list.performItemClick(null, 2, 0);
		returnTo(hub, history);
		assertEquals("Open late on Friday", text(board, R.id.et_content));

		board.findViewById(R.id.btn_history).performClick();
		BlackBoardListActivity again = open(hub);
		ListView notices = list(again, R.id.msg_list);
		await(() -> rows(notices) == 2);
		again.findViewById(R.id.btn_edit).performClick();
		// left is the number of notices that should remain after each delete: 1, then 0.
		for (int left = 1; left >= 0; left--) {
			row(notices, 1).findViewById(R.id.btn_del).performClick();
			confirmLatestDialog();
			awaitToast(again.getString(R.string.delete_black_success));
			// Copied to a final local so that the lambda can read it.
			final int n = left;
			await(() -> Backend.table("notice").size() == n && rows(notices) == n);
			// The reset keeps the first delete's toast from satisfying the next awaitToast.
			ShadowToast.reset();
		}
	}

	/**
	 * Each mistake only shows a toast: blank text, where a single space counts as blank; no
	 * members picked; a vote with one item; an empty notice; and an empty template. The tables end
	 * with no message or notice and with only the one vote that was there before.
	 */
	@Test
	public void mistakesInTheHubShowTheirMessagesAndSendNothing() throws Exception {
		View sms = hubTab(2).getView();
		type(sms, R.id.send_sms_content, " ");
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals(hub.getString(R.string.input_sms), ShadowToast.getTextOfLatestToast());
		type(sms, R.id.send_sms_content, "Two for one");
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals(hub.getString(R.string.choose_send_discount_coupon), ShadowToast.getTextOfLatestToast());
		sms.findViewById(R.id.btn_vote).performClick();
		type(sms, R.id.send_sms_content, "Which cake?");
		type(sms, R.id.et_vote1, "Cheese");
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals(hub.getString(R.string.input_twevote_message), ShadowToast.getTextOfLatestToast());

		View board = tab(hub, 1).getView();
		board.findViewById(R.id.btn_release).performClick();
		assertEquals(hub.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
		board.findViewById(R.id.btn_template).performClick();
		BlackBoardModelActivity templates = open(hub);
		templates.findViewById(R.id.btn_add).performClick();
		BlackBoardModelAddActivity add = open(templates);
		// Cleared so the next check reads this screen's toast and not the identical one from the
		// release button.
		ShadowToast.reset();
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals(hub.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
		// Idling the main looper runs whatever the submit posted, so a queued finish would show up
		// in isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(add.isFinishing());
		assertEquals(0, Backend.table("msg").size() + Backend.table("notice").size());
		assertEquals(1, Backend.table("vote").size());
	}
}
