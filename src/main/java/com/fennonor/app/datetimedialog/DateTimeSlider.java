/*
 * Date-and-time picker dialog that hands the datetimeslider layout and the optional bounds to
 * DateSlider, and keeps its title showing the chosen moment.
 */
package com.fennonor.app.datetimedialog;

import android.content.Context;

import com.fennonor.mycardtoon.activity.R;

import java.util.Calendar;

/**
 * A date/time picker.
 *
 */
public class DateTimeSlider extends DateSlider {

    
    /**
     * Passes null for both bounds, leaving the picker without a minimum or maximum time.
     */
    public DateTimeSlider(Context context, OnDateSetListener callBack, Calendar startTime) {
        this(context, callBack, startTime, null, null);
    }
    
    public DateTimeSlider(Context context, OnDateSetListener callBack, Calendar startTime, Calendar minStartTime, Calendar maxStartTime) {
    	super(context, R.layout.datetimeslider, callBack, startTime, minStartTime, maxStartTime);
    }
    
	protected void setTitle() {
		if (mTitleText != null) {
			Calendar c = getTime();
			// Rounds the minute down to a multiple of TimeLabeler.MINUTEINTERVAL, so with an
			// interval of 15, minute 37 becomes 37 / 15 * 15 = 30.
			int minute = c.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL;
			mTitleText.setText(String.format("选择时间: %te/%tm/%ty %tH:%02d", c, c, c, c, minute));
		} 
	}
	
    
}
