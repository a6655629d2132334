/*
 * Checks the advanced transaction search form on its own, with no backend and no login, using the
 * plain Robolectric runner. A search returns result code 2 with every filter as a string extra. A
 * begin date later than the end date keeps the screen open and returns nothing.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionAdvancedSearchActivityTest {

	private static void type(TransactionAdvancedSearchActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void searchReturnsResult2WithTheFilters() {
		// As TransactionAmountFragment starts it: no extras, request 2.
		TransactionAdvancedSearchActivity activity = Robolectric.buildActivity(TransactionAdvancedSearchActivity.class)
				.setup().get();
		((RadioGroup) activity.findViewById(R.id.rg_type)).check(R.id.rb_recharge);
		// Dates are typed as year-month-day text, and they come back in the result unchanged.
		type(activity, R.id.et_begin_date, "2024-03-01");
		type(activity, R.id.et_end_date, "2024-03-31");
		type(activity, R.id.et_target, "Li Lei");
		type(activity, R.id.et_topic, "coffee");
		type(activity, R.id.et_keyword, "latte");
		// Submitting with a valid range sets the result and finishes the screen.
		activity.findViewById(R.id.btn_search).performClick();

		// The result code is 2, not RESULT_OK; the caller matches on that value.
		assertEquals(2, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		// Choosing the recharge type returns MainType "1".
		assertEquals("1", data.getStringExtra("MainType"));
		assertEquals("2024-03-01", data.getStringExtra("BeginDate"));
		assertEquals("2024-03-31", data.getStringExtra("EndDate"));
		assertEquals("Li Lei", data.getStringExtra("Target"));
		assertEquals("coffee", data.getStringExtra("topic"));
		assertEquals("latte", data.getStringExtra("keyword"));
	}

	@Test
	public void aReversedRangeIsNotReturned() {
		TransactionAdvancedSearchActivity activity = Robolectric.buildActivity(TransactionAdvancedSearchActivity.class)
				.setup().get();
		// Begin on the 31st and end on the 1st gives a reversed range.
		type(activity, R.id.et_begin_date, "2024-03-31");
		type(activity, R.id.et_end_date, "2024-03-01");
		activity.findViewById(R.id.btn_search).performClick();
		// The screen is still open, so no result went back to the caller.
		assertFalse(activity.isFinishing());
	}
}
