/*
 * Walks the branch screens the way the shop profile opens them, and checks list rows as
 * "name|tel|address" strings along with the branch table records. branches() waits until the
 * list's row count equals the table's size. openRow() opens the first branch for editing and waits
 * until its fields are loaded. handBack() returns a finished screen's result and then runs the
 * main looper's pending work, so the list has reloaded before it is checked.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fennonor.backend.Backend;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The branch jobs, from the shop profile's branches entry, against the backend stand-in (seeded
 * with one branch of the demo shop, "Demo Cafe East").
 */
public class BranchJobsTest extends ScreenTestBase {
	@Test
	public void profileListsTheShopsBranches() throws Exception {
		BranchActivity list = branches();
		assertEquals("Demo Cafe East|010-22223333|East Road 2", row(list, 0));
		assertEquals(View.GONE, list.findViewById(R.id.txt_no_data).getVisibility());
	}

	@Test
	public void addedBranchWithItsMapPointJoinsTheList() throws Exception {
		BranchActivity list = branches();
		list.findViewById(R.id.btn_add).performClick();
		NewBranchActivity add = opened(list, NewBranchActivity.class);
		// With the name empty, the screen shows a toast and stays open.
		add.findViewById(R.id.btn_complete).performClick(); // the name is still empty
		assertEquals(add.getString(R.string.input_branch_name), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		type(add, R.id.edit_name_content, "Demo Cafe West");
		type(add, R.id.edit_address_content, "West Road 5");
		type(add, R.id.edit_tel_content, "010-44445555");
		add.findViewById(R.id.btnMap).performClick();
		ChooseLoactionActivity map = opened(add, ChooseLoactionActivity.class);
		type(map, R.id.txtLat, "39.88");
		type(map, R.id.txtLon, "116.3");
		// btnRight confirms the map point; the lat and lon are handed back to the add screen.
		map.findViewById(R.id.btnRight).performClick();
		handBack(add, map);
		add.findViewById(R.id.btn_complete).performClick();
		await(add::isFinishing);
		assertEquals(add.getString(R.string.add_branch_success), ShadowToast.getTextOfLatestToast());

		handBack(list, add);
		// Two rows: the seeded branch plus the new one, which is also stored second in the table.
		await(() -> rows(list) == 2);
		Map<String, Object> added = Backend.table("branch").get(1);
		assertEquals("Demo Cafe West|010-44445555|West Road 5", row(list, 1));
		assertEquals("39.88", added.get("lat"));
		assertEquals("116.3", added.get("lon"));
		// The new branch is stored with bid "1".
		assertEquals("1", added.get("bid"));
	}

	@Test
	public void editedBranchIsUpdatedInTheList() throws Exception {
		BranchActivity list = branches();
		NewBranchActivity edit = openRow(list);
		assertTrue(((CheckBox) edit.findViewById(R.id.cb_isshow)).isChecked());
		type(edit, R.id.edit_name_content, "Demo Cafe Station");
		type(edit, R.id.edit_tel_content, "010-66667777");
		((CheckBox) edit.findViewById(R.id.cb_isshow)).setChecked(false);
		edit.findViewById(R.id.btn_complete).performClick();
		await(edit::isFinishing);
		assertEquals(edit.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());

		handBack(list, edit);
		assertEquals("Demo Cafe Station|010-66667777|East Road 2", row(list, 0));
		Map<String, Object> stored = Backend.table("branch").get(0);
		assertEquals("Demo Cafe Station", stored.get("name"));
		// The unchecked "show" box is stored as "0".
		assertEquals("0", stored.get("isshow"));
	}

	@Test
	public void deletedBranchLeavesTheListEmpty() throws Exception {
		BranchActivity list = branches();
		NewBranchActivity edit = openRow(list);
		edit.findViewById(R.id.btn_del).performClick();
		// The neutral button of the confirm dialog is the one that confirms the deletion.
		latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(edit::isFinishing);
		assertEquals(edit.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// Even after a successful delete, the edit screen reports RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

		handBack(list, edit);
		assertEquals(0, rows(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no_data).getVisibility());
		assertTrue(Backend.table("branch").isEmpty());
	}

	// ---- steps ----

	/** The branch list as the shop profile's branches entry opens it, with its reply in. */
	private BranchActivity branches() throws Exception {
		MoreShopInfoActivity profile = Robolectric.buildActivity(MoreShopInfoActivity.class).setup().get();
		profile.findViewById(R.id.rl_branch).performClick();
		BranchActivity list = opened(profile, BranchActivity.class);
		// Polls until the adapter holds as many rows as the branch table; with the seed that is 1.
		await(() -> rows(list) == Backend.table("branch").size());
		return list;
	}

	/** Taps the first branch and waits until the edit screen has loaded it. */
	private NewBranchActivity openRow(BranchActivity list) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.branch_list);
		// Position 0 is the first branch, because this ListView has no pull-to-refresh header.
		view.performItemClick(null, 0, 0);
		NewBranchActivity edit = opened(list, NewBranchActivity.class);
		// 151 is the seeded branch's id, passed to the edit screen as a String extra.
		assertEquals("151", edit.getIntent().getStringExtra("id"));
		// The delete button being visible shows the screen is in edit mode; the loaded name is
		// then checked.
		await(() -> edit.findViewById(R.id.btn_del).getVisibility() == View.VISIBLE);
		assertEquals("Demo Cafe East", text(edit, R.id.edit_name_content));
		return edit;
	}

	/** Hands the finished screen's result back to the screen that started it, which handles it. */
	private static void handBack(Activity caller, Activity finished) {
		returnTo(caller, finished);
		// Runs the work posted on the main looper, such as the list reload the caller starts on
		// getting the result, before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(BranchActivity list) {
		return ((ListView) list.findViewById(R.id.branch_list)).getAdapter().getCount();
	}

	/** A branch row as "name|tel|address". */
	private static String row(BranchActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.branch_list);
		View row = row(view, position);
		return text(row, R.id.txt_name_content) + "|" + text(row, R.id.txt_tel_content) + "|"
				+ text(row, R.id.txt_address_content);
	}
}
