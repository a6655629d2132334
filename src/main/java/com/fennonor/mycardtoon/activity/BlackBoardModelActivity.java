/*
 * Shows a pull-to-refresh list of blackboard templates, loaded page by page from
 * BlackBoardTemplateService, and hands the chosen template's text back to the screen that started
 * it. onCreate builds the views first and then starts the first request, because loadData's
 * callbacks use the list, adapter and refresh view. The cursor fields lastid and limits are shared
 * by the refresh listener, the delete callback and onActivityResult; each of these resets the
 * cursor to "0" to reload from the start. The adapter reads the same list that the callbacks fill,
 * so each change is followed by notifyDataSetChanged. Picking a row sets RESULT_OK with a
 * "template" extra and finishes.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.entity.BlackBoardTemplateResp;
import com.fennonor.app.wcf.BlackBoardTemplateService;
import com.fennonor.app.wcf.listener.GetBlackTemplateListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑板报模板列表
 */
public class BlackBoardModelActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "BlackBoardModelActivity";
	private Button btnAdd;
	private Button btnBack;
	/**
	 * The adapter stores this same list reference, so rows added or cleared here show up after
	 * notifyDataSetChanged without passing a new list.
	 */
	private List<BlackBoardTemplateResp> messages;
	private BlackTemplateListAdapter blackAdapter;
	private PullToRefreshListView
	mPullRefreshListView;
	private ListView listView;
	BlackBoardTemplateService blackBoardTemplateService;
	/**
	 * Page size sent with every request. The only later assignments set it back to "20", after a
	 * delete or an add.
	 */
	private String limits = "20";
	/**
	 * Paging cursor. "0" means start from the first page. After a non-empty page it holds the
	 * lastID returned with that page.
	 */
	private String lastid = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blackboard_model_activity);

		// prepareView must run first: the request started by prepareData calls back into messages,
		// blackAdapter and mPullRefreshListView.
		prepareView();
		prepareData();

	}

	/**
	 * 初始化界面
	 */
	private void prepareView() {
        btnAdd = (Button) this.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);

        btnBack = (Button) this.findViewById(R.id.sms_list_btnBack);
        btnBack.setOnClickListener(this);

        messages = new ArrayList<BlackBoardTemplateResp>();
        blackAdapter = new BlackTemplateListAdapter(getApplicationContext(),
                messages);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_list);

        // The adapter goes on the inner ListView, while the wrapper handles the pull gestures and
        // the empty view.
        listView = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    // Resetting the cursor makes the callback clear the list before adding the
                    // fresh first page.
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        lastid = "0";
                        loadData();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Keeps the current cursor, so the next page is appended after the rows
                        // already shown.
                        loadData();
                    }

                });
        // The wrapper shows this centered "no data" text while the adapter has no rows.
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getResources().getString(R.string.no_data));
        tv.setTextColor(getResources().getColor(
                R.color.form_text));
        tv.setTextSize(20);
        mPullRefreshListView.setEmptyView(tv);
        listView.setAdapter(blackAdapter);
    }

	/**
	 * 初始化数据
	 */
	private void prepareData() {
		// loadData and delTemplate also create the service if it is still null, so they work
		// whichever runs first.
		blackBoardTemplateService = new BlackBoardTemplateService(
				getApplicationContext());
		showLoading(getResources().getString(R.string.being_load));
		loadData();
	}

	/**
	 * 加载更多列表
	 */
	private void loadData() {
		// Sends a request with the current cursor. An empty or null result leaves the cursor
		// unchanged, so a later pull-up asks for the same page again.
		Log.i("onRefresh", "lastid:" + lastid);
		if (blackBoardTemplateService == null) {
			blackBoardTemplateService = new BlackBoardTemplateService(
					getApplicationContext());
		}

		// Example: the first call sends ("0", "20"). If the page comes back non-empty with lastID
		// L, lastid becomes L, and the next pull-up sends (L, "20") and appends the results.
		blackBoardTemplateService.getBlackTemplateList(lastid, limits,
				new GetBlackTemplateListener<BlackBoardTemplateResp>() {

					@Override
					public void onFinish(List<com.fennonor.app.entity.BlackBoardTemplateResp> data, String lastID) {
						hideLoading();
						// 从头加载时先清空旧列表
						if (lastid.equalsIgnoreCase("0")) {
							// The check uses the cursor sent with the request, so it runs
							// before lastid is overwritten below. An empty first page clears
							// the list too (its last template deleted).
							messages.clear();
						}
						if (data != null && data.size() > 0) {

							lastid = lastID;
							messages.addAll(data);

						}
						// Called even when nothing was added, because the clear above may have
						// emptied the list.
						blackAdapter.notifyDataSetChanged();

						// Ends the refresh animation on success here and on failure below, so the
						// list can be pulled again.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
                        mPullRefreshListView.onRefreshComplete();
						Toast.makeText(BlackBoardModelActivity.this, Message,
								Toast.LENGTH_SHORT).show();

					}

				});
	}

	// 删除模板
	private void delTemplate(String tmpid) {
		showLoading(getResources().getString(R.string.bein_delete));
		if (blackBoardTemplateService == null) {
			blackBoardTemplateService = new BlackBoardTemplateService(
					getApplicationContext());
		}
		Log.e(TAG, "tmpid" + tmpid);
		// On success the whole list is reloaded from cursor "0" so the deleted row disappears.
		// hideLoading runs right after the reload starts, and loadData's callback calls it again.
		blackBoardTemplateService.delBlackBoardTemplate(tmpid,
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						lastid = "0";
						limits = "20";
						loadData();
                        hideLoading();
						Toast.makeText(BlackBoardModelActivity.this,
                                succString, Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onFailed(String failString) {
                        hideLoading();
                        Toast.makeText(BlackBoardModelActivity.this,
                                failString, Toast.LENGTH_SHORT).show();
                    }
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_list_btnBack:
			this.onBackPressed();
			break;
		// Started for a result with request code 1. onActivityResult does not check the code, only
		// whether the result is RESULT_OK.
		case R.id.btn_add: {
			Intent intent = new Intent(this, BlackBoardModelAddActivity.class);
			startActivityForResult(intent, 1);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty. This screen reloads through loadData instead.
	 */
	@Override
	void reloadData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The add screen sets RESULT_OK only after a successful save. Only then is the list
		// reloaded from the first page; a cancel leaves it as it is.
		if (resultCode == Activity.RESULT_OK) {
			lastid = "0";
			limits = "20";
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 删除模板对话框
	 * 
	 * @param position
	 */
	private void popDelDialog(final int position) {

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.isdelete_template))
				.setPositiveButton(
						getResources().getString(R.string.send_sms_determine),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The position is captured when the dialog opens, and the list is
								// read only when the user confirms.
								delTemplate(messages.get(position).getTmpid());
							}

						})
				.setNegativeButton(
						getResources().getString(R.string.vision_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create(); // 创建对话框

		dialog.show(); // 显示对话框
	}

	/**
	 * 自定义Adapter
	 */
	private class BlackTemplateListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		private List<BlackBoardTemplateResp> list;

		public BlackTemplateListAdapter(Context context,
				List<BlackBoardTemplateResp> messages) {
			inflater = LayoutInflater.from(context);
			// Keeps the activity's list itself rather than a copy.
			list = messages;

		}

		@Override
		public int getCount() {

			return this.list.size();
		}

		@Override
		public BlackBoardTemplateResp getItem(int position) {

			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position serves as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			BlackBoardTemplateResp blackTemplateListResp = list.get(position);

			final ViewHolder holder;

			// A new row view is inflated only when there is nothing to recycle. Its child views
			// are cached in a ViewHolder on the tag so later calls skip findViewById.
			if (null == convertView) {
				convertView = inflater.inflate(
						R.layout.message_template_list_item, null);

				holder = new ViewHolder();

				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.btndel = (Button) convertView
						.findViewById(R.id.btn_message_template_del);
				holder.btn_determine = (ImageButton) convertView
						.findViewById(R.id.btn_message_template_determine);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.content.setText(blackTemplateListResp.getContent());

            // Both listeners are set again on every call, because a recycled row still holds
            // listeners bound to an earlier position.
            holder.btn_determine.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.btn_determine.setBackgroundResource(  R.drawable.sel);
                    MobclickAgent.onEvent(getApplicationContext(),
                            "extend_blackboard_choose_choose");

                    Intent data = new Intent();
                    // The chosen text goes back under "template" with RESULT_OK, and the activity
                    // finishes right after.
                    data.putExtra("template", getItem(position).getContent());
                    BlackBoardModelActivity.this.setResult(Activity.RESULT_OK,
                            data);
                    finish();

                }
            });
			holder.btndel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					popDelDialog(position);
				}
			});

			return convertView;
		}

		/**
		 * 自定义VIEW类
		 */
		private class ViewHolder {
			TextView content;
			ImageButton btn_determine;
			Button btndel;
		}
	}

	/**
	 * While loading, back only hides the indicator and cancels the pending request. Otherwise it
	 * lets the back go ahead with RESULT_CANCELED, which does not trigger a reload in the caller.
	 */
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			Log.e("BlackBoardModelActivity", "hideLoading");
			hideLoading();
			if (blackBoardTemplateService != null) {
				blackBoardTemplateService.cancel();
			}
		} else {
			isBackAllowed = true;
			BlackBoardModelActivity.this.setResult(Activity.RESULT_CANCELED);
		}

	}

}
