/*
 * Shows a paged list of transactions for one member, picked by a "tcid" or "cid" intent extra, and
 * opens a detail screen when a record is tapped. onCreate looks up the member, builds the
 * pull-to-refresh list, then shows a loading indicator and requests the first page. Pull-up asks
 * for the next page using the lastid/lasttime cursor from the previous response, and pull-down
 * resets that cursor to "0" so the list is rebuilt. When a detail screen returns result code 1,
 * its row is marked with status "100", and the back handling then reports RESULT_OK to the caller.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.TransactionAdapter;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.entity.TransResp;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailsTransactionActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MemberDetailsTransactionActivity";
	private TextView tv_transaction_title;
	private Button btnBack;
	private SyncMember memberResp = null;
	private String memberType = null;
	private String objectID = null;// 用于获取交易记录的ID
	private ListView listView;

	private TransactionService transactionService;
	private MemberBLL memberBLL;
	private TransactionAdapter apAdapter;
	private List<TransResp> transactions;
	/**
	 * Paging cursor sent with each request. "0" means start from the first page, and a non-empty
	 * response replaces both values with the ones the server returns.
	 */
	private String lastid = "0";
	private String lasttime = "0";
	private PullToRefreshListView mPullRefreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_details_transaction);
		Log.i("record", "on create");
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		if (memberBLL == null) {
			memberBLL = new MemberBLL(getApplicationContext());
		}
		Intent intent = getIntent();

		String tcid = intent.getStringExtra("tcid");
		if (tcid != null) {
			Log.e(TAG, "tcid = " + tcid);
			memberType = "2";
			objectID = tcid;
			memberResp = memberBLL.getHardMemberDetail(tcid);
		}

		String cid = intent.getStringExtra("cid");
		// If both extras are present, cid is handled second and wins, so the member is treated as
		// type "1" with the cid as objectID.
		if (cid != null) {
			Log.e(TAG, "cid = " + cid);
			objectID = cid;
			memberType = "1";
			memberResp = memberBLL.getSoftMemberDetail(cid);
		}
	}

	private void prepareView() {
		// 返回
		btnBack = (Button) findViewById(R.id.setting_feedback_btnBack);
		btnBack.setOnClickListener(this);
		// 标题
		tv_transaction_title = (TextView) findViewById(R.id.tv_transaction_title);
		tv_transaction_title
				.setText(getResources().getString(R.string.member_details_record));

		transactions = new ArrayList<TransResp>();
		apAdapter = new TransactionAdapter(getApplicationContext(),
				transactions);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.member_details_record_mylist);
		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting the cursor makes the next non-empty response clear the old
						// rows before adding the new page, instead of appending.
						lastid = "0";
						lasttime = "0";
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData();
					}
				});
		 
		TextView tv = new TextView(this);
		//设置滚动控件的“空视图”
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		listView.setAdapter(apAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e(TAG, "position = " + position);
				TransResp transactionResp = (TransResp) listView
						.getItemAtPosition(position);

				Intent intent = null;
				// Only maintype "1" or "2" opens a detail screen. With any other value, intent
				// stays null and the tap is ignored.
				if ("1".equals(transactionResp.getMaintype())) {
					intent = new Intent(getApplicationContext(),
							RechargeDetailActivity.class);
				} else if ("2".equals(transactionResp.getMaintype())) {
					intent = new Intent(getApplicationContext(),
							TransactionDetailActivity.class);
				}
				if (intent == null) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("TransactionResp", transactionResp);
				// The stored position is one less than the list-view position. onActivityResult
				// uses the returned value unchanged as an index into transactions.
				bundle.putInt("position", position - 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	void reloadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_feedback_btnBack:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * Set once any detail screen returns result code 1. backClicked reads it to choose the result
	 * handed back to this screen's caller.
	 */
	private boolean isCanceledTransaction = false;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is the detail screen's signal. An index of -1 (extra absent) skips the row
		// update, and status "100" is written only into the in-memory record shown by the adapter.
		if (resultCode == 1) {
			isCanceledTransaction = true;
			int index = data.getIntExtra("position", -1);
			if (index != -1) {
				transactions.get(index).setTstatus("100");
				apAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 加载数据
	 */
	private void prepareData() {
		showLoading(getResources().getString(R.string.being_load));
		loadData();
	}

	private void loadData() {
		Log.i("ender", "load data");
		// When initData found no member, no request is sent and neither callback runs.
		if (memberResp != null) {
			if (transactionService == null) {
				transactionService = new TransactionService(
						getApplicationContext());
			}
			// Requests at most 20 records after the current cursor. The listener runs once, with
			// either a page or an error message.
			transactionService.getTransactionList(memberType, "-1", objectID,
					"-1", lastid, lasttime, "20",
					new GetListListener<TransResp>() {
						@Override
						public void onFinish(List<TransResp> data,
								String lastTime, String lastID) {
							hideLoading();
							if (data != null && data.size() > 0) {
								// lastid is still "0" only for the first load or after a
								// pull-down, so the old rows are cleared; later pages are
								// appended. A null or empty page leaves both the list and the
								// cursor unchanged.
								if (lastid.equalsIgnoreCase("0")) {
									transactions.clear();
								}
								lastid = lastID;
								lasttime = lastTime;
								transactions.addAll(data);
							}
							apAdapter.notifyDataSetChanged();
							// Called in both callbacks so the refresh indicator stops whether the
							// request succeeds or fails.
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void onFailed(String Message) {
							hideLoading();
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(MemberDetailsTransactionActivity.this, Message, Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	@Override
	void backClicked() {
		// While loading, a back press only hides the indicator and cancels the request, without
		// setting isBackAllowed. Otherwise back is allowed, and the caller gets RESULT_OK if any
		// record was marked cancelled, else RESULT_CANCELED.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(transactionService != null){
				transactionService.cancel();
			}
		} else {
			isBackAllowed = true;

			if (isCanceledTransaction) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
		}
	}
}
