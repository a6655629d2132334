package com.fennonor.android.DragImageView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that one finger drags and two fingers zoom, between its first size and MAX_SCALE
 * times it. The view moves its own frame inside the screen area given by setImageBitMapWh (less
 * the status bar of the activity given by setmActivity): a frame smaller than the screen stays
 * on it, a larger one keeps the screen covered.
 */
public class DragImageView extends ImageView {

	static final float MAX_SCALE = 3f;

	private Activity mActivity;
	private int screenW, screenH;
	private int startW, startH;
	private float lastX, lastY, lastDist;
	private boolean zooming;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	/** The screen size the image moves within. */
	public void setImageBitMapWh(int w, int h) {
		screenW = w;
		screenH = h;
		// Clearing the start size makes the next ACTION_DOWN record the current frame size as the
		// new base for the zoom limits.
		startW = 0;
	}

	private int statusBarHeight() {
		if (mActivity == null) {
			return 0;
		}
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until a screen area is set, touches get the plain ImageView handling and nothing moves.
		if (screenW == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (startW == 0) {
				startW = getWidth();
				startH = getHeight();
			}
			zooming = false;
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				lastDist = spacing(event);
				// Zoom starts only when the two fingers are more than 10 px apart, so zoom() never
				// divides by a near-zero lastDist.
				zooming = lastDist > 10;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				zoom(dist / lastDist);
				lastDist = dist;
			} else if (!zooming) {
				place(getLeft() + (int) (event.getRawX() - lastX), getTop() + (int) (event.getRawY() - lastY),
						getWidth(), getHeight());
				lastX = event.getRawX();
				lastY = event.getRawY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one finger lifts, the drag carries on from the finger that stays. Its raw
			// position is its local position plus pointer 0's raw-minus-local offset: raw 300 and
			// local 100 give an offset of 200, so a remaining finger at local 150 gives lastX 350.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep) + event.getRawX() - event.getX(0);
			lastY = event.getY(keep) + event.getRawY() - event.getY(0);
		// POINTER_UP falls through to here on purpose, so lifting a finger also ends the zoom.
		case MotionEvent.ACTION_UP:
			zooming = false;
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Scales the frame about its centre, between its first size and MAX_SCALE times it. */
	private void zoom(float scale) {
		int w = (int) Math.max(startW, Math.min(startW * MAX_SCALE, getWidth() * scale));
		// The height keeps the start aspect ratio, and the long avoids int overflow in w * startH.
		// With start 200x300 and w 400, h is 600.
		int h = (int) ((long) w * startH / startW);
		// Left and top are chosen so the frame's centre stays where it was.
		place((getLeft() + getRight() - w) / 2, (getTop() + getBottom() - h) / 2, w, h);
	}

	/** Lays the frame out at left/top, held so the screen rule in the class comment holds. */
	private void place(int left, int top, int w, int h) {
		int areaH = screenH - statusBarHeight();
		// A frame narrower than the screen keeps left in [0, screenW - w]; a wider one keeps it in
		// [screenW - w, 0]. With screenW 1080 and w 1500, left stays in [-420, 0].
		left = Math.max(Math.min(0, screenW - w), Math.min(Math.max(0, screenW - w), left));
		top = Math.max(Math.min(0, areaH - h), Math.min(Math.max(0, areaH - h), top));
		layout(left, top, left + w, top + h);
	}
}
