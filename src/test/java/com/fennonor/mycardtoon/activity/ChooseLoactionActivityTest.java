/*
 * Starts ChooseLoactionActivity with Lat and Lon extras, edits its text fields and taps btnRight.
 * A valid point finishes the screen with RESULT_OK and the two doubles as extras. A longitude that
 * is out of range or not a number leaves the screen open.
 */
package com.fennonor.mycardtoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseLoactionActivityTest {

	private ChooseLoactionActivity start() {
		// As NewBranchActivity and the others start it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseLoactionActivity.class);
		// Both extras are doubles; the fields show them as text, so 40.128181 appears as
		// "40.128181".
		intent.putExtra("Lat", 40.128181);
		intent.putExtra("Lon", 116.009533);
		return Robolectric.buildActivity(ChooseLoactionActivity.class, intent).setup().get();
	}

	@Test
	public void confirmedPointGoesBackAsLatLon() {
		ChooseLoactionActivity activity = start();
		EditText lat = (EditText) activity.findViewById(R.id.txtLat);
		assertEquals("40.128181", lat.getText().toString());
		lat.setText("39.9");
		activity.findViewById(R.id.btnRight).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		// A delta of 0 works because the text "39.9" parses to exactly the double literal 39.9.
		assertEquals(39.9, data.getExtras().getDouble("Lat"), 0);
		// The longitude was not edited, so the starting value comes back unchanged.
		assertEquals(116.009533, data.getExtras().getDouble("Lon"), 0);
	}

	@Test
	public void pointOffTheGlobeIsRefused() {
		ChooseLoactionActivity activity = start();
		((EditText) activity.findViewById(R.id.txtLon)).setText("200");
		activity.findViewById(R.id.btnRight).performClick();
		assertFalse(activity.isFinishing());
		((EditText) activity.findViewById(R.id.txtLon)).setText("abc");
		activity.findViewById(R.id.btnRight).performClick();
		assertFalse(activity.isFinishing());
	}
}
