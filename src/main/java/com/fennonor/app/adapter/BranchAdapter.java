/*
 * Shows branch records as rows with name, phone and address, reusing child views through a holder
 * in the row's tag, and turns the phone field into a button that starts a call to that branch's
 * number.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.app.entity.BranchResp;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

/**
 * 分店信息Adapter
 * 
 */
public class BranchAdapter extends CTHAdapter<BranchResp> {

	public BranchAdapter(Context context, List<BranchResp> brandResp) {
		super(context, brandResp);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BranchResp branchResp = data.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.branch_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.txt_name_content = (TextView) convertView.findViewById(R.id.txt_name_content);
			viewHolder.txt_tel_content = (TextView) convertView.findViewById(R.id.txt_tel_content);
			viewHolder.txt_address_content = (TextView) convertView.findViewById(R.id.txt_address_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips every setter, so a recycled row keeps the previous branch's texts.
		if (branchResp != null) {
			viewHolder.txt_name_content.setText(branchResp.getName());
			final String tel = branchResp.getTel();
			// An empty or missing number clears the phone field's text and background.
			if (StringUtils.isNotEmpty(tel)) {
				viewHolder.txt_tel_content.setBackgroundResource(R.drawable.global_blue_btn);
				viewHolder.txt_tel_content.setText(tel);
			} else {
				viewHolder.txt_tel_content.setBackgroundResource(0);
				viewHolder.txt_tel_content.setText("");
			}
			// The listener is attached on every call, even when the number is empty, and reads the
			// number from this row's entry when tapped.
			viewHolder.txt_tel_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhoneCallHelper.makePhoneCall(branchResp.getTel(), context);
				}
			});

			viewHolder.txt_address_content.setText(branchResp.getAddr());
		}
		return convertView;
	}

	/**
	 * Caches the three text fields of one row so they are looked up only at inflation.
	 */
	class ViewHolder {
		TextView txt_name_content;
		TextView txt_tel_content;
		TextView txt_address_content;
	}
}
