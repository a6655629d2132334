/*
 * Renders the line items of one order. Each row shows a title and the price over quantity with a
 * unit label, and "---" stands in for an empty title or price. The adapter keeps its own reference
 * to the list passed in and reads rows from it by position, while the row count comes from the
 * base class.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.app.entity.OrderDetaillistResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

/**
 * 交易记录适配器
 * 
 */
public class OrderDetailsAdapter extends CTHAdapter<OrderDetaillistResp> {

	/**
	 * Holds the same list object the constructor received, so getView reads positions from the
	 * caller's list.
	 */
	private List<OrderDetaillistResp> data;

	public OrderDetailsAdapter(Context context, List<OrderDetaillistResp> data) {
		super(context, data);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderDetaillistResp orderDetaillistResp = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_details_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_price = (TextView) convertView.findViewById(R.id.txt_price); 
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title); 
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		if (null != orderDetaillistResp) {
			// An empty title is shown as "---", and the title is set in both branches so recycled
			// rows never keep an old title.
			if(StringUtils.isEmpty(orderDetaillistResp.getTitle())){
				viewHolder.txt_title.setText("---");
			}else{
				viewHolder.txt_title.setText(orderDetaillistResp.getTitle());
			}
			
			// An empty price shows "---" even when an amount exists; otherwise, price "12" with
			// amount 2 gives "12/2" followed by the unit string.
			if(StringUtils.isEmpty(orderDetaillistResp.getPrice())){
				viewHolder.txt_price.setText("---");
			}else{
				viewHolder.txt_price.setText(orderDetaillistResp.getPrice() + "/"
						+ orderDetaillistResp.getAmount()+context.getResources().getString(R.string.order_unit));
			}
		}
		return convertView;
	}

	public class ViewHolder {
		TextView txt_price;
		TextView txt_title;
	}
}
