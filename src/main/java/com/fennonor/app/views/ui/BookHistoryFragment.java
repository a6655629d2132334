package com.fennonor.app.views.ui;

/**
 * 历史预约: the booking hub's second tab; the current-bookings list over the past bookings, shown
 * in gray, and opened read-only (isHistory true).
 */
public class BookHistoryFragment extends BookCurrentFragment {

	@Override
	protected boolean isHistory() {
		// Makes the shared list use getHistoryBookList and pass isHistory true to the details
		// screen.
		return true;
	}
}
