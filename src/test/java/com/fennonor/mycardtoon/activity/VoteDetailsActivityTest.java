/*
 * Checks that the vote details screen loads seeded vote 601's options from the backend, and that
 * tapping an option opens its voter list for that option.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VoteDetailsActivityTest extends ScreenTestBase {

	@Test
	public void showsEachOptionsVotesAndOpensItsVoters() throws Exception {
		// As SmsListActivity starts it for the seeded vote 601.
		Intent intent = new Intent(context, VoteDetailsActivity.class);
		intent.putExtra("id", "601");
		VoteDetailsActivity activity = Robolectric.buildActivity(VoteDetailsActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.vote_item_list);
		// The options arrive asynchronously; the seeded vote has two.
		await(() -> list.getAdapter().getCount() == 2);
		// A row shows the option name, two spaces, then the vote count followed by the person unit
		// string.
		assertEquals("Mocha  1" + activity.getString(R.string.person), list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VoteMemberDetailsActivity.class.getName(), next.getComponent().getClassName());
		// Flag 2 puts the voter screen in vote-option mode; events use 1.
		assertEquals(2, next.getIntExtra("flag", 0));
		assertEquals("601", next.getStringExtra("id"));
		// The first row is option 602, passed on together with the vote id.
		assertEquals("602", next.getStringExtra("item_id"));
	}
}
