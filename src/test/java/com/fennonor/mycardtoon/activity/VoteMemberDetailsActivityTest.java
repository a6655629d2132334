/*
 * Checks the member list screen in its two modes against the seeded backend. Flag 1 lists the
 * members who joined an event, and flag 2 lists the members who chose a vote option. Each row
 * reads the name, two spaces, then the mobile number.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VoteMemberDetailsActivityTest extends ScreenTestBase {

	/**
	 * Builds the screen from the given intent and returns its list once the loading indicator has
	 * cleared, so the rows are in place.
	 */
	private ListView start(Intent intent) throws Exception {
		VoteMemberDetailsActivity activity = Robolectric.buildActivity(VoteMemberDetailsActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.vote_member_list);
		await(() -> !activity.isShowingLoading());
		return list;
	}

	@Test
	public void listsTheMembersWhoJoinedTheEvent() throws Exception {
		// As EventsDetailsActivity starts it for the seeded event 701.
		Intent intent = new Intent(context, VoteMemberDetailsActivity.class);
		intent.putExtra("flag", 1);
		intent.putExtra("id", "701");
		// is_join "1" asks for the members who joined the event.
		intent.putExtra("is_join", "1");
		ListView list = start(intent);
		// The seeded event has one joined member.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Li Lei  13811110001", list.getAdapter().getItem(0));
	}

	@Test
	public void listsTheMembersWhoChoseTheVoteOption() throws Exception {
		// As VoteDetailsActivity starts it for option 603 of vote 601.
		Intent intent = new Intent(context, VoteMemberDetailsActivity.class);
		intent.putExtra("flag", 2);
		intent.putExtra("id", "601");
		// Option 603 of vote 601 is chosen by one seeded member.
		intent.putExtra("item_id", "603");
		ListView list = start(intent);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Han Meimei  13811110002", list.getAdapter().getItem(0));
	}
}
