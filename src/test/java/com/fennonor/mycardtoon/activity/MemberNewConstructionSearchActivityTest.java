package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MemberNewConstructionSearchActivityTest extends ScreenTestBase {

	private MemberNewConstructionSearchActivity start(Intent intent) throws Exception {
		final MemberNewConstructionSearchActivity activity = Robolectric
				.buildActivity(MemberNewConstructionSearchActivity.class, intent).setup().get();
		await(() -> !activity.isShowingLoading());
		return activity;
	}

	private Intent saveWomenSearch() throws Exception {
		// As MemberAdvancedSearchActivity starts a new search: no extras, request 1.
		final MemberNewConstructionSearchActivity activity = start(
				new Intent(context, MemberNewConstructionSearchActivity.class));
		ListView templates = (ListView) activity.findViewById(R.id.search_template_list);
		assertEquals("Women", templates.getAdapter().getItem(0));
		templates.setItemChecked(0, true);
		activity.findViewById(R.id.search_run).performClick();
		final TextView found = (TextView) activity.findViewById(R.id.search_result);
		await(() -> found.getText().length() > 0);
		assertTrue(found.getText().toString().startsWith(activity.getString(R.string.search_found, 1)));

		((EditText) activity.findViewById(R.id.search_title_edit)).setText("Ladies");
		activity.findViewById(R.id.btnRight).performClick();
		await(() -> activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void newSearchIsSavedWithItsTitle() throws Exception {
		Intent data = saveWomenSearch();
		assertEquals("Ladies", data.getStringExtra("title"));
		assertEquals(1, data.getIntExtra("isdelete", 0));
		assertTrue(data.getStringExtra("queryid").length() > 0);
	}

	@Test
	public void savedSearchOpensTickedAndIsDeleted() throws Exception {
		String queryid = saveWomenSearch().getStringExtra("queryid");
		// As MemberAdvancedSearchActivity opens a saved search.
		Intent intent = new Intent(context, MemberNewConstructionSearchActivity.class);
		intent.putExtra("queryid", queryid);
		final MemberNewConstructionSearchActivity activity = start(intent);
		assertEquals("Ladies", ((EditText) activity.findViewById(R.id.search_title_edit)).getText().toString());
		ListView templates = (ListView) activity.findViewById(R.id.search_template_list);
		assertTrue(templates.isItemChecked(0));
		assertTrue(!templates.isItemChecked(1));

		activity.findViewById(R.id.search_delete).performClick();
		confirmLatestDialog();
		await(() -> activity.isFinishing());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals(queryid, data.getStringExtra("queryid"));
		assertEquals(2, data.getIntExtra("isdelete", 0));
	}
}
