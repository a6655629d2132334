/*
 * Lets the user choose how many of each coupon every one of memberCount members should receive.
 * Chosen counts live in the caller's selectedCouponMap, keyed by biz_coupon_id with the count
 * stored as a string. getView restores each row from that map, and the add and reduce buttons
 * change it through reduceOrAddCount. After each click the listener's onFinish is called with an
 * empty string. A count is accepted only while memberCount times that count stays within the
 * coupon's remaining stock.
 */
package com.fennonor.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.listener.OnGroupChangedListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.List;
import java.util.Map;

public class BatchPushCouponAdapter extends CTHAdapter<DiscountCouponListResp> {

    private static final String TAG = "BatchPushCouponAdapter";

    private int memberCount;
    private Map<String, String> selectedCouponMap;
    private OnGroupChangedListener<String> listener;
    /**
     * The map is stored by reference, so the caller sees every change to the selection. The
     * listener must be set with onSelectedCouponMapChangeListener before any button is clicked,
     * because the click handlers call it directly.
     */
    public BatchPushCouponAdapter(Context context, List<DiscountCouponListResp> objects, Map<String, String> selectedCouponMap, int memberCount) {
        super(context, objects);
        this.selectedCouponMap = selectedCouponMap;
        this.memberCount = memberCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final DiscountCouponListResp discountCouponListResp = data.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.receipt_push_coupon_item, parent, false);
            holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
            holder.et_count = (EditText) convertView.findViewById(R.id.et_count);
            holder.btn_reduce = (Button) convertView.findViewById(R.id.btn_reduce);
            holder.coupon_title_txt = (TextView) convertView.findViewById(R.id.coupon_title_txt);
            holder.txt_nums = (TextView) convertView.findViewById(R.id.txt_nums);
            holder.txt_isalliance = (TextView)convertView.findViewById(R.id.txt_isalliance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.coupon_title_txt.setText(discountCouponListResp.getTitle());
        // The map decides what is shown, not the recycled view: an entry reveals the count and the
        // reduce button, and no entry hides and clears them.
        String selectedCount = selectedCouponMap.get(discountCouponListResp.getBiz_coupon_id());
        if (selectedCount != null) {
            holder.et_count.setText(selectedCount);
            holder.et_count.setVisibility(View.VISIBLE);
            holder.btn_reduce.setVisibility(View.VISIBLE);
        } else {
            holder.et_count.setText("");
            holder.et_count.setVisibility(View.GONE);
            holder.btn_reduce.setVisibility(View.GONE);
        }
        // nums and use_nums must be numeric strings; remaining is the stock left, so 50 total with
        // 12 used gives 38.
        int total = Integer.parseInt(discountCouponListResp.getNums());
        int used = Integer.parseInt(discountCouponListResp.getUse_nums());
        final int remaining = total - used;
        // Totals over 100000000 show a fixed literal instead of the remaining count, but remaining
        // still caps the selections.
        if (total > 100000000) {
        	holder.txt_nums.setText(context.getResources().getString(R.string.cooupon_amount_surplus) + "无限制");
        }else {
        	holder.txt_nums.setText(context.getResources().getString(R.string.cooupon_amount_surplus) + remaining + context.getResources().getString(R.string.coupon_total));
        }
        final ViewHolder holder1 = holder;
        // Handlers are replaced on each bind, so a recycled row's buttons act on its current
        // coupon and remaining count.
        holder.btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reduceOrAddCount(true, holder1.et_count, remaining, discountCouponListResp);
                holder1.btn_reduce.setVisibility(View.VISIBLE);
                holder1.et_count.setVisibility(View.VISIBLE);
                listener.onFinish("");
            }
        });

        holder.btn_reduce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reduceOrAddCount(false, holder1.et_count, remaining, discountCouponListResp);
                // Reducing from 1 leaves "0" in the field, which hides the count and the reduce
                // button again.
                if ("0".equalsIgnoreCase(holder1.et_count.getText().toString())) {
                    holder1.btn_reduce.setVisibility(View.GONE);
                    holder1.et_count.setVisibility(View.GONE);
                }
                listener.onFinish("");
            }
        });
        if("1".equals(discountCouponListResp.getIsalliance())){
        	holder.txt_isalliance.setVisibility(View.VISIBLE);
        }else{
        	holder.txt_isalliance.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * totalNums is the remaining stock. When the field holds digits, the count moves by one; when
     * the field is empty, the count starts at 1.
     */
    private void reduceOrAddCount(boolean isAdd, EditText et_count, int totalNums,
            DiscountCouponListResp discountCouponListResp) {
        String nums = et_count.getText().toString();
        if (nums.length() > 0) {
            // The field must hold only digits, or valueOf throws.
            int count = Integer.valueOf(nums);
            if (isAdd) {
                // The count is incremented before the check. With memberCount 3 and remaining 10,
                // going up from 2 gives a total of 9, which is accepted and stores 3. Going up
                // from 3 gives 12, which is refused with a toast and changes nothing.
                int totalSendCount = memberCount * (++count);
                if (totalSendCount > totalNums) {
                    ToastHelper.showMsg(context, context.getResources().getString(R.string.batch_push_coupon_count_exceed), false);
                }
                else {
                    selectedCouponMap.put(discountCouponListResp.getBiz_coupon_id(), String.valueOf(count));
                    Log.i(TAG, "totalSendCount = " + totalSendCount);
                    et_count.setText(count + "");
                }
            }
            else {
                if (count > 1) {
                    count--;
                    et_count.setText(count + "");
                    selectedCouponMap.put(discountCouponListResp.getBiz_coupon_id(), String.valueOf(count));
                }
                else {
                    // At 1 or below, the field shows the count minus one and the entry is removed
                    // from the map.
                    et_count.setText(--count + "");
                    selectedCouponMap.remove(discountCouponListResp.getBiz_coupon_id());
                }
            }
        }
        else {
            if (isAdd) {
                // The first add needs one coupon per member, so it is refused when memberCount
                // exceeds the remaining stock.
                if ((memberCount) > totalNums) {
                    ToastHelper.showMsg(context, context.getResources().getString(R.string.batch_push_coupon_count_exceed), false);
                }
                else {
                    selectedCouponMap.put(discountCouponListResp.getBiz_coupon_id(), "1");
                    et_count.setText("1");
                }
            }
            else {
                // Pressing reduce on an empty field also selects 1 and shows the
                // send_discount_coupon message.
                et_count.setText("1");
                selectedCouponMap.put(discountCouponListResp.getBiz_coupon_id(), "1");
                ToastHelper.showMsg(context, context.getResources().getString(R.string.send_discount_coupon), false);
            }
        }
    }

    class ViewHolder {
        TextView coupon_title_txt;
        TextView txt_nums;
        Button btn_add;
        EditText et_count;
        Button btn_reduce;
        TextView txt_isalliance;
    }

    /**
     * Registers the callback that runs after every add or reduce click.
     */
    public void onSelectedCouponMapChangeListener(OnGroupChangedListener<String> listener) {
        this.listener = listener;
    }
}
