package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennonor.app.entity.SMSCardMemberResp;
import com.fennonor.app.entity.TransResp;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TransactionDetailActivityTest extends ScreenTestBase {

	@Test
	public void cancellingTodaysPaymentReturnsResult1WithItsPosition() throws Exception {
		// A guest payment of 20 made today.
		final String[] tid = new String[1];
		new TransactionService(context).submitTransactionV3("0", "0", "-1", "", "20", "20", "0", "20", "0", "100",
				"0", "0", "0", "0", "", 0, "", new GetOneRecordCodeListenr<SMSCardMemberResp>() {
					public void onFinish(SMSCardMemberResp data) {
						tid[0] = data.getTid();
					}

					public void onFailed(String reason, String result) {
						fail(reason);
					}
				});
		await(() -> tid[0] != null);
		TransResp row = new TransResp();
		row.setTid(tid[0]);
		row.setMaintype("2");
		row.setTstatus("1");
		row.setAmount("20");
		row.setNeed_pay("20");
		row.setCreationtime(System.currentTimeMillis() / 1000 + "");

		// As the transaction lists start it: Bundle with the row and its index.
		Bundle bundle = new Bundle();
		bundle.putSerializable("TransactionResp", row);
		bundle.putInt("position", 4);
		Intent intent = new Intent(context, TransactionDetailActivity.class);
		intent.putExtras(bundle);
		TransactionDetailActivity activity = Robolectric.buildActivity(TransactionDetailActivity.class, intent)
				.setup().get();
		assertEquals("20", ((TextView) activity.findViewById(R.id.member_details_expense)).getText().toString());

		activity.findViewById(R.id.btn_transaction_cancel).performClick();
		latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(activity::isFinishing);
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
	}
}
