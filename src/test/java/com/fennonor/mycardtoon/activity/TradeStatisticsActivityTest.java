/*
 * Drives the statistics screen under Robolectric against the transaction service. The first test
 * records one card payment, opens the screen with no extras and walks tabs 0 to 4 through the tab
 * helper. It waits on each view until the asynchronous replies have filled it, then grants points
 * and checks that the today tab switches to them. The second test leaves the screen while requests
 * are in flight and waits two seconds, passing as long as nothing throws when those replies
 * arrive.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.entity.HomeTransactionListResp;
import com.fennonor.app.entity.RanklistResp;
import com.fennonor.app.entity.SMSCardMemberResp;
import com.fennonor.app.views.ui.ConsumptionRankFragment;
import com.fennonor.app.views.ui.TodayFragment;
import com.fennonor.app.views.ui.TodaySummaryFragment;
import com.fennonor.app.views.ui.TransactionAmountFragment;
import com.fennonor.app.views.ui.TransactionTrendFragment;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TradeStatisticsActivityTest extends ScreenTestBase {

	@Test
	public void hostsTheDaySummaryTheTransactionsTheRankingTheTrendAndToday() throws Exception {
		// Li Lei (cid 501) pays 30 from his card.
		final boolean[] paid = new boolean[1];
		// The payment must be complete before the screen opens, so the statistics it loads include
		// it. The one-element array lets the anonymous listener set a flag that await then polls.
		// onFailed ends the test at once.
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
		// Tab 0's figures fill in asynchronously, so the text is awaited rather than asserted
		// straight away.
		final Fragment summary = tab(activity, 0);
		assertTrue(summary instanceof TodaySummaryFragment);
		// Today's column shows the 30 received.
		final TextView receivable = (TextView) summary.getView().findViewById(R.id.amount_receivable_txt1);
		await(() -> receivable.getText().toString().equals("30"));

		Fragment list = tab(activity, 1);
		assertTrue(list instanceof TransactionAmountFragment);
		// Switching tabs hides the previous fragment rather than removing it, which is why the
		// summary fragment still exists and reports isHidden.
		assertTrue(list.isVisible() && summary.isHidden());

		Fragment rank = tab(activity, 2);
		assertTrue(rank instanceof ConsumptionRankFragment);
		final ListView rows = (ListView) rank.getView().findViewById(R.id.rank_list);
		// Only one member has spent today, so the ranking holds exactly one row, carrying the 30
		// paid.
		await(() -> rows.getCount() == 1);
		assertEquals("Li Lei", ((RanklistResp) rows.getItemAtPosition(0)).getMembername());
		assertEquals("30", ((RanklistResp) rows.getItemAtPosition(0)).getMoney());

		// The trend's last row is today's: 30 paid, nothing recharged, one transaction.
		Fragment trend = tab(activity, 3);
		assertTrue(trend instanceof TransactionTrendFragment);
		final ListView days = (ListView) trend.getView().findViewById(R.id.trend_list);
		// The trend has seven rows with today last, at index 6. Its date is built with the
		// yyyy-MM-dd pattern from the current clock, so the test assumes it does not run across
		// midnight.
		await(() -> days.getCount() == 7);
		assertEquals(activity.getString(R.string.trend_row, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "30",
				"0", "1"), days.getItemAtPosition(6));

		// Today: the totals and the payment, then the points records.
		Fragment today = tab(activity, 4);
		assertTrue(today instanceof TodayFragment);
		final TextView summary2 = (TextView) today.getView().findViewById(R.id.tv_today_summary);
		await(() -> summary2.getText().toString().equals(activity.getString(R.string.today_trans_summary, "30", "1",
				"0", "0", "2", "0", "0", "30", "30")));
		final ListView todayRows = ((PullToRefreshListView) today.getView().findViewById(R.id.today_list))
				.getRefreshableView();
		// The list holds two rows, with the payment at index 1. Row 0 is counted but its content
		// is not asserted.
		await(() -> todayRows.getCount() == 2);
		assertEquals("30", ((HomeTransactionListResp) todayRows.getItemAtPosition(1)).getAmount());
		final boolean[] given = new boolean[1];
		// The 5 points are granted after the today tab has already loaded, so they only show once
		// the points button reloads it.
		new TransactionService(context).addPointsToMember("501", "1", "5", "", "-1",
				new GetOneRecordListener<CardMemberResp>() {
					public void onFinish(CardMemberResp data) {
						given[0] = true;
					}

					public void onFailed(String message) {
						fail(message);
					}
				});
		await(() -> given[0]);
		// The click switches the today tab to points, replacing both the summary text and the list
		// contents.
		today.getView().findViewById(R.id.btn_today_points).performClick();
		// 30 points earned by the payment at one point a unit, and the 5 given.
		await(() -> summary2.getText().toString().equals(activity.getString(R.string.today_points_summary, "35", "0",
				"2")));
		await(() -> todayRows.getCount() == 3);
		assertTrue(todayRows.getItemAtPosition(1) instanceof HomePointsListResp);
	}

	@Test
	public void repliesThatComeAfterTheScreenIsLeftAreDropped() throws Exception {
		ActivityController<TradeStatisticsActivity> screen = Robolectric.buildActivity(TradeStatisticsActivity.class)
				.setup();
		// Selecting tab 1 starts the requests, and the controller is destroyed before their
		// replies come back.
		tab(screen.get(), 1); // the two days' stats and the transactions are asked for
		screen.pause().stop().destroy();
		// Nothing is asserted here. The test fails only if handling a reply that arrives within
		// those two seconds, after destroy, throws.
		final long later = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > later); // their replies come to the left screen
	}
}
