/*
 * Lets the user choose how many of each discount coupon to issue, then issues them to every member
 * whose card number came in the "cardnums" intent extra. onCreate parses that extra, builds the
 * list and its adapter, then fetches one page of coupons into the adapter's list.
 * selectedCouponMap is handed to the adapter, and the adapter's change callback recounts the
 * reminder totals from that map. The push button turns the map's non-zero entries into one
 * request. A reply that carries an SMS payload goes to SMSHelper, and the activity finishes with
 * result 3 once that helper reports back.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.BatchPushCouponAdapter;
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
 * Description : 多会员批量发放优惠券
 * */

public class BatchPushCouponActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnBack;
	private Button btn_push_coupon;

	private ListView listView;
	/**
	 * Paging cursor sent with the coupon list request; both start at "0" and are overwritten from
	 * each non-empty response.
	 */
	private String lastid = "0";
	private String lasttime = "0";
	/**
	 * Comma-separated card numbers from the launching intent, sent unchanged as the member list of
	 * the push request.
	 */
	private String cardnums;
	/**
	 * Set when a push hands off to SMS sending, so the next onResume clears
	 * isBackIntoTheFrontDesk.
	 */
	private boolean isSendPhoneSms = false;
	private PushCouponService service;
	private List<DiscountCouponListResp> discountCouponListResps;

	private BatchPushCouponAdapter adapter;
	private List<PushCouponResp> pushCouponList;

	/**
	 * Number of entries in cardnums; every per-member coupon count is multiplied by it.
	 */
	private int memberCount;
	/**
	 * Coupon id to per-member count as text, filled through the adapter's selection.
	 */
	private Map<String, String> selectedCouponMap;

	private LinearLayout linearlayout_remind;
	private TextView tv_remind;
	private TextView tv_no_data;
	private final static String TAG = "BatchPushCouponActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.batch_push_coupon_activity);

		inteData();

		prepareView();

		loadData();
	}

	/**
	 * Description : 初始化数据
	 */
	private void inteData() {

		cardnums = getIntent().getStringExtra("cardnums");
		// String.split drops trailing empty parts, so "a,b,c" and "a,b,c," both give memberCount
		// 3.
		String cardStrings[] = cardnums.split(",");
		memberCount = cardStrings.length;
		Log.i(TAG, "memberCount = " + memberCount);
		pushCouponList = new ArrayList<PushCouponResp>();
		selectedCouponMap = new HashMap<String, String>();
	}

	private void prepareView() {

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btn_push_coupon = (Button) findViewById(R.id.btn_push_coupon);
		btn_push_coupon.setOnClickListener(this);

		linearlayout_remind = (LinearLayout) findViewById(R.id.linearlayout_remind);

		tv_remind = (TextView) findViewById(R.id.tv_remind);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		listView = (ListView) findViewById(R.id.listview);

		discountCouponListResps = new ArrayList<DiscountCouponListResp>();

		adapter = new BatchPushCouponAdapter(getApplicationContext(),
				discountCouponListResps, selectedCouponMap, memberCount);

		listView.setAdapter(adapter);

		// Runs when the adapter's selection changes and rebuilds the reminder from the whole map,
		// not only from the changed coupon.
		adapter.onSelectedCouponMapChangeListener(new OnGroupChangedListener<String>() {

			@Override
			public void onFinish(String batchCoupon) {

				int couponNum = 0;

				for (Map.Entry<String, String> entry : selectedCouponMap.entrySet()) {

					String value = entry.getValue();

					// Each value must parse as an integer. Example: 3 members with {A:"2", B:"1"}
					// gives 2*3 + 1*3 = 9 coupons.
					couponNum += Integer.valueOf(value) * memberCount;

				}

				tv_remind.setText("您将向" + memberCount + "位会员发放"
						+ selectedCouponMap.size() + "种优惠券，共" + couponNum + "张");

				if (selectedCouponMap.size() > 0) {

					linearlayout_remind.setVisibility(View.VISIBLE);

				} else {

					linearlayout_remind.setVisibility(View.GONE);
				}

			}
		});

	}

	private void loadData() {

		if (service == null) {

			service = new PushCouponService(getApplicationContext());
		}

		showLoading(getResources().getString(R.string.in_load));

		service.getDiscountCouponList(lasttime, lastid, "",
				new GetListListener<DiscountCouponListResp>() {

					@Override
					public void onFinish(List<DiscountCouponListResp> data,
							String lasttime, String limits) {

						hideLoading();

						if (data != null && data.size() > 0) {

							tv_no_data.setVisibility(View.GONE);

							// The callback's limits value becomes the next id cursor.
							lastid = limits;
							BatchPushCouponActivity.this.lasttime = lasttime;
							// Rows are appended, not replaced, so a later page adds to those
							// already shown.
							discountCouponListResps.addAll(data);
							adapter.notifyDataSetChanged();

						} else {

							// A null or empty page shows the no-data text but leaves any existing
							// rows.
							tv_no_data.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailed(String Message) {

						hideLoading();

						Toast.makeText(getApplicationContext(), Message,
								Toast.LENGTH_SHORT).show();

					}

				});

	}

	/**
	 * Description : 多个优惠券给多个会员
	 */
	private void pushCouponMutiToMulti() {

		// Cleared on each tap so a repeat tap does not resend entries from an earlier attempt.
		if (pushCouponList != null) {

			pushCouponList.clear();
		}

		Iterator iter = selectedCouponMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();

			// Entries with count "0" are skipped; e.g. {A:"2", B:"0"} sends only A with nums "2".
			if (!"0".equals(val.toString())) {

				PushCouponResp pushCouponResp = new PushCouponResp();

				pushCouponResp.setCouponID(key.toString());

				pushCouponResp.setNums(val.toString());

				pushCouponList.add(pushCouponResp);

			}

		}

		// With nothing non-zero selected, only a toast appears and no request is made.
		if (pushCouponList.size() == 0) {

			ToastHelper.showMsg(getApplicationContext(), getResources()
					.getString(R.string.choose_coupon_issue), false);
			
		} else {

			if (service == null) {
				service = new PushCouponService(getApplicationContext());
			}

			showLoading(getResources().getString(R.string.bein_send));

			service.pushCouponMutiToMulti(cardnums, pushCouponList,
					new GetTwoRecordListener<SMSMessageResp>() {

						@Override
						public void onFinish(SMSMessageResp object,
								String msg) {

							hideLoading();

							// A non-null reply carries one phone number and a message, wrapped
							// here in a single-recipient SendSMSResp.
							if (object != null) {

								ToastHelper.showMsg(getApplicationContext(),
										msg, false);
								isSendPhoneSms = true;

								SMSHelper smsHelper = new SMSHelper(
										BatchPushCouponActivity.this);

								List<String> lStrings = new ArrayList<String>();

								SendSMSResp smsResp = new SendSMSResp();

								lStrings.add(object.getPhone());

								smsResp.setMsg(object.getMsg());
								smsResp.setPhone(lStrings);

								// The finish listener is registered before SendMsg; the activity
								// closes with result 3 only when a non-null string comes back, and
								// a failure leaves it open.
								smsHelper
										.SetFinash(new PostRecordResponseListener() {

											@Override
											public void onFinish(String finash) {

												if (finash != null) {

													setResult(3);
													BatchPushCouponActivity.this
															.finish();

												}

											}

											@Override
											public void onFailed(
													String failString) {
											}

										});

								smsHelper.SendMsg(smsResp);

							} else {

								// With no SMS payload the push is complete, so result 3 is
								// returned at once.
								setResult(3);
								BatchPushCouponActivity.this.finish();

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

			finish();

			break;
		case R.id.btn_push_coupon:

			pushCouponMutiToMulti();

			break;

		default:
			break;
		}

	}

	@Override
	void backClicked() {

		// While a load indicator shows, back hides it and cancels the service's request instead of
		// setting isBackAllowed.
		if (isShowingLoading()) {

			hideLoading();

			if (service != null) {

				service.cancel();
			}

		} else {

			this.isBackAllowed = true;
		}
	}

	@Override
	void reloadData() {

	}

	@Override
	protected void onResume() {

		// Cleared before super.onResume() runs, so only the first resume after the SMS hand-off
		// resets isBackIntoTheFrontDesk.
		if (isSendPhoneSms) {

			isSendPhoneSms = false;

			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

}
