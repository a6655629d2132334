/*
 * Draws from the bound ViewPager's adapter count and from mCurrentPage plus mPageOffset, which the
 * pager's callbacks update, so the filled circle slides between the outlines during a swipe.
 * setCurrentItem and setViewPager(view, position) call into the pager, so a pager must be bound
 * first. Each callback updates the state, redraws, then forwards to the optional listener.
 */
package com.fennonor.android.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page, with the current page's circle filled. Once bound it takes the
 * pager's page-change callbacks and forwards them to the listener set on it.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * The radius is 4 dp. Centres sit 3 radii apart, leaving a gap of one radius between circles.
	 */
	private final float mRadius;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintPage.setColor(0xFFCCCCCC);
		mPaintFill.setColor(0xFF555555);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// n circles span (n − 1) × 3r + 2r = (3n − 1) × r. With 5 pages and r = 8 px that is 112
		// px plus padding plus 1; with no pages the max keeps it at padding plus 1.
		int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(count * 3 - 1, 0) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float step = 3 * mRadius;
		// The first centre is placed so that the row of centres is centred in the padded width. At
		// width 200, no padding, 5 pages and a step of 24, that gives (200 − 96) / 2 = 52, so the
		// centres run 52 to 148.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * step) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mPaintPage);
		}
		// On page 1 with an offset of 0.5, the fill is drawn at left + 1.5 × step, halfway between
		// the second and third circles.
		canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mPaintFill);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// The pager keeps one page-change listener, so the indicator takes that slot and passes
		// events on to mListener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		// The measured width depends on the page count, so a new pager needs a new layout.
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	/**
	 * Call this after the adapter's page count changes so the width is measured again.
	 */
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		// A settled selection clears the offset so the fill sits exactly on its circle.
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
