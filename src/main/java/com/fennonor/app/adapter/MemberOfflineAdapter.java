/*
 * Feeds a sticky-header member list. Each row shows a member's client name with points and a group
 * button whose background comes from the member's tag; each header shows the first letter of the
 * member's pinyin. getHeaderId maps an upper-case A–Z first letter to its own group and every
 * other first character to one shared group, and getHeaderView applies the same rule to its label.
 * A click on a group button reports the row position to the listener registered through
 * onGroupBtnClick, which has to be set before any button is clicked.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.android.stickylistheaders.StickyListHeadersAdapter;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.wcf.listener.OnGroupChangedListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

public class MemberOfflineAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final static String TAG = "MemberOfflineAdapter";
	private List<SyncMember> members;
	private LayoutInflater inflater;
    private Context context;
    private int[] image;
    /**
     * Receives the position of a clicked group button; it stays null until onGroupBtnClick is
     * called.
     */
    private OnGroupChangedListener<Integer> listener;

	public MemberOfflineAdapter(Context context, List<SyncMember> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        members = datas;
        image = new int[6];
        for(int i=0;i<image.length;i++){
        	image[i] = R.drawable.member_group_unsel;
        }
	}

	@Override
	public int getCount() {
        return members.size();
	}

	@Override
	public Object getItem(int position) {
        return members.get(position);
	}

	@Override
	public long getItemId(int position) {
        return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // The header methods dereference the member without a null check, but rows tolerate a null
        // entry and simply skip binding.
        SyncMember member = members.get(position);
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
        if(member != null){
        	// A positive tcid gives the form text colour, and zero or a negative value the cell
        	// colour; both branches assign, so recycled rows are reset.
        	if(member.getTcid() >0){
        		holder.text.setTextColor(context.getResources().getColor(R.color.form_text));
        	}else{
        		holder.text.setTextColor(context.getResources().getColor(R.color.member_list_cell));
        	}
			// Row text example: client "C01" with 120 points becomes "C01(" + credits label +
			// ":120)".
			holder.text.setText(member.getClientname() +"("+ context.getResources().getString(R.string.member_details_credits) 
                    + ":" +member.getPoints()+")");
        	holder.group.setBackgroundResource(MemberGroupHelper.getColorRestIdFromTag(member.getTag()));
            // Each bind installs a new listener that captures this row's final position, replacing
            // the one set while the view showed another member.
            holder.group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFinish(position);
                }
            });
        }
        
        return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		SyncMember member = members.get(position);
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.member_list_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // A null pinyin becomes "" and then "0", so charAt(0) is always safe here.
        String headerText = member.getPinyin();
        if(headerText == null)headerText = "";
        if(StringUtils.isEmpty(headerText)){
        	headerText = "0";
        }
        // Only an upper-case A–Z first character is shown: "Wang" shows "W", while "wang" or "3D"
        // shows "0".
        holder.text.setText(headerText.charAt(0) >= 'A' && headerText.charAt(0) <= 'Z'?headerText.subSequence(0, 1):"0");
        
        return convertView;
	}

	@Override
	public long getHeaderId(int position) {
        SyncMember member = members.get(position);
        String headerText = member.getPinyin();
        if(headerText == null)headerText = "";
        if(StringUtils.isEmpty(headerText)){
        	headerText = "0";
        }
        // The header id is the character code for A–Z: 'A' gives 65 and 'Z' gives 90. Any other
        // first character gives 30, which lies outside 65–90, so the shared group never collides
        // with a letter group. A lower-case first letter also falls into that shared group.
        return headerText.charAt(0) >= 'A' && headerText.charAt(0) <= 'Z'?headerText.charAt(0):30;//首字母不在A-Z时归入同一组,否则按此首字母分组
	}

	class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView text;
        Button group;
        
    }

    /**
     * Registers the callback used by every row's group button and replaces any earlier one.
     */
    public void onGroupBtnClick(OnGroupChangedListener<Integer> listener){
        this.listener = listener;
    }
}
