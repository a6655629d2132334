/*
 * The selection is a single millisecond value, mTime. setTime clamps it into [mMin, mMax] and
 * redraws every cell from it, so cells hold only what setTime last wrote. Each TimeLabeler turns
 * mTime plus a step count into a cell's text and time span; cell i of a row shows step i − CELLS /
 * 2, that is −1, 0 and +1. A click computes a new time with the labeler's add and goes through
 * setTime again. Subclasses supply setTitle, which setTime calls after every change, including
 * once from the constructor.
 */
package com.fennonor.app.datetimedialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.mycardtoon.activity.R;

import java.util.Calendar;

/**
 * Dialog picking a date and time on three rows (day, hour, minute). Each row shows the selected
 * cell in the middle between its neighbours; tapping a neighbour moves the time by that many
 * steps. Times outside the optional bounds are greyed and cannot be chosen. OK hands the time to
 * the listener.
 */
public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	/** Cells per row; the middle one is the selection. */
	static final int CELLS = 3;

	protected TextView mTitleText;
	private final OnDateSetListener mListener;
	/**
	 * Null bounds become the extreme long values, so clamping never limits that side.
	 */
	private final long mMin, mMax;
	private long mTime;
	/**
	 * Rows run day, hour, then minute, and the minute row steps by MINUTEINTERVAL rather than by
	 * one.
	 */
	private final TimeLabeler[] mLabelers = {
			new TimeLabeler(Calendar.DAY_OF_MONTH, 1, "%1$tm-%1$td %1$ta"),
			new TimeLabeler(Calendar.HOUR_OF_DAY, 1, "%1$tH:00"),
			new TimeLabeler(Calendar.MINUTE, TimeLabeler.MINUTEINTERVAL, ":%1$tM") };
	/**
	 * Indexed [row][cell] and sized from the labelers, so each labeler gets its own row.
	 */
	final TimeTextView[][] mCells = new TimeTextView[mLabelers.length][CELLS];

	/**
	 * @param layoutID the dialog's frame; the rows, title and buttons are added to its root
	 */
	public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime,
			Calendar minTime, Calendar maxTime) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mListener = l;
		mMin = minTime == null ? Long.MIN_VALUE : minTime.getTimeInMillis();
		mMax = maxTime == null ? Long.MAX_VALUE : maxTime.getTimeInMillis();

		ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(layoutID, null);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setBackgroundColor(Color.WHITE);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		body.setPadding(pad, pad, pad, pad);
		root.addView(body);

		mTitleText = new TextView(context);
		mTitleText.setTextColor(Color.BLACK);
		mTitleText.setTextSize(16);
		body.addView(mTitleText);
		for (int r = 0; r < mLabelers.length; r++) {
			LinearLayout row = new LinearLayout(context);
			body.addView(row);
			for (int i = 0; i < CELLS; i++) {
				final TimeLabeler labeler = mLabelers[r];
				// With 3 cells, i = 0, 1, 2 gives shifts −1, 0, +1, so the middle cell is the
				// current selection.
				final int shift = i - CELLS / 2;
				final TimeTextView cell = new TimeTextView(context);
				cell.setPadding(0, pad, 0, pad);
				if (shift == 0) {
					cell.setBackgroundColor(0xFFCCE0FF);
				}
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Greyed cells ignore taps. Tapping the middle adds 0 and only refreshes.
						if (!cell.isOutOfBounds()) {
							setTime(labeler.add(mTime, shift));
						}
					}
				});
				row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				mCells[r][i] = cell;
			}
		}

		LinearLayout buttons = new LinearLayout(context);
		body.addView(buttons);
		Button cancel = new Button(context);
		cancel.setText(R.string.vision_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button ok = new Button(context);
		ok.setText(R.string.vision_sure);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDateSet(DateSlider.this, getTime());
				}
				dismiss();
			}
		});
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		setContentView(root);
		// Filling the cells last means every cell is set before the dialog shows; initialTime must
		// not be null.
		setTime(initialTime.getTimeInMillis());
	}

	public Calendar getTime() {
		// A fresh Calendar on each call, so changing it does not touch the selection.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mTime);
		return c;
	}

	/** Sets the selection, held inside the bounds, then refreshes the rows and the title. */
	private void setTime(long time) {
		// With bounds 9:00 to 18:00, a time of 19:30 becomes 18:00.
		mTime = Math.max(mMin, Math.min(mMax, time));
		for (int r = 0; r < mLabelers.length; r++) {
			for (int i = 0; i < CELLS; i++) {
				TimeObject to = mLabelers[r].getElem(mLabelers[r].add(mTime, i - CELLS / 2));
				mCells[r][i].setVals(to);
				// A cell is greyed only when its whole span lies outside the bounds. A span that
				// overlaps a bound stays clickable, and setTime clamps the time it produces.
				mCells[r][i].setOutOfBounds(to.endTime < mMin || to.startTime > mMax);
			}
		}
		setTitle();
	}

	protected abstract void setTitle();

	/** One cell of a row. */
	static class TimeTextView extends TextView implements TimeView {
		private long startTime, endTime;
		private boolean outOfBounds;

		TimeTextView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setTextColor(Color.BLACK);
		}

		public long getStartTime() {
			return startTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public String getTimeText() {
			return getText().toString();
		}

		public boolean isOutOfBounds() {
			return outOfBounds;
		}

		public void setOutOfBounds(boolean oob) {
			outOfBounds = oob;
			setTextColor(oob ? Color.LTGRAY : Color.BLACK);
		}

		public void setVals(TimeObject to) {
			setText(to.text);
			startTime = to.startTime;
			endTime = to.endTime;
		}

		/**
		 * Copies text and span from another cell, giving the same state as setVals with a
		 * TimeObject.
		 */
		public void setVals(TimeView tv) {
			setText(tv.getTimeText());
			startTime = tv.getStartTime();
			endTime = tv.getEndTime();
		}
	}
}
