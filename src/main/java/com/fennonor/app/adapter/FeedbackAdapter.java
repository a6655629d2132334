/*
 * Renders each feedback entry as a list row showing the sender's login and real name with the
 * message, its creation time, and an icon and text colour that mark whether a reply exists.
 * Inflated rows keep their child views in a holder stored as the view's tag, so a recycled row is
 * rebound without repeating the lookups.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class FeedbackAdapter extends CTHAdapter<FeedbackResp> {

	public FeedbackAdapter(Context context,List<FeedbackResp> data) {
		super(context,data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call but kept only when a row is inflated; for a recycled
		// view it is replaced by the holder tagged at inflation.
		HolderViewStatic viewContent = new HolderViewStatic();
		FeedbackResp feedbackResp = data.get(position);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.feedback_list_item, null);
			viewContent.lblContent = (TextView) convertView.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView.findViewById(R.id.date);
			viewContent.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(viewContent);
		}else{
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// Text is built as login(realname) :  content, e.g. login "u01", real name "R" and content
		// "hi" give "u01(R) :  hi".
		viewContent.lblContent.setText(feedbackResp.getUserinfo().getLoginname()
				+"("+feedbackResp.getUserinfo().getRealname()+")"+" :  "+
				feedbackResp.getContent());
    	String dateTime=DateUtils.phpToTimeString(feedbackResp.getCreationtime());
    	viewContent.lblDate.setText(dateTime);
    	
    	// An empty reply gives the undone icon and red text, and any reply gives the done icon and
    	// black text. Both branches set both values, so a recycled row never keeps the previous
    	// entry's styling.
    	if(StringUtils.isEmpty(feedbackResp.getReplycontent())){
    		viewContent.icon.setImageResource(R.drawable.book_undone);
    		viewContent.lblContent.setTextColor(Color.RED);
    	}else{
    		viewContent.icon.setImageResource(R.drawable.book_done);
    		viewContent.lblContent.setTextColor(Color.BLACK);
    	}
		return convertView;
	}

	static class HolderViewStatic{
		TextView lblContent;
		TextView lblDate;
		ImageView icon;
	}
}
