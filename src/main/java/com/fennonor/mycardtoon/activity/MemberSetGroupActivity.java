/*
 * Reads the shop's groups from preferences, shows their names, and round-trips them through the
 * editor. onClick packs six maps (name, colour image) for MemberGroupCompile. onActivityResult
 * turns the returned maps back into MemberGroup objects in the same order, drops trailing blank
 * places and posts the list with updateMemberGroup. A successful post sets isChanged, which
 * backClicked turns into the result code. The only loading dialog is the one shown while that post
 * runs.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.entity.MemberGroup;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置分组: shows the shop's member groups. The edit button hands the six group places to
 * MemberGroupCompile ("list" in, "li" back), and the renamed groups are saved with
 * updateMemberGroup. Leaves with RESULT_OK once a save went through, so the caller reloads them.
 */
public class MemberSetGroupActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created on the first save and reused; backClicked cancels through it, which works because
	 * the loading dialog is only shown after it exists.
	 */
	private MemberService memberService;
	private ArrayAdapter<String> adapter;
	/**
	 * Set only by a successful save and never cleared, so one save is enough for RESULT_OK on
	 * leaving.
	 */
	private boolean isChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_set_group_activity);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.settings_group);
		findViewById(R.id.btnBack).setOnClickListener(this);
		Button btnEdit = (Button) findViewById(R.id.btnRight);
		btnEdit.setText(R.string.btn_compile);
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setOnClickListener(this);
		// Holds only the group names, in the same order as groups(), so row i is group place i.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.set_group_list)).setAdapter(adapter);
		showGroups();
	}

	private List<MemberGroup> groups() {
		Shop shop = SharePreferenceHelper.GetShop(getApplicationContext());
		// With no stored shop the list is empty: the screen shows nothing and the editor gets six
		// blank places.
		return shop == null ? new ArrayList<MemberGroup>()
				: SharePreferenceHelper.getMemberGroups(getApplicationContext(), shop.getBid());
	}

	private void showGroups() {
		// Cleared first so that reloading after a save replaces the rows instead of appending to
		// them.
		adapter.clear();
		for (MemberGroup group : groups()) {
			adapter.add(group.getGroupname());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
			return;
		}
		// All six places go to the editor, unnamed ones blank, so any of them can be named.
		List<MemberGroup> groups = groups();
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// A member's tag n (1..6) is group place n-1 here.
		for (int i = 0; i < 6; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Places past the stored groups are blank: with 2 groups, places 2 to 5 (tags 3 to 6)
			// go out as "".
			String name = i < groups.size() ? groups.get(i).getGroupname() : null;
			map.put("memberGroup", name == null ? "" : name);
			map.put("memberImage", MemberGroupHelper.getColorRestIdFromTag(i + 1));
			list.add(map);
		}
		Intent intent = new Intent(this, MemberGroupCompile.class);
		intent.putExtra("list", list);
		startActivityForResult(intent, 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or another request code leaves the groups and isChanged untouched.
		if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		List<Map<String, Object>> li = (List<Map<String, Object>>) data.getSerializableExtra("li");
		List<MemberGroup> groups = new ArrayList<MemberGroup>();
		for (Map<String, Object> map : li) {
			MemberGroup group = new MemberGroup();
			// Each returned map becomes one group in list order, so a group's position stays its
			// place.
			group.setGroupname(String.valueOf(map.get("memberGroup")));
			groups.add(group);
		}
		// Places after the last named one stay unused; the ones before keep their place (tag).
		while (!groups.isEmpty() && groups.get(groups.size() - 1).getGroupname().length() == 0) {
			// Example: returned names A, "", B, "", "", "" become A, "", B; the blank second place
			// stays so B keeps tag 3.
			groups.remove(groups.size() - 1);
		}
		if (memberService == null) {
			memberService = new MemberService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.issave));
		memberService.updateMemberGroup(groups, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				isChanged = true;
				// The names are read from preferences again rather than from the list just sent.
				showGroups();
				ToastHelper.showMsg(MemberSetGroupActivity.this, succString, false);
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				// A failed save keeps the old list and leaves isChanged as it was.
				ToastHelper.showMsg(MemberSetGroupActivity.this, failString, false);
			}
		});
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While the save is running, back hides the dialog and cancels the request.
		if (isShowingLoading()) {
			hideLoading();
			memberService.cancel();
		} else {
			isBackAllowed = true;
			// Only when nothing is pending is leaving allowed, with the result code telling the
			// caller whether to reload.
			setResult(isChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		}
	}
}
