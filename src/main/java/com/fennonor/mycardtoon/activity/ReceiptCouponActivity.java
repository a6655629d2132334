/*
 * Lets the user pick coupons for a card and hands the choice back to the calling screen. It reads
 * a card number and two coupon lists from the launching Intent: "snlist" holds coupons already
 * chosen and "list" holds the remaining candidates. When no candidates are passed, it fetches them
 * from ReceiciCouponService instead. Candidates whose SN is already in snlist are dropped, the
 * rest fill couponList, and stateMap keeps a checked flag per row. Confirming splits couponList by
 * those flags into the two lists returned with result code 2.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.DiscountCouponInfoResp;
import com.fennonor.app.entity.ReceiptCouponResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.ReceiCouponService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 选择优惠券列表
 */
public class ReceiptCouponActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private String Cardnum;
	private ListView couponListView;
	private ReceiptCouponAdapter adapter;
	private ReceiCouponService service;
	private Button btnMore;
	private Button btn_confirm;
	private EditText couponEdit;
	/**
	 * Maps row position to its checked flag and is shared with the adapter. Its keys must stay
	 * 0..couponList.size()-1, because getChooseCoupon walks it by index.
	 */
	private HashMap<Integer, Boolean> stateMap;
	private ArrayList<ReceiptCouponResp> IntentcouponList;
	private ArrayList<ReceiptCouponResp> couponList;
	/**
	 * Coupons chosen earlier; used to filter candidates, to reject duplicate typed codes, and to
	 * collect newly checked coupons on confirm.
	 */
	private ArrayList<ReceiptCouponResp> SNlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_coupon_activity);
		Log.e("choose coupon", "ReceiptCouponActivity");
		initData();
		prepareView();
		prepareDate();
	}

	private void initData() {
		Intent intent = getIntent();
		Cardnum = intent.getStringExtra("cardnum");
		SNlist = (ArrayList<ReceiptCouponResp>) intent
				.getSerializableExtra("snlist");
		IntentcouponList = (ArrayList<ReceiptCouponResp>) intent
				.getSerializableExtra("list");
		couponList = new ArrayList<ReceiptCouponResp>();
		stateMap = new HashMap<Integer, Boolean>();
		// Both extras are used without a null check, so the caller must always pass "snlist" and
		// "list", even as empty lists.
		if (StringUtils.isNotEmpty(Cardnum) && IntentcouponList.size()==0) {
			getReceiptCouponList();
		}

	
	}

	/**
	 * Resets every row to unchecked after couponList is refilled, so stateMap has one entry per
	 * row.
	 */
	private void setStateMap() {
		for (int i = 0; i < couponList.size(); i++) {
			stateMap.put(i, false);
		}
	}
	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btnMore = (Button) findViewById(R.id.btnMore);
		btnMore.setOnClickListener(this);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		couponEdit = (EditText) findViewById(R.id.couponText);
		adapter = new ReceiptCouponAdapter(this, couponList, stateMap);
		couponListView=(ListView) findViewById(R.id.coupon_List);
		couponListView.setAdapter(adapter);

	}
	/**
	 * Fills couponList only when candidates were passed in; otherwise the fetch started in
	 * initData fills it.
	 */
	private void prepareDate() {

		if (Cardnum != null && IntentcouponList.size() > 0) {
			if (couponList != null) {
				couponList.clear();
			}
			if (SNlist.size() > 0) {
				// Removes in place any candidate whose SN is already chosen. Example: SNs [A,B,C]
				// with SNlist [B]: at i=1 B is removed, i drops to 0 and the loop increment
				// returns it to 1, so C is checked next.
				for (int i = 0; i < IntentcouponList.size(); i++) {
					for (int j = 0; j < SNlist.size(); j++) {
						if (IntentcouponList.get(i).getSninfo().getSn()
								.equals(SNlist.get(j).getSninfo().getSn())) {
							IntentcouponList.remove(i);
							// 删除后下一项移到当前位置，需重新检查
							i--;
							break;
						}
					}
				}
				couponList.addAll(IntentcouponList);
			} else {
				couponList.addAll(IntentcouponList);
			}
			setStateMap();
			adapter.notifyDataSetChanged();

		}
	}
	
	/**
	 * 获取优惠券信息
	 */
	private void getReceiptCouponList() {
		if (service == null) {
			service = new ReceiCouponService(getApplicationContext());
		}

		showLoading(getResources().getString(R.string.in_load));
		service.getReceiptCouponList(Cardnum,
				new GetListListener<ReceiptCouponResp>() {

					@Override
					public void onFinish(List<ReceiptCouponResp> data,
							String lastTime, String lastID) {
						hideLoading();
						if (couponList != null) {
							couponList.clear();
						}
						if (data != null) {
							// Applies the same SN filter as prepareDate to the server result; when
							// data is null the list is left empty.
							if (SNlist.size() > 0) {
								for (int i = 0; i < data.size(); i++) {
									for (int j = 0; j < SNlist.size(); j++) {
										if (data.get(i).getSninfo().getSn()
												.equals(SNlist.get(j)
														.getSninfo().getSn())) {
											data.remove(i);
											// 删除后下一项移到当前位置，需重新检查
											i--;
											break;
										}
									}
								}
								couponList.addAll(data);
							} else {
								couponList.addAll(data);
							}
							setStateMap();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), Message,
								false);
					}
				});
	}

	/**
	 * 添加COUPON
	 */
	private void addCoupon() {
		if (service == null) {
			service = new ReceiCouponService(getApplicationContext());
		}
		String couponSN = couponEdit.getText().toString().trim();

		// A typed code is rejected when it is empty, already listed, or already chosen; each case
		// shows its own message and returns before any request.
		if (couponSN.length() != 0) {
			for (ReceiptCouponResp receiptCouponResp : couponList) {

				if (couponSN.equals(receiptCouponResp.getSninfo().getSn())) {
					ToastHelper.showMsg(
							getApplicationContext(),
							getResources().getString(
									R.string.receipt_btn_addcoupon1), false);
					return;
				}
			}

			for (ReceiptCouponResp receiptCouponResp : SNlist) {

				if (couponSN.equals(receiptCouponResp.getSninfo().getSn())) {
					ToastHelper.showMsg(
							getApplicationContext(),
							getResources().getString(
									R.string.receipt_btn_addcoupon2), false);
					return;
				}
			}

			// The add button stays unclickable until either callback fires, so a second lookup
			// cannot start while one is pending.
			btnMore.setClickable(false);
			service.getSingleDiscountCouponInfo(couponSN, "1",
					new GetOneRecordListener<ReceiptCouponResp>() {

						@Override
						public void onFinish(ReceiptCouponResp data) {
							if (data != null) {
								couponList.add(data);
								// The new row takes the last position and starts checked, so
								// confirming without touching it moves it into SNlist. The input
								// is cleared only when a coupon came back.
								stateMap.put(couponList.size() - 1, true);
								adapter.notifyDataSetChanged();
								couponEdit.setText("");

							}
							btnMore.setClickable(true);
						}

						@Override
						public void onFailed(String Message) {

							btnMore.setClickable(true);
							ToastHelper.showMsg(getApplicationContext(),
									Message, false);
						}
					});

		} else {
			ToastHelper.showMsg(getApplicationContext(),
					getResources().getString(R.string.input_promotion_code),
					false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btnMore:
			addCoupon();
			break;
		case R.id.btn_confirm:
			getChooseCoupon();
			break;
		default:
			break;
		}
	}
	/**
	 * 获取选择后优惠券结果
	 */
	private void getChooseCoupon() {
		// Rebuilds the unchosen list from scratch, while checked rows are appended to SNlist so
		// earlier choices are kept. Example: stateMap {0:true,1:false} adds couponList[0] to
		// SNlist and couponList[1] to the new candidate list.
		if (IntentcouponList != null) {
			IntentcouponList.clear();
		}
		for (int i = 0; i < stateMap.size(); i++) {
			if (stateMap.get(i)) {
				SNlist.add(couponList.get(i));
			}else {
				IntentcouponList.add(couponList.get(i));
			}
		}
		Intent intent = new Intent();
		intent.putExtra("snlist", SNlist);
		intent.putExtra("list", IntentcouponList);
		setResult(2, intent);
		finish();
	}
	/**
	 * Scratch value for the row click handler; it holds the toggled state only during one click.
	 */
	private boolean couponFlag=false;
	private class ReceiptCouponAdapter extends BaseAdapter {
		private List<ReceiptCouponResp> couponList;
		private LayoutInflater mInflater;
		private Context context;
		private HashMap<Integer, Boolean> map;
		

		public ReceiptCouponAdapter(Context context,
				List<ReceiptCouponResp> list,HashMap<Integer, Boolean> map) {
			this.context = context;
			this.couponList = list;
			this.mInflater = LayoutInflater.from(context);
		    this.map=map;
		}

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			DiscountCouponInfoResp discountCouponInfoResp=couponList.get(position).getCoupon_info();

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.receipt_item, parent,
						false);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_discount);
				holder.coupon_title_txt=(TextView)convertView.findViewById(R.id.coupon_title_txt);
				holder.coupon_item=(RelativeLayout)convertView.findViewById(R.id.coupon_item); 
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The check state is set on every bind because convertView is recycled and would
			// otherwise show another row's state.
			holder.checkBox.setChecked(map.get(position));
			
			final ViewHolder holder1=holder;
			
			// The listener is replaced on each bind so a recycled view toggles the position it now
			// shows. The outer stateMap written here is the same object as this adapter's map.
			holder.coupon_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					couponFlag =holder1.checkBox.isChecked();
					  if(couponFlag){
						  couponFlag = false;
					  }else{
						  couponFlag = true;
					  }
					  holder1.checkBox.setChecked(couponFlag);
							stateMap.put(position, couponFlag);
				}
			}); 
			if (discountCouponInfoResp!=null) {
				holder.coupon_title_txt.setText(
						discountCouponInfoResp.getTitle() + "(" + discountCouponInfoResp.getAmount() + ")");
			}
			return convertView;
		}

		class ViewHolder {
			CheckBox checkBox;
			TextView coupon_title_txt;
			RelativeLayout coupon_item;
		}
	}

	@Override
	void reloadData() {

	}

	/**
	 * Back during a load hides the indicator and cancels the request, leaving the screen open;
	 * otherwise it closes without setting a result.
	 */
	@Override
	void backClicked() {

		Log.e("coupon", "backClicked");
		if (isShowingLoading()) {
			hideLoading();
			if (service != null) {
				service.cancel();
			}
		} else {
			finish();
		}
	}
}
