/*
 * Binds order records to rows showing the order number, the creation time in the month-day-hour
 * pattern, and the total price over quantity with a unit label. The adapter builds its own
 * inflater from the context, and the row count comes from the base class.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.app.entity.OrderResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

/**
 * 交易记录适配器
 * 
 */
public class MoreOrderListAdapter extends CTHAdapter<OrderResp> {

	/**
	 * Created in the constructor from the context and used for every row this adapter inflates.
	 */
	private LayoutInflater mInflater;

	public MoreOrderListAdapter(Context context, List<OrderResp> data) {
		super(context, data);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 final OrderResp orderResp = data.get(position);
		 ViewHolder viewHolder;// 设置控件集合
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_list_item, null);
			viewHolder = new ViewHolder(); // 得到控件
			viewHolder.txt_order_number = (TextView) convertView.findViewById(R.id.txt_order_number); // 编号
			viewHolder.txt_order_time = (TextView) convertView.findViewById(R.id.txt_order_time); // 时间
			viewHolder.txt_order_total = (TextView) convertView.findViewById(R.id.txt_order_total); // 总价/总数量
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips binding, so its row keeps the values it was inflated or last bound
		// with.
		if (orderResp != null) {
			viewHolder.txt_order_number.setText(orderResp.getOrderno());
			viewHolder.txt_order_time.setText(DateUtils.phpDateToStrings(orderResp.getCreationtime(), DateUtils.DATE_FORMAT_MONTH_DAY_HOUR));
			// For example, a total price of 25.5 and an amount of 3 give "25.5/3" followed by the
			// unit string.
			viewHolder.txt_order_total.setText(orderResp.getTotalprice() + "/"
					+ orderResp.getAmount()+context.getResources().getString(R.string.order_unit));
		}
		return convertView;
	}

	class ViewHolder {
		TextView txt_order_number;
		TextView txt_order_time;
		TextView txt_order_total;
	}
}
