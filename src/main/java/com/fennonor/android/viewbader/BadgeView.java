package com.fennonor.android.viewbader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count bubble laid over a target view. The target is moved into a frame that takes
 * its place and its layout params, and the bubble sits in that frame at the chosen corner. It
 * starts hidden.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;
	/** At the right edge, centred vertically. */
	public static final int POSITION_RIGHT = 6;

	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target) {
		super(context);
		init();
		// The frame takes the target's index and layout params. The target fills the frame, and
		// the badge is added last so it draws on top.
		ViewGroup parent = (ViewGroup) target.getParent();
		// A target without a parent gets no frame, so the badge is not attached anywhere.
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			// A view can have only one parent, so the target is removed before it goes into the
			// frame.
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
			// addView gave the badge FrameLayout params, so the gravity can now be set.
			applyPosition();
		}
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (5 * density);
		setPadding(pad, 0, pad, 0);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		// The 9dp corner radius is half the 18dp minimum width, so a badge 18dp tall has fully
		// round ends.
		setMinWidth((int) (18 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(9 * density);
		setBackgroundDrawable(bg);
		// The badge is hidden until show() is called.
		setVisibility(View.GONE);
	}

	/** One of the POSITION_ values. */
	public void setBadgePosition(int position) {
		badgePosition = position;
		applyPosition();
	}

	private void applyPosition() {
		// This does nothing until the badge sits in a FrameLayout, for example when it is inflated
		// into another kind of layout.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		// Unknown position values fall back to top right.
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		show(false);
	}

	/** Shows the badge, fading it in when animate is true. */
	public void show(boolean animate) {
		// Clearing the animation cancels any running fade before the badge is shown.
		clearAnimation();
		setVisibility(View.VISIBLE);
		if (animate) {
			fade(0, 1);
		}
	}

	public void hide() {
		hide(false);
	}

	/** Hides the badge, fading it out when animate is true and it was shown. */
	public void hide(boolean animate) {
		// Only a shown badge fades out; either way it ends up GONE.
		if (animate && getVisibility() == View.VISIBLE) {
			fade(1, 0);
		}
		setVisibility(View.GONE);
	}

	private void fade(float from, float to) {
		AlphaAnimation anim = new AlphaAnimation(from, to);
		anim.setDuration(200);
		startAnimation(anim);
	}
}
