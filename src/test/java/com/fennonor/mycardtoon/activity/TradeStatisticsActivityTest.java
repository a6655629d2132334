package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.entity.RanklistResp;
import com.fennonor.app.entity.SMSCardMemberResp;
import com.fennonor.app.views.ui.ConsumptionRankFragment;
import com.fennonor.app.views.ui.TodaySummaryFragment;
import com.fennonor.app.views.ui.TransactionAmountFragment;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TradeStatisticsActivityTest extends ScreenTestBase {

	private Fragment showTab(TradeStatisticsActivity activity, int index) {
		activity.tabHost.setCurrentTab(index);
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentByTag(activity.tabHost.getCurrentTabTag());
	}

	@Test
	public void hostsTheDaySummaryTheTransactionsAndTheRanking() throws Exception {
		// Li Lei (cid 501) pays 30 from his card.
		final boolean[] paid = new boolean[1];
		new TransactionService(context).submitTransactionV3("1", "501", "-1", "", "30", "30", "30", "0", "0", "100",
				"0", "0", "0", "0", "", 0, "", new GetOneRecordCodeListenr<SMSCardMemberResp>() {
					public void onFinish(SMSCardMemberResp data) {
						paid[0] = true;
					}

					public void onFailed(String reason, String result) {
						fail(reason);
					}
				});
		await(() -> paid[0]);

		// As MainActivity's statistics button starts it: no extras.
		final TradeStatisticsActivity activity = Robolectric.buildActivity(TradeStatisticsActivity.class).setup().get();
		final Fragment summary = showTab(activity, 0);
		assertTrue(summary instanceof TodaySummaryFragment);
		// Today's column shows the 30 received.
		final TextView receivable = (TextView) summary.getView().findViewById(R.id.amount_receivable_txt1);
		await(() -> receivable.getText().toString().equals("30"));

		Fragment list = showTab(activity, 1);
		assertTrue(list instanceof TransactionAmountFragment);
		assertTrue(list.isVisible() && summary.isHidden());

		Fragment rank = showTab(activity, 2);
		assertTrue(rank instanceof ConsumptionRankFragment);
		final ListView rows = (ListView) rank.getView().findViewById(R.id.rank_list);
		await(() -> rows.getCount() == 1);
		assertEquals("Li Lei", ((RanklistResp) rows.getItemAtPosition(0)).getMembername());
		assertEquals("30", ((RanklistResp) rows.getItemAtPosition(0)).getMoney());
	}
}
