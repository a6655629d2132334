/*
 * Runs the soft-card details screen on its own, with cid 501 saved in the local store before each
 * test. It checks what the screen returns to its caller: RESULT_OK after an edit, 1 when the
 * member is missing locally, and 2 when a leave notice arrives for the shown member.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.EditText;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.SyncMember;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MemberSoftcardDetailsActivityTest extends ScreenTestBase {

	/**
	 * Runs before every test; Gson parses the JSON into the same SyncMember class that the store
	 * saves.
	 */
	@Before
	public void storeMemberLocally() {
		// The seeded app member Li Lei as the member sync stores him.
		new MemberBLL(context).saveMember(new Gson().fromJson("{\"cid\":501,\"tcid\":0,\"cardnum\":10000101,"
				+ "\"bid\":1,\"clientname\":\"Li Lei\",\"mobile\":\"13811110001\",\"discounts\":\"10\","
				+ "\"amounts\":\"100\",\"points\":\"50\",\"tag\":-1,\"isdeleted\":0}", SyncMember.class));
	}

	private MemberSoftcardDetailsActivity start(String cid) {
		// As MemberAllMemberActivity starts it: String cid, request 1.
		Intent intent = new Intent(context, MemberSoftcardDetailsActivity.class);
		intent.putExtra("cid", cid);
		return Robolectric.buildActivity(MemberSoftcardDetailsActivity.class, intent).setup().get();
	}

	@Test
	public void editedMemoIsSavedAndTheCallerReloads() throws Exception {
		final MemberSoftcardDetailsActivity activity = start("501");
		final Button btnEdit = (Button) activity.findViewById(R.id.btnRight);
		// The first click allows editing and the second one saves.
		btnEdit.performClick();
		((EditText) activity.findViewById(R.id.softcard_memo)).setText("likes tea");
		((EditText) activity.findViewById(R.id.softcard_discount)).setText("90");
		btnEdit.performClick();
		// The label returning to btn_compile's text marks the end of the save, so the store is
		// read only after it.
		await(() -> btnEdit.getText().toString().equals(activity.getString(R.string.btn_compile)));

		SyncMember stored = new MemberBLL(context).getSoftMemberDetail("501");
		assertEquals("likes tea", stored.getBizmemo());
		assertEquals("90", stored.getDiscounts());
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void memberMissingLocallyAsksForAResync() {
		// cid 999 is not stored, so the screen finishes during setup itself.
		MemberSoftcardDetailsActivity activity = start("999");
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void memberLeavingTheShopClosesWithResult2() throws Exception {
		final MemberSoftcardDetailsActivity activity = start("501");
		// What JPushReciever sends for command "b2|501".
		Intent notice = new Intent("com.fennonor.mycardtoon.notice.ACTION_B2");
		notice.putExtra("cid", "501");
		// LocalBroadcastManager delivers through the main looper rather than inside sendBroadcast,
		// hence the await.
		LocalBroadcastManager.getInstance(context).sendBroadcast(notice);
		await(() -> activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());
	}
}
