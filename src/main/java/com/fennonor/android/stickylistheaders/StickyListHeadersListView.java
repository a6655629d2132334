package com.fennonor.android.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows are grouped under headers from a StickyListHeadersAdapter. The first row of
 * each group carries its header above it, so list positions stay the adapter's positions, and the
 * header of the group at the top is drawn pinned over the list until the next group pushes it
 * up. Header views should have an opaque background.
 */
public class StickyListHeadersListView extends ListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	private StickyListHeadersAdapter mAdapter;
	private OnHeaderClickListener mOnHeaderClickListener;
	/** The pinned header, its row position and its vertical shift (0 or negative). */
	private View mHeader;
	private int mHeaderPosition;
	private int mHeaderOffset;
	private boolean mHeaderPressed;
	private float mDownY;
	private final int mTouchSlop;

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old pinned header view must not be reused as a convertView for a new adapter.
		mHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mAdapter = (StickyListHeadersAdapter) adapter;
			// Only a sticky adapter is wrapped. Any other adapter passes through unchanged, and no
			// header is pinned.
			adapter = new WrapperAdapter();
		} else {
			mAdapter = null;
		}
		super.setAdapter(adapter);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mOnHeaderClickListener = listener;
	}

	/** True when the row at the adapter position starts a new group. */
	private boolean startsGroup(int position) {
		// A group starts wherever the header id differs from the row above, so rows of one group
		// must be adjacent.
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// This converts to an adapter position by skipping the list's own header views. It is
		// negative while one of those views is at the top, and then no header is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (mAdapter == null || getChildCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
			mHeader = null;
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mHeaderPosition = first;
		// The previous pinned header is passed back as the convertView, so it can be reused.
		mHeader = mAdapter.getHeaderView(first, mHeader, this);
		// The header is measured at exactly the content width, with its height left free.
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mHeader.getMeasuredHeight();
		mHeader.layout(0, 0, width, height);
		// The next group's first row pushes the pinned header up as it reaches it.
		mHeaderOffset = 0;
		for (int i = 1; i < getChildCount() && first + i < mAdapter.getCount(); i++) {
			if (startsGroup(first + i)) {
				// The offset is the next group's first row top minus the header height, capped at
				// 0. With a 40 px header and that row at 25 px, the offset is -15 and the header
				// slides up 15 px.
				mHeaderOffset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - height);
				break;
			}
		}
		// save and restore keep the translate and clip from leaking into later drawing.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
		canvas.clipRect(0, 0, width, height);
		mHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * A tap on the pinned header goes to the header listener, not to the row under it; a drag
	 * that starts on it scrolls the list.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			// Only a press inside the visible, shifted part of the pinned header counts.
			mHeaderPressed = mHeader != null
					&& mDownY < getPaddingTop() + mHeaderOffset + mHeader.getHeight();
		}
		if (!mHeaderPressed) {
			return super.dispatchTouchEvent(ev);
		}
		// Past the touch slop the press becomes a drag. A synthetic DOWN at the current point lets
		// the list start scrolling from here.
		if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
			mHeaderPressed = false;
			MotionEvent down = MotionEvent.obtain(ev);
			down.setAction(MotionEvent.ACTION_DOWN);
			super.dispatchTouchEvent(down);
			down.recycle();
			return super.dispatchTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mHeaderPressed = false;
			// A cancel ends the press without a click.
			if (action == MotionEvent.ACTION_UP && mOnHeaderClickListener != null) {
				mOnHeaderClickListener.onHeaderClick(this, mHeader, mHeaderPosition,
						mAdapter.getHeaderId(mHeaderPosition), true);
			}
		}
		// While the pinned header holds the press, the list itself gets no events.
		return true;
	}

	/** Hands the sticky adapter's rows to the list, each group's first row with its header. */
	private class WrapperAdapter extends BaseAdapter {

		/**
		 * This is captured when the wrapper is built, because setAdapter replaces mAdapter before
		 * the list unregisters from the old wrapper. Observers therefore always reach the adapter
		 * this wrapper was made for.
		 */
		private final StickyListHeadersAdapter mDelegate = mAdapter;

		public int getCount() {
			return mAdapter.getCount();
		}

		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDelegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDelegate.unregisterDataSetObserver(observer);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row hands back its own item and header views as convertViews.
			RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(getContext());
			View item = mAdapter.getView(position, row.item, row);
			// Only the first row of a group carries a header.
			View header = startsGroup(position) ? mAdapter.getHeaderView(position, row.header, row) : null;
			row.bind(item, header, position);
			return row;
		}
	}

	/** A list row: the optional group header above the adapter's own row view. */
	private class RowView extends LinearLayout implements View.OnClickListener {
		View item;
		View header;
		int position;

		RowView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void bind(View item, View header, int position) {
			this.position = position;
			// Views are swapped only when the adapter returned a different view object.
			if (this.item != item) {
				if (this.item != null) {
					removeView(this.item);
				}
				addView(item);
				this.item = item;
			}
			if (header == null) {
				if (this.header != null) {
					// The header is hidden rather than removed, so it stays available for reuse.
					this.header.setVisibility(GONE);
				}
				return;
			}
			if (this.header != header) {
				if (this.header != null) {
					removeView(this.header);
				}
				// Index 0 puts the header above the item.
				addView(header, 0);
				// A tap on an in-row header reports currentlySticky as false.
				header.setOnClickListener(this);
				this.header = header;
			}
			header.setVisibility(VISIBLE);
		}

		public void onClick(View v) {
			if (mOnHeaderClickListener != null) {
				mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, position,
						mAdapter.getHeaderId(position), false);
			}
		}
	}
}
