/*
 * Shows one member's points transactions in a pull-to-refresh list, loaded page by page from a
 * transaction service, and opens a tapped row in a cancel screen. onCreate reads the member id
 * from the intent, builds the list and its listeners, then shows a loading indicator and requests
 * the first page. The lastid/lasttime cursor is shared by both pull directions: pulling down
 * resets it to "0" so fresh rows replace the list, while pulling up sends the saved cursor so rows
 * are appended. A successful cancel marks the row locally and is reported to this screen's caller
 * on leaving.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.PointsTransactionAdapter;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.HomePointsListResp;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.mycardtoon.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailsPointsTransactionActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "MemberDetailsPointsTransactionActivity";

	private Button btnBack;
	
	private TextView tv_transaction_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private List<HomePointsListResp> transactions;
	private PointsTransactionAdapter apAdapter;
	/**
	 * Set once any cancel screen returns RESULT_OK; backClicked turns it into this activity's own
	 * result.
	 */
	private boolean isCanceledTransaction;
	private MemberBLL memberBLL;
	private SyncMember memberResp = null;
	private String memberType = null;
	private String objectID = null;

	/**
	 * Paging cursor sent with each request; "0" means start over, and each non-empty response
	 * overwrites both values with the ones it returns.
	 */
	private String lastid = "0";
	private String lasttime = "0";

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
		// If both extras are present, this branch runs second and wins, so memberType ends as "1"
		// and the soft member record is used.
		String cid = intent.getStringExtra("cid");
		if (cid != null) {
			Log.e(TAG, "cid = " + cid);
			objectID = cid;
			memberType = "1";
			memberResp = memberBLL.getSoftMemberDetail(cid);
		}
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.setting_feedback_btnBack);
		btnBack.setOnClickListener(this);
		tv_transaction_title = (TextView) findViewById(R.id.tv_transaction_title);
		tv_transaction_title.setText(getResources().getString(R.string.member_details_points_record));
		transactions = new ArrayList<HomePointsListResp>();
		apAdapter = new PointsTransactionAdapter(getApplicationContext(), transactions);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.member_details_record_mylist);
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lastid = "0";
				lasttime = "0";
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}

		});

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		listView.setAdapter(apAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomePointsListResp transactionResp = (HomePointsListResp) listView.getItemAtPosition(position);
				Intent intent = new Intent(MemberDetailsPointsTransactionActivity.this,
						MemberCancelPointsTransactionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("TransactionResp", transactionResp);
				// The index is shifted down by one before it is sent; onActivityResult later uses
				// the returned value directly as an index into transactions.
				bundle.putInt("position", position - 1);
				bundle.putString("name", memberResp.getClientname());
				intent.putExtras(bundle);
				MemberDetailsPointsTransactionActivity.this.startActivityForResult(intent, 1);
			}
		});

	}

	private void prepareData() {
		showLoading(getResources().getString(R.string.being_load));
		loadData();
	}

	TransactionService transactionService;

	private void loadData() {
		Log.i("ender", "load data");
		// When neither extra found a member, no request is made and neither callback runs, so the
		// loading shown by prepareData is cleared only through backClicked.
		if (memberResp != null) {
			if (transactionService == null) {
				transactionService = new TransactionService(getApplicationContext());
			}
			transactionService.getTransactionPointsList(memberType, "-1", objectID, "-1", lastid, lasttime, "20",
					new GetListListener<HomePointsListResp>() {

						@Override
						public void onFinish(List<HomePointsListResp> data, String lastTime, String lastID) {
							hideLoading();
							// A null or empty page leaves both the list and the cursor unchanged,
							// so further pull-ups keep sending the same cursor.
							if (data != null && data.size() > 0) {
								// Old rows are dropped only when fresh rows arrive; a pull-down
								// that returns nothing keeps the old list even though the cursor
								// is already back at "0".
								if (lastid.equalsIgnoreCase("0")) {
									transactions.clear();
								}
								lastid = lastID;
								lasttime = lastTime;
								transactions.addAll(data);
							}
							apAdapter.notifyDataSetChanged();
							// Called on both the success and failure paths so the pull indicator
							// always stops spinning.
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void onFailed(String Message) {
							hideLoading();
							mPullRefreshListView.onRefreshComplete();
							android.widget.Toast.makeText(MemberDetailsPointsTransactionActivity.this, Message, Toast.LENGTH_SHORT).show();

						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_feedback_btnBack:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The row's status is updated in memory instead of reloading; data must be non-null here,
		// because getIntExtra is called on it.
		if (resultCode == RESULT_OK) {
			isCanceledTransaction = true;
			int index = data.getIntExtra("position", -1);
			if (index != -1) {

				transactions.get(index).setStatus("100");
				apAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While a request is pending, back only hides the loading and cancels the request;
		// isBackAllowed, inherited from BaseActivity, is set only in the else branch.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (transactionService != null) {
				transactionService.cancel();
			}
		} else {
			isBackAllowed = true;
			if (isCanceledTransaction) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
		}
	}

}
