/*
 * Shows saved notice templates in a pull-to-refresh list and returns the tapped template's content
 * to the caller with RESULT_OK. Loading is cursor-paged. last_id starts at "0", pull-down resets
 * it to restart from the first page, and pull-up sends the current value. Each non-empty reply
 * appends rows and moves the cursor on. The edit button toggles showBtnDelFlag, which the inner
 * adapter reads on every bind to show or hide each row's delete button. A confirmed delete asks
 * the service to remove that template and then reloads from the first page.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.entity.BlackBoardListResp;
import com.fennonor.app.wcf.BizBlackBoardService;
import com.fennonor.app.wcf.listener.GetHistoryBlackBoardListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 通知模板列表
 * */

public class BlackBoardListActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnBack;
	private Button btnEdit;
	/**
	 * Created in prepareData before the first load; loadData and delHistory also create it if
	 * still null, and backClicked cancels through it.
	 */
	BizBlackBoardService bizBlackBoardService;
	private BlackBoardListAdapter blackboardAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Backing list handed to the adapter; onItemClick and popDelDialog read rows from it by index.
	 */
	private List<BlackBoardListResp> historys;
	/**
	 * False at start, so rows first render without delete buttons.
	 */
	private boolean showBtnDelFlag;

	/**
	 * Paging cursor. "0" means first page, which also makes the next reply replace the rows
	 * instead of appending.
	 */
	private String last_id = "0";
	/**
	 * Page size sent with each request; reset to "20" on every restart from the first page.
	 */
	private String limits = "20";
	private final static String TAG = "BlackBoardListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blackboard_list_activity);
		prepareView();
		prepareData();
	}

	private void prepareView() {

		btnBack = (Button) findViewById(R.id.sms_list_btnBack);
		btnBack.setOnClickListener(this);

		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(this);

		historys = new ArrayList<BlackBoardListResp>();
		blackboardAdapter = new BlackBoardListAdapter(getApplicationContext(),
				historys);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_list);
		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting the cursor makes onFinish clear the old rows before adding the
						// fresh first page.
						last_id = "0";
						limits = "20";
						loadData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Keeps last_id, so the page after the rows already loaded is requested.
						loadData();

					}
				});
		
		//设置list为空时
		TextView tv = new TextView(this);
		// The pull list shows this view whenever the adapter is empty, e.g. after the last
		// template is deleted.
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		

		listView.setAdapter(blackboardAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The code subtracts one from the clicked position to index historys, so position
				// 1 reads historys[0]; popDelDialog uses the adapter's position without this
				// shift.
				BlackBoardListResp bListResp = historys.get(position - 1);
				Intent data = new Intent();
				data.putExtra("template", bListResp.getContent());
				setResult(RESULT_OK, data);
				finish();

			}
		});

	}

	private void prepareData() {

		bizBlackBoardService = new BizBlackBoardService(getApplicationContext());
		// The indicator is shown only for this first load; loadData itself never shows one, though
		// its callbacks hide it.
		showLoading("正在努力加载...");
		loadData();

	}

	private void loadData() {

		Log.i("onRefresh", "lastid:" + last_id + " , lasttime:" + limits);

		if (bizBlackBoardService == null) {
			bizBlackBoardService = new BizBlackBoardService(
					getApplicationContext());
		}

		bizBlackBoardService.getBlackBoardList(last_id, limits,
				new GetHistoryBlackBoardListener<BlackBoardListResp>() {

					@Override
					public void onFinish(List<BlackBoardListResp> data,
							String limits) {

						hideLoading();

						// The old rows are cleared for a first-page load, an empty one too (its
						// last notice deleted).
						if (last_id.equalsIgnoreCase("0")) {

							historys.clear();
						}

						if (data != null && data.size() > 0) {

							// limits here is the callback's argument, which shadows the field, so
							// the returned cursor becomes last_id for the next pull-up; an empty
							// reply leaves the cursor unchanged.
							last_id = limits;
							historys.addAll(data);

						}

						blackboardAdapter.notifyDataSetChanged();

						// onRefreshComplete resets the pull indicator; onFailed does the same.
						mPullRefreshListView.onRefreshComplete();

					}

					@Override
					public void onFailed(String Message) {

						hideLoading();

						// Rows are left as they were; the list is only redrawn and the pull state
						// ended.
						blackboardAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						Toast.makeText(BlackBoardListActivity.this, Message,
								Toast.LENGTH_SHORT).show();

					}

				});

	}

	private void delHistory(String historyID) {

		showLoading(getResources().getString(R.string.bein_delete));

		if (bizBlackBoardService == null) {

			bizBlackBoardService = new BizBlackBoardService(
					getApplicationContext());
		}

		Log.e(TAG, "historyID" + historyID);

		bizBlackBoardService.delBlackBoard(historyID,
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {

						// After a deletion, paging restarts from the first page so the removed row
						// disappears and the cursor is rebuilt.
						last_id = "0";
						limits = "20";
						loadData();
						hideLoading();

						Toast.makeText(BlackBoardListActivity.this,
								succString, Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						Toast.makeText(BlackBoardListActivity.this, failString,
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.sms_list_btnBack:
			onBackPressed();

			break;

		case R.id.btn_edit:

			// Toggles edit mode and flips the label between the edit and done texts;
			// notifyDataSetChanged below rebinds the visible rows so their delete buttons follow.
			if (showBtnDelFlag) {
				showBtnDelFlag = false;
				btnEdit.setText(getResources().getString(R.string.button_edit));

			} else {
				showBtnDelFlag = true;
				btnEdit.setText(getResources()
						.getString(R.string.iscomplete));

			}

			blackboardAdapter.notifyDataSetChanged();

			break;

		default:
			break;
		}

	}

	private class BlackBoardListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<BlackBoardListResp> list;

		public BlackBoardListAdapter(Context context,
				List<BlackBoardListResp> list) {
			inflater = LayoutInflater.from(context);
			// The adapter stores the same list reference it was given (historys), so calling
			// notifyDataSetChanged after changing historys is enough to update the rows.
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public BlackBoardListResp getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they change when rows shift.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			BlackBoardListResp blackboardListResp = list.get(position);

			ViewHolder holder = null;
			// Views are recycled: a new row inflates the layout and caches its three child views
			// in a ViewHolder tag, while a reused row reads them back.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.message_list_item, null);

				holder = new ViewHolder();

				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.btndel = (Button) convertView.findViewById(R.id.btn_del);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.content.setText(blackboardListResp.getContent());

			// Creation time is in seconds; appending "000" gives milliseconds, e.g. "1500000000"
			// becomes 1500000000000. Long.parseLong throws on a non-numeric value.
			String date = blackboardListResp.getCreationtime() + "000";

			Long dateLong = Long.parseLong(date);

			// A new formatter on each bind, using the device's default time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String dateTime = df.format(dateLong);

			holder.date.setText(dateTime);
			// Set again on every bind because a recycled view would otherwise keep the listener
			// for its previous position.
			holder.btndel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popDelDialog(position);

				}
			});

			// Both branches are needed because a recycled row may carry the other visibility.
			if (showBtnDelFlag) {
				holder.btndel.setVisibility(View.VISIBLE);
			} else {
				holder.btndel.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {

			TextView date;

			TextView content;

			Button btndel;

		}

	}

	private void popDelDialog(final int position) {

		// Confirm deletes by the history id read from historys at confirm time; cancel only closes
		// the dialog.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("是否确认删除这条记录？")
				.setPositiveButton(
						getResources().getString(R.string.send_sms_determine),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								delHistory(historys.get(position)
										.getHistoryid());

							}
						})
				.setNegativeButton(
						getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();

	}

	@Override
	void backClicked() {

		// During a load, back drops the indicator and cancels the request rather than setting
		// isBackAllowed.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");

			hideLoading();

			if (bizBlackBoardService != null) {

				bizBlackBoardService.cancel();
			}

		} else {

			this.isBackAllowed = true;
		}
	}

	@Override
	void reloadData() {

	}

}
