package com.fennonor.app.datetimedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennonor.mycardtoon.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The booking time picker: neighbour cells step the time, bounds hold, OK hands it over. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeSliderTest {

	private Calendar picked;

	private final DateSlider.OnDateSetListener listener = new DateSlider.OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			picked = selectedDate;
		}
	};

	private static Calendar at(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, day, hour, minute);
		return c;
	}

	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void neighbourCellsStepTheTimeAndOkReturnsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DateTimeSlider slider = new DateTimeSlider(activity, listener, at(10, 9, 37));
		slider.show();
		assertEquals("选择时间: 10/03/24 09:30", slider.mTitleText.getText().toString());

		slider.mCells[0][2].performClick(); // next day
		slider.mCells[2][0].performClick(); // 15 minutes back
		assertEquals("选择时间: 11/03/24 09:15", slider.mTitleText.getText().toString());
		assertEquals(":15", slider.mCells[2][1].getTimeText());
		assertNull(picked);

		button(slider.getWindow().getDecorView(), activity.getString(R.string.vision_sure)).performClick();
		assertEquals(at(11, 9, 22).getTimeInMillis(), picked.getTimeInMillis());
	}

	@Test
	public void cellsPastTheBoundsCannotBeChosen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DateTimeSlider slider = new DateTimeSlider(activity, listener, at(10, 23, 50), at(10, 0, 0), at(10, 23, 59));
		assertEquals(true, slider.mCells[0][2].isOutOfBounds());
		slider.mCells[0][2].performClick();
		slider.mCells[2][2].performClick(); // the next quarter is tomorrow
		assertEquals(at(10, 23, 50).getTimeInMillis(), slider.getTime().getTimeInMillis());

		slider.mCells[1][0].performClick();
		assertEquals(at(10, 22, 50).getTimeInMillis(), slider.getTime().getTimeInMillis());
	}
}
