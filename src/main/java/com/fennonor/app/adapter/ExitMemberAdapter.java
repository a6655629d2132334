/*
 * Lists exited members, each with red name text showing client name and points, and a group button
 * whose background comes from the member's tag through MemberGroupHelper. A tap on the group
 * button passes the row's position to the listener given to onGroupBtnClick. Rows reuse their
 * views through a holder kept in the row's tag.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.wcf.listener.OnGroupChangedListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class ExitMemberAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SyncMember> exitmembers;
	private static final String TAG = "ExitMemberAdapter";
	/**
	 * Receives the tapped row's position; it must be set through onGroupBtnClick before a group
	 * button is tapped.
	 */
	private OnGroupChangedListener<Integer> listener;

	public ExitMemberAdapter(Context context, List<SyncMember> exitmembers, List<Integer> newestMembers) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.exitmembers = exitmembers;
	}

	@Override
	public int getCount() {
		return exitmembers.size();
	}

	@Override
	public Object getItem(int position) {
		return exitmembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SyncMember member = exitmembers.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false lets the row's layout parameters come
			// from the parent without adding it yet.
			convertView = inflater.inflate(R.layout.member_list_item, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.name);
			holder.group = (Button) convertView.findViewById(R.id.btn_group);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The background is set before the null check on member, so it depends on the entry being
		// non-null.
		holder.group.setBackgroundResource(MemberGroupHelper.getColorRestIdFromTag(member.getTag()));
		holder.text.setTextColor(Color.RED);
		// The listener captures this call's position, so recycled buttons report the row they now
		// show.
		holder.group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFinish(position);
			}
		});
		if (member != null) {
			holder.text.setText(member.getClientname() + "(" + context.getResources().getString(R.string.add_new_member_credits) + ":" + member.getPoints() + ")");
			// The member object is stored on the button itself, apart from the holder kept on the
			// row.
			holder.group.setTag(member);
		}
		return convertView;
	}

	public void onGroupBtnClick(OnGroupChangedListener<Integer> listener) {
		this.listener = listener;
	}

	class ViewHolder {
		TextView text;
		Button group;
	}

}
