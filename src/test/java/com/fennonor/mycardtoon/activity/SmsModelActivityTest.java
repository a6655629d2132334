/*
 * Exercises the SMS template picker against the backend. A template added through the screen's
 * dialog can be tapped and comes back as the screen's result. A long press, once confirmed,
 * deletes it. Each test adds its own template after the screen's first load has ended.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmsModelActivityTest extends ScreenTestBase {

	/**
	 * Waiting for the loading indicator to clear makes sure the first load is done before
	 * addTemplate counts rows.
	 */
	private SmsModelActivity start() throws Exception {
		// As SendSmsActivity starts it: no extras, request 1.
		final SmsModelActivity activity = Robolectric.buildActivity(SmsModelActivity.class).setup().get();
		await(() -> !activity.isShowingLoading());
		return activity;
	}

	private void addTemplate(final SmsModelActivity activity, String text) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.sms_model_list);
		// The row count is taken before adding, so the wait below checks that exactly one row
		// arrived.
		final int before = list.getAdapter().getCount();
		activity.findViewById(R.id.btnRight).performClick();
		((EditText) shadowOf(latestDialog()).getView()).setText(text);
		confirmLatestDialog();
		// The new row shows only after the add completes, so the main looper is idled until the
		// count rises by one.
		await(() -> list.getAdapter().getCount() == before + 1);
	}

	@Test
	public void addedTemplateIsPickedAsTheMessageText() throws Exception {
		SmsModelActivity activity = start();
		addTemplate(activity, "Happy hour from 5pm");
		((ListView) activity.findViewById(R.id.sms_model_list)).performItemClick(null, 0, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The picked template's text comes back in the result extras under "template".
		assertEquals("Happy hour from 5pm", shadowOf(activity).getResultIntent().getExtras().getString("template"));
	}

	@Test
	public void longPressDeletesTheTemplate() throws Exception {
		SmsModelActivity activity = start();
		addTemplate(activity, "Closed on Monday");
		final ListView list = (ListView) activity.findViewById(R.id.sms_model_list);
		// The long-click listener is called directly, with no row view, for position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirmLatestDialog();
		// Zero rows after one add and one delete means the list started empty for this shop.
		await(() -> list.getAdapter().getCount() == 0);
		// With no rows left, the empty view is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sms_model_empty).getVisibility());
	}
}
