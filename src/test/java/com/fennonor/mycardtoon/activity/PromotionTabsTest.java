package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

/** PromotionThePlatformActivity's tabs: BlackBoardFragment (the coupons tab's jobs: CouponJobsTest). */
public class PromotionTabsTest extends ScreenTestBase {

	private Fragment tab(PromotionThePlatformActivity activity, int index) {
		activity.tabHost.setCurrentTab(index);
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentByTag(activity.tabHost.getCurrentTabTag());
	}

	@Test
	public void templateTextIsPostedToTheBlackboard() throws Exception {
		PromotionThePlatformActivity activity = Robolectric.buildActivity(PromotionThePlatformActivity.class)
				.setup().get();
		Fragment board = tab(activity, 1);
		board.getView().findViewById(R.id.btn_template).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(BlackBoardModelActivity.class.getName(), pick.getComponent().getClassName());
		Intent template = new Intent();
		template.putExtra("template", "We are closed on the holiday.");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, template);
		board.getView().findViewById(R.id.btn_history).performClick();
		assertEquals(BlackBoardListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		board.getView().findViewById(R.id.btn_release).performClick();
		await(() -> activity.getString(R.string.release_success).equals(ShadowToast.getTextOfLatestToast()));
		final String[] posted = new String[1];
		new BizBlackBoardService(context).getBlackBoardList("0", "20",
				new GetHistoryBlackBoardListener<BlackBoardListResp>() {
					public void onFinish(List<BlackBoardListResp> data, String lastId) {
						posted[0] = data.get(0).getContent();
					}

					public void onFailed(String message) {
					}
				});
		await(() -> "We are closed on the holiday.".equals(posted[0]));
	}
}
