/*
 * Lets the user choose how many of each discount coupon to push, with add and reduce buttons
 * around a count field on each row. Chosen counts live in map, keyed by biz_coupon_id with the
 * count stored as text, so they survive row recycling. getView restores the field from map and
 * hides the count and reduce button when the stored value is missing or "0". Each tap adjusts the
 * count through reduceOrAddCount, writes the new text into map and hands the whole map to the
 * listener set by onPushCouponMapListener.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.listener.OnGroupChangedListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptPushCouponAdapter extends CTHAdapter<DiscountCouponListResp> {

    /**
     * Shared by all rows. Entries are never removed, so a count brought down to zero stays stored
     * as "0".
     */
    private Map<String, String> map = new HashMap<String, String>();
    private OnGroupChangedListener<Map<String, String>> listener;

    public ReceiptPushCouponAdapter(Context context, List<DiscountCouponListResp> data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DiscountCouponListResp discountCouponListResp = data.get(position);
        final ViewHolder holder1;
        if (convertView == null) {
            holder1 = new ViewHolder();
            convertView = mInflater.inflate(R.layout.receipt_push_coupon_item, parent, false);
            holder1.btn_add = (Button) convertView.findViewById(R.id.btn_add);
            holder1.et_count = (EditText) convertView.findViewById(R.id.et_count);
            holder1.btn_reduce = (Button) convertView.findViewById(R.id.btn_reduce);
            holder1.coupon_title_txt = (TextView) convertView.findViewById(R.id.coupon_title_txt);
            holder1.txt_nums = (TextView) convertView.findViewById(R.id.txt_nums);
            holder1.txt_isalliance = (TextView) convertView.findViewById(R.id.txt_isalliance);
            convertView.setTag(holder1);
        } else {
            holder1 = (ViewHolder) convertView.getTag();
        }
        holder1.coupon_title_txt.setText(discountCouponListResp.getTitle());
        String savedCount = map.get(discountCouponListResp.getBiz_coupon_id());
        holder1.et_count.setText(savedCount);
        // For example, a stored "3" shows both the field and the reduce button, while null or "0"
        // hides both.
        int countVisibility = savedCount != null && !"0".equals(savedCount) ? View.VISIBLE : View.GONE;
        holder1.btn_reduce.setVisibility(countVisibility);
        holder1.et_count.setVisibility(countVisibility);
        //总数量
        final int nums = Integer.parseInt(discountCouponListResp.getNums());
        //已使用数量
        int use_nums = Integer.parseInt(discountCouponListResp.getUse_nums());
        //剩余数量
        final int remaining = nums - use_nums;
        // Totals above 100000000 show a fixed text instead of a figure. Otherwise the row shows
        // remaining = nums - use_nums: a total of 50 with 12 used shows 38. A null or non-numeric
        // nums or use_nums throws NumberFormatException from parseInt above.
        if (nums > 100000000) {
            holder1.txt_nums.setText(context.getResources().getString(R.string.cooupon_amount_surplus) + "无限制");
        } else {
            holder1.txt_nums.setText(context.getResources().getString(R.string.cooupon_amount_surplus) + remaining + context.getResources().getString(R.string.coupon_total));
        }
        // Handlers are rebound each call so a recycled row uses this coupon's id and remaining
        // count, and the count text above is restored from this coupon's map entry.
        holder1.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remaining was captured when the row was bound, so the cap reflects the data at
                // bind time.
                reduceOrAddCount(true, holder1.et_count, remaining);
                holder1.btn_reduce.setVisibility(View.VISIBLE);
                holder1.et_count.setVisibility(View.VISIBLE);
                // Stores the text that reduceOrAddCount has just written into the field.
                map.put(discountCouponListResp.getBiz_coupon_id(), holder1.et_count.getText().toString());
                // The listener receives the same map instance on every tap, holding counts for all
                // coupons touched so far.
                listener.onFinish(map);
            }
        });
        holder1.btn_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断减到0时改变对应的减按钮和editview的显示方式
                reduceOrAddCount(false, holder1.et_count, remaining);
                // Compares against the text that reduceOrAddCount has just set.
                if ("0".equalsIgnoreCase(holder1.et_count.getText().toString())) {
                    holder1.btn_reduce.setVisibility(View.GONE);
                    holder1.et_count.setVisibility(View.GONE);
                }
                map.put(discountCouponListResp.getBiz_coupon_id(), holder1.et_count.getText().toString());
                listener.onFinish(map);
            }
        });
        if ("1".equals(discountCouponListResp.getIsalliance())) {
            holder1.txt_isalliance.setVisibility(View.VISIBLE);
        } else {
            holder1.txt_isalliance.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * flag true adds one and false subtracts one, with totalnums as the upper bound for adding.
     * The text is parsed with Integer.valueOf, so non-digit input throws. An empty field becomes
     * "1" in both directions, and on reduce a toast is also shown. For example, with totalnums 3,
     * add leaves "3" at "3".
     */
    private void reduceOrAddCount(boolean flag, EditText et_count, int totalnums) {
        String nums = et_count.getText().toString();
        if (nums.length() > 0) {
            int count = Integer.valueOf(nums);
            if (flag) {
                // Only grows while the count is below totalnums.
                if (count < totalnums) {
                    count++;
                    et_count.setText(count + "");
                }
            } else {
                // Never goes below zero: "1" becomes "0", and "0" is left unchanged.
                if (count >= 1) {
                    count--;
                    et_count.setText(count + "");
                }
            }
        } else {
            if (flag) {
                et_count.setText("1");
            } else {
                et_count.setText("1");
                ToastHelper.showMsg(context, context.getResources().getString(R.string.send_discount_coupon), false);
            }
        }

    }


    class ViewHolder {
        TextView coupon_title_txt;
        TextView txt_nums;
        TextView txt_isalliance;
        EditText et_count;
        Button btn_add;
        Button btn_reduce;
    }

    /**
     * Registers the receiver of map updates. Both click handlers call it without a null check, so
     * it must be set before the user taps.
     */
    public void onPushCouponMapListener(OnGroupChangedListener<Map<String, String>> listener) {
        this.listener = listener;
    }
}
