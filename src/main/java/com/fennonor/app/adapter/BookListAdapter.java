/*
 * Shows reservation records as list rows, reusing each row's child views through a holder kept in
 * the row's tag. For every row the booking and creation timestamps are turned from seconds into
 * milliseconds and formatted three ways: as a day header, as a day and time in the content line,
 * and as a full creation stamp. A day header is shown only where the booking day differs from the
 * row above. The status code and the isCurrent flag set in the constructor together choose the
 * content color and the status icon.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.entity.UserInfo;
import com.fennonor.mycardtoon.activity.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 预约查询
 * 
 */
public class BookListAdapter extends CTHAdapter<BookListResp> {

	/**
	 * When true, rows use red or black text and colored icons; when false, every recognized status
	 * is drawn gray.
	 */
	private boolean isCurrent;

	public BookListAdapter(Context context, List<BookListResp> mDataList, boolean isCurrent) {
		super(context, mDataList);
		this.isCurrent = isCurrent;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderViewStatic viewContent = new HolderViewStatic();

		BookListResp bookListResp = data.get(position);
		UserInfo userInfo = bookListResp.getUserinfo();
		// Child views are looked up only when a new row is inflated; recycled rows get them back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.book_list_item, null);
			viewContent.layoutDate = (LinearLayout) convertView.findViewById(R.id.layout_date);
			viewContent.status_tag = (ImageView) convertView.findViewById(R.id.status_tag);
			viewContent.bookDate = (TextView) convertView.findViewById(R.id.book_date);
			viewContent.lblContent = (TextView) convertView.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView.findViewById(R.id.date);
			viewContent.lblStatu = (TextView) convertView.findViewById(R.id.lbl_status);
			viewContent.lblBookid = (TextView) convertView.findViewById(R.id.book_id);
			convertView.setTag(viewContent);

		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// Appending "000" to the string multiplies a seconds value by 1000 before parsing, e.g.
		// 1500000000 becomes 1500000000000 milliseconds, the unit a date format expects for a
		// long.
		String bookTime = bookListResp.getBooktime() + "" + "000";
		String creationTime = bookListResp.getCreationtime() + "" + "000";

		Long bookDateLong = Long.parseLong(bookTime);
		Long creationDateLong = Long.parseLong(creationTime);

		// bookDateDF gives the calendar day used both for the header text and for comparing
		// neighbouring rows.
		SimpleDateFormat bookDateDF = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat bookDF = new SimpleDateFormat("MM月dd日 HH:mm:ss");
		SimpleDateFormat creationDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The header shows on the first row and wherever the formatted day differs from the
		// previous entry's, so same-day bookings share one header only when they sit next to each
		// other in data.
		if (position == 0) {
			viewContent.layoutDate.setVisibility(View.VISIBLE);
		} else {
			String lastDateTime = data.get(position - 1).getBooktime() + "" + "000";

			if (bookDateDF.format(Long.parseLong(lastDateTime)).equals(bookDateDF.format(bookDateLong))) {
				viewContent.layoutDate.setVisibility(View.GONE);
			} else {
				viewContent.layoutDate.setVisibility(View.VISIBLE);
			}
		}
		viewContent.lblBookid.setText(context.getResources().getString(R.string.book_info_id2) + "（" + bookListResp.getAid() + "）");
		viewContent.bookDate.setText(bookDateDF.format(bookDateLong));
		viewContent.lblContent.setText(userInfo.getLoginname() + " " + context.getResources().getString(R.string.book_info_subscribe) + "  " + bookDF.format(bookDateLong) + " "
				+ bookListResp.getContent());
		String creationDateTime = creationDF.format(creationDateLong);
		viewContent.lblDate.setText(creationDateTime);

		// Each of "1", "2" and "3" sets both the text color and the icon; any other status sets
		// neither, so a recycled row keeps what the previous row set.
		String status = bookListResp.getStatus();
		if (status.equalsIgnoreCase("1")) {
			if (isCurrent) {
				viewContent.lblContent.setTextColor(Color.RED);
				viewContent.status_tag.setBackgroundResource(R.drawable.book_undone);
			} else {
				viewContent.lblContent.setTextColor(Color.GRAY);
				viewContent.status_tag.setBackgroundResource(R.drawable.book_undone_gray);
			}
		} else if (status.equalsIgnoreCase("2")) {
			if (isCurrent) {
				viewContent.lblContent.setTextColor(Color.BLACK);
				viewContent.status_tag.setBackgroundResource(R.drawable.book_done);
			} else {
				viewContent.lblContent.setTextColor(Color.GRAY);
				viewContent.status_tag.setBackgroundResource(R.drawable.book_done_gray);
			}
		} else if (status.equalsIgnoreCase("3")) {

			if (isCurrent) {
				viewContent.lblContent.setTextColor(Color.BLACK);
				viewContent.status_tag.setBackgroundResource(R.drawable.book_undone);
			} else {
				viewContent.lblContent.setTextColor(Color.GRAY);
				viewContent.status_tag.setBackgroundResource(R.drawable.book_undone_gray);
			}
		}
		return convertView;
	}

	static class HolderViewStatic {
		ImageView status_tag;
		TextView lblBookid;
		TextView lblContent;
		TextView lblDate;
		TextView lblStatu;
		LinearLayout layoutDate;
		TextView bookDate;
	}
}
