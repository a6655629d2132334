/*
 * Shows the user's feedback messages in a pull-to-refresh list, fetched from FeedbackService 20 at
 * a time. The lastid field is the paging cursor that ties the parts together. Pull-down, the
 * ACTION_B5 local broadcast and returning from the detail screen all reset it to "0" before
 * calling loadData. A fetch made at "0" replaces the list, and any other fetch appends to it.
 * Leaving the screen first asks the server to clear the feedback badge when the shared counter is
 * positive, then finishes with RESULT_OK.
 */
package com.fennonor.mycardtoon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.FeedbackAdapter;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.FeedbackService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//留言界面
public class MoreFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackActivity";

    private Button btnBack;
    private FeedbackAdapter apAdapter;
    private List<FeedbackResp> feedbackResps;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    /**
     * Paging cursor: "0" means start from the first page. After each non-empty fetch it holds the
     * lastID returned by the server, so the next fetch continues from there.
     */
    private String lastid = "0";
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;
    
    FeedbackService feedbackService;//提供服务方式来获取留言信息
	private CheckMsgService checkMsgService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_feedback);
        prepareView();//初始化界面信息
        prepareData();//加载留言数据
        registerNotice();//接收广播
    }

    private void prepareView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);//初始化控件

        feedbackResps = new ArrayList<FeedbackResp>();//存储用户留言信息
        apAdapter = new FeedbackAdapter(getApplicationContext(),
                feedbackResps);//实例化留言adapter
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.feedback_list);//查找ptr控件

        listView = mPullRefreshListView.getRefreshableView();//从ptr控件当中找到listview
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            final PullToRefreshBase<ListView> refreshView) {
                        // Resetting the cursor makes the callback in loadData clear the list, so
                        // the list is rebuilt from the first page.
                        lastid = "0";
                        loadData();//获取数据
                    }

                    @Override
                    public void onPullUpToRefresh(
                            final PullToRefreshBase<ListView> refreshView) {
                        // The cursor is left as it is, so the next page is appended to the items
                        // already shown.
                        loadData();//获取数据，访问服务器
                    }

                });
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getResources().getString(R.string.no_data));
        tv.setTextColor(getResources().getColor(R.color.form_text));
        tv.setTextSize(20);
        // The list shows this text instead of rows while the adapter holds no items.
        mPullRefreshListView.setEmptyView(tv);

        listView.setAdapter(apAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击某一个item进入留言详情界面

                    @Override
                    public void onItemClick(final AdapterView<?> parent,//被点击的adapter view
                                            final View view, final int position, final long id) {//被点击的adapter view的子元素view 被点击的元素在adapter中的位置 被点击的元素id
                        // The item is read through the list view rather than by indexing
                        // feedbackResps, so the position is resolved by the adapter the list view
                        // actually uses.
                        FeedbackResp feedback = (FeedbackResp) listView//通过position得到点击的留言信息
                                .getItemAtPosition(position);

                        if (feedback != null) {
                            /* 友盟统计 */
                            MobclickAgent.onEvent(getApplicationContext(),
                                    "more_feedBack_detail");
                            Intent intent = new Intent(MoreFeedbackActivity.this,
                                    MoreFeedBackDetailsActivity.class);
                            Bundle bundle = new Bundle();//新建一个bundle
                            bundle.putSerializable("feedback", feedback);//将点击item的信息放入bundle当中
                            intent.putExtras(bundle);
                            // Request code 1 is the one onActivityResult checks before reloading
                            // the list.
                            startActivityForResult(intent, 1);//启动留言详情界面
                        }
                    }
                });
    }
    
    @Override
	void reloadData() {
	}

    /**
     * Sends the current value of the static FEEDBACK_BADGE_COUNT as B5 to the server. The activity
     * finishes with RESULT_OK whether the call succeeds or fails, so back never leaves the user
     * stuck here. Only success zeroes the counter, so after a failure the next exit tries to clear
     * the badge again.
     */
    private void clearBadge() {
    	if (checkMsgService == null) {
    		checkMsgService = new CheckMsgService(getApplicationContext());
    	}
    	CheckMsgResp msgResp = new CheckMsgResp();
    	msgResp.setB5(CheckMsgService.FEEDBACK_BADGE_COUNT);
    	checkMsgService.checkMsgUpdate(msgResp, new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				// The counter is static and shared with other screens. Zeroing it here means a
				// later back press finishes at once without another server call.
				CheckMsgService.FEEDBACK_BADGE_COUNT = 0;
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void onFailed(String failString) {
				Log.i(TAG, failString);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
    
    private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fennonor.mycardtoon.notice.ACTION_B5");
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast is ignored unless ScreenManager reports this activity as the
				// foreground one. Otherwise a reload happens only when the user comes back through
				// another path.
				if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B5") 
						&& MoreFeedbackActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
					Log.e(TAG, "new feedback in notice");
					lastid = "0";
					loadData();
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

    private void prepareData() {//获取留言数据
        // The loading dialog is shown only for the first load. Both callbacks in loadData hide it,
        // whether the fetch succeeds or fails.
        showLoading(getResources().getString(R.string.being_load));
        loadData();
    }

    private void loadData() {//数据加载

        if (feedbackService == null) {//获取数据
            feedbackService = new FeedbackService(getApplicationContext());
        }

        // The service is created lazily and then reused, which lets backClicked cancel the request
        // that is in flight.
        feedbackService.getFeedbackList(lastid, "20",//获取数据 lastid
                new GetListListener<FeedbackResp>() {//回调函数

                    @Override
                    public void onFinish(List<FeedbackResp> data,
                                         String lastTime, String lastID) {
                        hideLoading();
                        // A null or empty page changes neither the list nor the cursor. For
                        // example, pulling up past the last page leaves everything as it is.
                        if (data != null && data.size() > 0) {
                            if (lastid.equalsIgnoreCase("0")) {//如果上一个id是0
                                feedbackResps.clear();//清空list
                            }
                            // The cursor must be updated only after the "0" check above. Updating
                            // it first would stop the list from being cleared on a refresh from
                            // the top.
                            lastid = lastID;//上一个id是本次的id
                            feedbackResps.addAll(data);//将更新的信息放入feeback数组当中
                        }

                        apAdapter.notifyDataSetChanged();//dataset对应的adapter更新
                        // The pull-to-refresh spinner is stopped in both the success and the
                        // failure callbacks. Otherwise it would keep spinning after the request
                        // ends.
                        mPullRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailed(String Message) {
                        hideLoading();
                        mPullRefreshListView.onRefreshComplete();//下拉刷新完成
                        Toast.makeText(MoreFeedbackActivity.this, Message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            	// A positive badge count needs a server round trip before the screen can close.
            	// clearBadge then calls finish itself from its callback.
            	if (CheckMsgService.FEEDBACK_BADGE_COUNT > 0) {
            		clearBadge();
				} else {
					setResult(RESULT_OK);
					finish();
				}
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen that returns RESULT_OK causes a reload from the first page, so the list
        // picks up any changes made there.
        if (requestCode == 1 && resultCode == RESULT_OK) {//从留言详情返回后刷新列表
            lastid = "0";
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	void backClicked() {
		// While the first load is still showing, back only hides the dialog and cancels the
		// request, and the screen stays open. A second back press leaves it.
		if (isShowingLoading()) {
            hideLoading();
            if (feedbackService != null)
                feedbackService.cancel();
        } else {
        	isBackAllowed = true;
            if (CheckMsgService.FEEDBACK_BADGE_COUNT > 0) {
        		clearBadge();
			} else {
				setResult(RESULT_OK);
				finish();
			}
        }
	}
	
	@Override
	protected void onDestroy() {
		// This undoes the registration made in registerNotice. The null checks skip it if onCreate
		// ended before the receiver was registered.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

}
