/*
 * Lets a cashier choose quantities of discount coupons and issue them to one card in a single
 * request. On open it loads a page of coupons from PushCouponService into the adapter, which
 * reports coupon-ID-to-count pairs that are merged into map. Issuing turns every nonzero pair into
 * a PushCouponResp and sends them for cardnum. It then texts the returned message to the returned
 * phone through SMSHelper before closing with result code 3.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.ReceiptPushCouponAdapter;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.entity.PushCouponResp;
import com.fennonor.app.entity.SMSMessageResp;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.helper.SMSHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.PushCouponService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetTwoRecordListener;
import com.fennonor.app.wcf.listener.OnGroupChangedListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 收银端发放优惠券
 */
public class ReceiptPushCouponActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ReceiptPushCouponActivity";
	private Button btnBack;
	private Button btn_push_coupon; // 发放优惠券 ；批量发放
	private List<DiscountCouponListResp> discountCouponListResps;
	private ListView listView;
	private ReceiptPushCouponAdapter adapter; // ListView 的数据适配器；
	private TextView tv_no_data; // 没有数据的时候显示；
	private PushCouponService service;
	/**
	 * These are paging cursors sent with the list request. They start at "0" and are replaced by
	 * the values returned with each non-empty page.
	 */
	private String lastid = "0";
	private String lasttime = "0";
	private List<PushCouponResp> list; // 发放优惠券的list ，用户选择要发多少优惠券；

	private Map<String, String> map; // 用户选择要发放的优惠券及数量；
	private boolean isSendCoupon = false; // 为true时返回前设置结果码3；
	/**
	 * Read as an int extra; it falls back to 0 when the caller passes no card number.
	 */
	private int cardnum; // 用户的卡号；
	private boolean isSendPhoneSms = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_push_coupon_activity);
		inteDate();
		prepareView();
		loadData();

	}

	/**
	 * 初始化本界面所要用到的数据
	 */
	private void inteDate() {
		cardnum = getIntent().getIntExtra("cardnum", 0);
	}

	/**
	 * 处理界面View
	 */
	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btn_push_coupon = (Button) findViewById(R.id.btn_push_coupon);
		btn_push_coupon.setOnClickListener(this);

		tv_no_data = (TextView) findViewById(R.id.tv_no_data);

		listView = (ListView) findViewById(R.id.listview);
		list = new ArrayList<PushCouponResp>();
		map = new HashMap<String, String>();

		discountCouponListResps = new ArrayList<DiscountCouponListResp>();
		adapter = new ReceiptPushCouponAdapter(getApplicationContext(),
				discountCouponListResps);
		listView.setAdapter(adapter);
		adapter.onPushCouponMapListener(new OnGroupChangedListener<Map<String, String>>() {

			@Override
			public void onFinish(Map<String, String> t) {
				// Counts are merged by coupon ID, so a later report for the same coupon overwrites
				// the earlier count, and entries are never removed.
				map.putAll(t);
			}
		});
	}

	/**
	 * 加载服务器发来的新的数据；
	 */
	private void loadData() {
		if (service == null) {
			service = new PushCouponService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.in_load));
		service.getDiscountCouponList(lasttime, lastid, "",
				new GetListListener<DiscountCouponListResp>() {

					@Override
					public void onFinish(List<DiscountCouponListResp> data,
							String lastTime, String lastID) {
						hideLoading();
						// An empty or null page only shows the no-data label; the cursors and the
						// list stay as they were.
						if (data != null && data.size() > 0) {
							tv_no_data.setVisibility(View.GONE);
							lastid = lastID;
							lasttime = lastTime;
							discountCouponListResps.addAll(data);
							adapter.notifyDataSetChanged();
						} else {
							tv_no_data.setVisibility(View.VISIBLE);
						}
					};

					@Override
					public void onFailed(String Message) {
						hideLoading();
						Toast.makeText(getApplicationContext(), Message,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 批量发放优惠券
	 */
	private void pushCouponMultiTo() {
		// Each call rebuilds the request list from map and skips coupons whose count is the string
		// "0". For example, {A:"2", B:"0"} yields one entry, A with nums "2". If nothing remains,
		// a prompt is shown and no request is sent.
		if (list != null) {
			list.clear();
		}

		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();

			if (!"0".equals((val.toString()))) {
				PushCouponResp pushCouponResp = new PushCouponResp();
				pushCouponResp.setCouponID(key.toString());
				pushCouponResp.setNums(val.toString());
				list.add(pushCouponResp);
			}
		}
		if (list.size() == 0) {
			ToastHelper.showMsg(getApplicationContext(),
					getResources().getString(R.string.choose_coupon_issue),
					false);
		} else {
			if (service == null) {
				service = new PushCouponService(getApplicationContext());
			}
			showLoading(getResources().getString(R.string.bein_send));

			service.pushCouponMultiTo(cardnum, list,
					new GetTwoRecordListener<SMSMessageResp>() {

						@Override
						public void onFinish(SMSMessageResp object,
								String succString) {
							hideLoading();
							// With an SMS payload, the screen closes only after SMSHelper reports
							// a non-null finish. A failed send leaves it open with isSendCoupon
							// set, so a later back still returns code 3. Without a payload it
							// closes at once with code 3.
							if (object != null) {
								ToastHelper.showMsg(getApplicationContext(),
										succString, false);
								// Records that an SMS send has started, so the next onResume
								// clears it once and resets the inherited isBackIntoTheFrontDesk
								// flag.
								isSendPhoneSms = true;
								SMSHelper smsHelper = new SMSHelper(
										ReceiptPushCouponActivity.this);
								List<String> lStrings = new ArrayList<String>();
								SendSMSResp smsResp = new SendSMSResp();
								lStrings.add(object.getPhone());
								smsResp.setMsg(object.getMsg());
								smsResp.setPhone(lStrings);
								smsHelper
										.SetFinash(new PostRecordResponseListener() {

											@Override
											public void onFinish(String finash) {
												if (finash != null) {

													setResult(3);
													finish();
												}
											}

											@Override
											public void onFailed(String failString) {

											}
										});
								smsHelper.SendMsg(smsResp);
								isSendCoupon = true;
							} else {
								setResult(3);
								finish();
							}
						}

						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(getApplicationContext(),
									failString, false);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The back button always returns code 3, whereas backClicked does so only after
			// isSendCoupon is set.
			isSendCoupon = true;
			setResult(3);
			finish();
			break;
		case R.id.btn_push_coupon:
			pushCouponMultiTo();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		if (isSendPhoneSms) {
			isSendPhoneSms = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is cancelled on destroy, as backClicked does while loading.
		if (service != null) {
			service.cancel();
		}
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// Back during a load cancels the request and keeps the screen open. Otherwise the screen
		// closes, with code 3 only if isSendCoupon was set by a successful issue.
		if (isShowingLoading()) {
			hideLoading();
			if (service != null) {
				service.cancel();
			}
		} else {
			if (isSendCoupon) {
				setResult(3);
			}
			finish();
		}
	}
}
