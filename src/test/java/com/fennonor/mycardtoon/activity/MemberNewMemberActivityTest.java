/*
 * Checks that leaving the new-member screen returns result code 1 and that the server's new-member
 * tips are empty afterwards, asking TipsService again until the clearing shows.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.wcf.TipsService;
import com.fennonor.app.wcf.listener.GetListListener;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MemberNewMemberActivityTest extends ScreenTestBase {

	private MemberNewMemberActivity start() throws Exception {
		// As MemberAllMemberActivity starts it: no extras, request 2.
		MemberNewMemberActivity activity = Robolectric.buildActivity(MemberNewMemberActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.member_newmemberlist);
		await(() -> list.getAdapter().getCount() == 1); // the seeded Li Lei
		return activity;
	}

	@Test
	public void leavingClearsTheNewMemberTipsWithResult1() throws Exception {
		MemberNewMemberActivity activity = start();
		activity.onBackPressed();
		assertEquals(1, shadowOf(activity).getResultCode());

		// The clearing request runs on its own; ask until it has landed.
		final int[] left = { 1 };
		for (int i = 0; i < 20 && left[0] != 0; i++) {
			// Reset to -1 before each request, so the await waits for this answer rather than an
			// earlier one; the loop stops at the first empty list or after 20 tries.
			left[0] = -1;
			new TipsService(context).getNewMemberList(new GetListListener<SyncMember>() {
				public void onFinish(List<SyncMember> data, String a, String b) {
					left[0] = data.size();
				}

				public void onFailed(String message) {
				}
			});
			await(() -> left[0] >= 0);
		}
		// If every one of the 20 answers still had tips, the last count is left here and the
		// assertion fails.
		assertEquals(0, left[0]);
	}
}
