/*
 * Drives the blackboard tab of PromotionThePlatformActivity from start to finish. It picks a
 * template through BlackBoardModelActivity and opens the history list. It then releases the post
 * and reads the board list back through BizBlackBoardService to confirm the template text was
 * stored. The order matters: the template arrives as a simulated activity result, so it must be
 * delivered before release is pressed.
 */
package com.fennonor.mycardtoon.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fennonor.app.entity.BlackBoardListResp;
import com.fennonor.app.wcf.BizBlackBoardService;
import com.fennonor.app.wcf.listener.GetHistoryBlackBoardListener;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** PromotionThePlatformActivity's tabs: BlackBoardFragment (the coupons tab's jobs: CouponJobsTest). */
public class PromotionTabsTest extends ScreenTestBase {

	@Test
	public void templateTextIsPostedToTheBlackboard() throws Exception {
		PromotionThePlatformActivity activity = Robolectric.buildActivity(PromotionThePlatformActivity.class)
				.setup().get();
		// The buttons live in the fragment's own view, so lookups go through board.getView()
		// rather than the activity.
		Fragment board = tab(activity, 1);
		board.getView().findViewById(R.id.btn_template).performClick();
		Intent pick = started(activity, BlackBoardModelActivity.class);
		Intent template = new Intent();
		template.putExtra("template", "We are closed on the holiday.");
		// Hands the template back as if BlackBoardModelActivity had finished with RESULT_OK; the
		// later release posts whatever the fragment took from it.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, template);
		board.getView().findViewById(R.id.btn_history).performClick();
		started(activity, BlackBoardListActivity.class);

		board.getView().findViewById(R.id.btn_release).performClick();
		awaitToast(activity.getString(R.string.release_success));
		// A one-element array lets the anonymous listener store a value that the await lambda can
		// read, since both may only capture effectively final locals.
		final String[] posted = new String[1];
		new BizBlackBoardService(context).getBlackBoardList("0", "20",
				new GetHistoryBlackBoardListener<BlackBoardListResp>() {
					public void onFinish(List<BlackBoardListResp> data, String lastId) {
						// Only the entry at index 0 is checked, so the test relies on the newest
						// post coming first in the returned list.
						posted[0] = data.get(0).getContent();
					}

					// A failure leaves posted[0] null, so the await condition never holds.
					public void onFailed(String message) {
					}
				});
		await(() -> "We are closed on the holiday.".equals(posted[0]));
	}
}
