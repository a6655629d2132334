/*
 * Renders the "more" list of string titles and attaches a badge to each title view when its row is
 * first inflated. Only position 4 can show the badge, carrying the unread feedback count read from
 * CheckMsgService's static field, and only while the application's main activity reference is set;
 * every other position hides it.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.mycardtoon.activity.MyCardToonApplication;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class MoreAdapter extends CTHAdapter<String> {

	public MoreAdapter(Context context, List<String> data) {
		super(context,data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewContent viewContent = new ViewContent();
		String string = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.more_list_item, null);
			TextView lblTitle = (TextView) convertView.findViewById(R.id.item_Title);
			// The badge is created once per inflated row and kept in the holder, so recycling
			// reuses it instead of attaching another.
			BadgeView badge = new BadgeView(context, lblTitle);
			badge.setBadgePosition(6);
			viewContent.titleTextView = lblTitle;
			viewContent.feedbackBadge = badge;
			convertView.setTag(viewContent);
		}else{
			viewContent = (ViewContent) convertView.getTag();
		}
		
		viewContent.titleTextView.setText(string);
		
		// 第5项为意见反馈,显示未读数量角标
		if (position==4) {
			Log.e("More Adapter", "config badge");
			if (MyCardToonApplication.getInstance().mainActivity != null) {
				int count = CheckMsgService.FEEDBACK_BADGE_COUNT;
				// A zero count hides the badge; any other value is shown as its text, e.g. 3
				// becomes "3".
				if (count==0) {
					viewContent.feedbackBadge.hide(true);
					Log.e("More Adapter", "hide badge");
				} else {
					viewContent.feedbackBadge.setText(count + "");
					viewContent.feedbackBadge.show(true);
					Log.e("More Adapter", "show badge");
				}
			}
		} else {
			// Other rows hide the badge explicitly, because a recycled view may have shown it at
			// position 4.
			viewContent.feedbackBadge.hide(true);
		}
		return convertView;
	}

	static class ViewContent{
		TextView titleTextView;
		BadgeView feedbackBadge;
	}
}
