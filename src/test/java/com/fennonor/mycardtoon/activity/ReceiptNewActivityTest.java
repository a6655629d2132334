/*
 * Checks that the receipt screen, opened for a member stored locally, charges the member's
 * discounted price and takes it from the stored balance. The member is saved through MemberBLL
 * before the screen starts, and the balance is read back from the same table once the screen
 * finishes.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.SyncMember;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReceiptNewActivityTest extends ScreenTestBase {

	/** The seeded Li Lei (cid 501, balance 100) in the local member table, at 90 percent. */
	private void saveLocalMember() {
		SyncMember m = new SyncMember();
		m.setCid(501);
		m.setCardnum(10000101);
		m.setBid(1);
		m.setClientname("Li Lei");
		m.setPinyin("L");
		m.setMobile("13811110001");
		m.setDiscounts("90");
		m.setAmounts("100");
		m.setPoints("50");
		// Saved through MemberBLL, the same table the last assertion reads the balance back from;
		// discounts "90" and amounts "100" drive the worked numbers below.
		new MemberBLL(context).saveMember(m);
	}

	private ReceiptNewActivity start(Intent intent) {
		return Robolectric.buildActivity(ReceiptNewActivity.class, intent).setup().get();
	}

	/**
	 * Returns the whole label text; the test checks only its ending, so text before the amount
	 * does not matter.
	 */
	private static String needPay(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_need_pay)).getText().toString();
	}

	@Test
	public void scannedMemberPaysTheDiscountedAmountFromTheBalance() throws Exception {
		saveLocalMember();
		// As MainActivity starts it for a scanned member card.
		Intent intent = new Intent(context, ReceiptNewActivity.class);
		// The member id goes in as an int extra named "cid", the only extra this test passes.
		intent.putExtra("cid", 501);
		ReceiptNewActivity activity = start(intent);
		((EditText) activity.findViewById(R.id.et_amount)).setText("50");
		// The price after the 90 percent discount: 50 × 90 / 100 = 45.
		assertTrue(needPay(activity).endsWith("45"));
		activity.findViewById(R.id.btn_submit).performClick();
		// The submit finishes the screen asynchronously, so the main looper is idled until it is
		// finishing.
		await(activity::isFinishing);
		// The balance drops by the discounted price, not the typed amount: 100 − 45 = 55, looked
		// up by the cid as the string "501".
		assertEquals("55", new MemberBLL(context).getSoftMemberDetail("501").getAmounts());
	}
}
