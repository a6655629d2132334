package com.fennonor.app.datetimedialog;

import java.util.Calendar;

/**
 * Labels the cells of one slider row: a cell spans one step of a calendar field.
 */
public class TimeLabeler {

	/** Step of the minute row, in minutes. */
	public static final int MINUTEINTERVAL = 15;

	private final int field;
	private final int step;
	private final String format;

	/**
	 * @param field  Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY or Calendar.MINUTE
	 * @param format a String.format pattern applied to the cell's start time
	 */
	public TimeLabeler(int field, int step, String format) {
		this.field = field;
		this.step = step;
		this.format = format;
	}

	/** The time moved by val steps; crossing the end of an hour or day carries into it. */
	public long add(long time, int val) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(field, val * step);
		return c.getTimeInMillis();
	}

	/** The cell holding the given time, from the start of its step to just before the next one. */
	public TimeObject getElem(long time) {
		// Calendar.getInstance uses the default time zone, so cell boundaries follow local time.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		// Finer fields are cleared so the cell starts on a step boundary: the hour row keeps the
		// day, and the minute row keeps the hour.
		if (field != Calendar.MINUTE) {
			c.set(Calendar.MINUTE, 0);
			if (field != Calendar.HOUR_OF_DAY) {
				c.set(Calendar.HOUR_OF_DAY, 0);
			}
		}
		// Rounds down to a multiple of step, e.g. minute 37 with step 15 gives 37 / 15 * 15 = 30.
		c.set(field, c.get(field) / step * step);
		long start = c.getTimeInMillis();
		// The end is one millisecond before the next cell's start, so neighbouring cells never
		// overlap.
		c.add(field, step);
		return new TimeObject(String.format(format, start), start, c.getTimeInMillis() - 1);
	}
}
