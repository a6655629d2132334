/*
 * Touch handling maps the finger's y to an index into LETTERS, and onDraw paints that index
 * highlighted. mChoose links the two and is -1 when nothing is chosen. The listener fires only
 * when the index changes, so sliding within one entry reports it once. Lifting or cancelling
 * clears the selection, the background and the popup text.
 */
package com.fennonor.android.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index bar: "当前" (current), "热门" (hot), then A-Z, evenly spaced. Touching or sliding
 * over an entry reports it once and shows it in the bound text view until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "当前", "热门", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each entry gets an equal slice of the height; 560 px over 28 entries is 20 px each.
		float single = (float) getHeight() / LETTERS.length;
		// Text is 70% of the slice, capped at 14 scaled pixels.
		float size = Math.min(single * 0.7f, 14 * getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setTextSize(size);
			float w = mPaint.measureText(LETTERS[i]);
			// An entry wider than the bar is scaled down to fit its width; the two-character
			// labels are the likeliest to need this.
			if (w > getWidth()) {
				mPaint.setTextSize(size * getWidth() / w);
				w = getWidth();
			}
			mPaint.setColor(i == mChoose ? 0xFF3399FF : 0xFF666666);
			// Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
			// vertically in the slice.
			float y = single * (i + 0.5f) - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(LETTERS[i], (getWidth() - w) / 2, y, mPaint);
		}
	}

	/** The entry under a touch at y, or -1 when y is outside the bar. */
	int letterIndexAt(float y) {
		// On a 560 px bar, y 45 gives 45 / 560 × 28 = 2.25, floored to 2, which is "A". A negative
		// y, or a y at or past the height, falls outside 0..27 and gives -1.
		int index = (int) Math.floor(y / getHeight() * LETTERS.length);
		return index >= 0 && index < LETTERS.length ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		}
		// A translucent dark background shows while the finger is on the bar.
		setBackgroundColor(0x40000000);
		int index = letterIndexAt(event.getY());
		if (index != -1 && index != mChoose) {
			mChoose = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		return true;
	}
}
