/*
 * Lists newly added members. Each row is drawn in red with the client name and points, plus a
 * group button coloured from the member's tag. A click on the button passes the row position to
 * the listener set through onGroupBtnClick, and the member record is also stored as the button's
 * tag for this row.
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

public class NewMemberListAdapter extends BaseAdapter {
    private final static String TAG = "NewMemberListAdapter";
	private List<SyncMember> newmembers;
	private LayoutInflater inflater;
    private Context context;
    /**
     * Set through onGroupBtnClick; it is read only when a group button is clicked.
     */
    private OnGroupChangedListener<Integer> listener;

	public NewMemberListAdapter(Context context, List<SyncMember> datas, List<Integer> newestMembers) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The given list is the only data source; count, items and rows all read from it by
        // position.
        newmembers = datas;
	}

	@Override
	public int getCount() {
        return newmembers.size();
	}

	@Override
	public Object getItem(int position) {
        return newmembers.get(position);
	}

	@Override
	public long getItemId(int position) {
        return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        SyncMember member = newmembers.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.member_list_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            holder.group= (Button) convertView.findViewById(R.id.btn_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.group.setBackgroundResource(MemberGroupHelper.getColorRestIdFromTag(member.getTag()));
        // Red is applied on every bind, so all rows share that colour whatever the member.
        holder.text.setTextColor(Color.RED);
        // A new listener per bind captures this row's final position, replacing the one from the
        // view's earlier use.
        holder.group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFinish(position);
                }
            });
        if(member != null){
			// Example: client "C01" with 120 points becomes "C01(" + new-member credits label +
			// ":120)".
			holder.text.setText(member.getClientname() +"("+ context.getResources().getString(R.string.add_new_member_credits) 
                    + ":" +member.getPoints()+")");
        	// The button's tag holds this row's member, so the button can be traced back to its
        	// record.
        	holder.group.setTag(member);
        }
        
        return convertView;
	}


    class ViewHolder {
        TextView text;
        Button group;
        
    }

    public void onGroupBtnClick(OnGroupChangedListener<Integer> listener){
        this.listener = listener;
    }
}
