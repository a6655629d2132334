/*
 * Touch events go first to a scale detector, and to a gesture detector only while no pinch is in
 * progress. Both write into one shared Matrix, which is then applied as the image matrix. Scrolls
 * translate that matrix directly. A fling hands its velocity to the FlingAnimation, whose onMove
 * callbacks translate the same matrix. The step runnable reposts itself on each animation frame
 * while update returns true, and a new finger down clears the running animation so the next step
 * stops.
 */
package com.fennonor.android.gesture.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that pans with one finger, zooms with two and keeps gliding after a fling; the glide
 * is a FlingAnimation stepped once a frame with the milliseconds since the last step.
 */
public class GestureImageView extends ImageView {

	/**
	 * The single image transform: scroll, fling and pinch all post their changes onto it, so they
	 * add up in the order they arrive, and it is reapplied after each change.
	 */
	private final Matrix mMatrix = new Matrix();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final FlingAnimation mFlingAnimation = new FlingAnimation();
	private Animation mAnimation;
	private long mLastStep;

	private final Runnable mStep = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			// update gets the milliseconds since the previous step; steps at 1000 and 1016 pass
			// 16. A null animation or a false result ends the chain without reposting.
			if (mAnimation != null && mAnimation.update(GestureImageView.this, now - mLastStep)) {
				mLastStep = now;
				postOnAnimation(this);
			} else {
				mAnimation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		mFlingAnimation.setListener(new FlingAnimationListener() {
			public void onMove(float deltaX, float deltaY) {
				move(deltaX, deltaY);
			}

			public void onComplete() {
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The scroll distances are the previous position minus the current one, so
				// negating them moves the image with the finger.
				move(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mFlingAnimation.setVelocityX(velocityX);
				mFlingAnimation.setVelocityY(velocityY);
				animationStart(mFlingAnimation);
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale factor is relative to the previous scale event, so post-multiplying
				// about the focus point builds up the total zoom.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	/** Runs the animation from the next frame on, replacing any running one. */
	public void animationStart(Animation animation) {
		// Dropping a pending step keeps two runnables from stepping the animation within one
		// frame.
		removeCallbacks(mStep);
		mAnimation = animation;
		mLastStep = SystemClock.uptimeMillis();
		postOnAnimation(mStep);
	}

	private void move(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops a glide: the pending step finds no animation and does not repost.
			mAnimation = null;
		}
		mScaleDetector.onTouchEvent(event);
		// While a pinch runs, the gesture detector gets no events, so two fingers do not also
		// scroll or fling.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
