// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
// registry here serves. Written from the app's callers: a frame around a ListView or GridView
// that asks its OnRefreshListener2 for a reload when pulled down at the top, and for the next
// page when pulled up or scrolled to the end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends FrameLayout implements
		AbsListView.OnScrollListener {

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mLabel;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mDownAtTop;
	private boolean mDraggedDown;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setOnScrollListener(this);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLabel = new TextView(context);
		mLabel.setText("Loading…");
		mLabel.setGravity(Gravity.CENTER);
		mLabel.setVisibility(View.GONE);
		addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** Shows the view when the list's adapter is empty, in the list's place. */
	public final void setEmptyView(View emptyView) {
		addView(emptyView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mRefreshableView.setEmptyView(emptyView);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mLabel.setVisibility(View.GONE);
	}

	/** A drag down that starts with the list at its top asks for a reload when released. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mDownAtTop = isAtTop();
			mDraggedDown = false;
		} else if (action == MotionEvent.ACTION_UP) {
			mDraggedDown = event.getY() > mDownY;
			if (mDownAtTop && event.getY() - mDownY > 4 * ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				refresh(true);
			}
		}
		super.dispatchTouchEvent(event);
		return true;
	}

	/** When scrolling up stops with the last row shown, the next page is asked for. */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Here stopping at the last row always asks for the next page. The library only tells an
		// OnLastItemVisibleListener there, and calls onPullUpToRefresh for a pull from the end in
		// a mode allowing it.
		if (scrollState == SCROLL_STATE_IDLE && !mDraggedDown && isAtEnd()) {
			refresh(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void refresh(boolean down) {
		if (mRefreshing || mListener == null) {
			return;
		}
		mRefreshing = true;
		mLabel.setVisibility(View.VISIBLE);
		if (down) {
			mListener.onPullDownToRefresh(this);
		} else {
			mListener.onPullUpToRefresh(this);
		}
	}

	private boolean isAtTop() {
		T v = mRefreshableView;
		return v.getChildCount() == 0
				|| (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop());
	}

	private boolean isAtEnd() {
		T v = mRefreshableView;
		return v.getChildCount() == 0 || v.getLastVisiblePosition() >= v.getCount() - 1;
	}
}
