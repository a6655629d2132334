package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fennonor.app.entity.MemberGroup;
import com.fennonor.app.helper.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MemberSetGroupActivityTest extends ScreenTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void groupsRenamedInTheEditorAreSavedAndTheCallerReloads() throws Exception {
		// As MemberAllMemberActivity starts it: no extras, request 9.
		MemberSetGroupActivity activity = Robolectric.buildActivity(MemberSetGroupActivity.class).setup().get();
		activity.findViewById(R.id.btnRight).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemberGroupCompile.class.getName(), editor.getComponent().getClassName());
		ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) editor.getSerializableExtra("list");
		assertEquals(6, list.size());

		// What MemberGroupCompile's save returns after the first two places were named.
		list.get(0).put("memberGroup", "Gold");
		list.get(1).put("memberGroup", "Silver");
		Intent saved = new Intent();
		saved.putExtra("li", list);
		shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, saved);
		final ListView groups = (ListView) activity.findViewById(R.id.set_group_list);
		await(() -> groups.getAdapter().getCount() == 2);

		List<MemberGroup> stored = SharePreferenceHelper.getMemberGroups(context,
				SharePreferenceHelper.GetShop(context).getBid());
		assertEquals("Silver", stored.get(1).getGroupname());
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
