/*
 * Shows a shop's members from the local member store in a sticky-header list, with a group filter
 * popup, keyword search, per-member group changes and badges for new and exit members. onCreate
 * builds state, then views, then data, and that order is required: selectGroupState and the member
 * lists must exist before the adapters receive them, and the popup is sized only after the group
 * bar has been laid out. memberlist is the single list the member adapter shows. initMembers,
 * loadMembers, searchMembers and member deletion all clear, refill or edit it in place on the UI
 * thread, and groupIndex derives the per-group counts in index from it. Local broadcasts and
 * results from the detail, new-member, exit-member and group-editing screens trigger reloads from
 * the web or from the local store.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.android.stickylistheaders.StickyListHeadersListView;
import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.adapter.MemberOfflineAdapter;
import com.fennonor.app.adapter.SelectGroupAdapter;
import com.fennonor.app.adapter.SetGroupAdapter;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.db.MemberLoader;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.PopWindow;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.OnGroupChangedListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for the back, search, advanced-search and group-filter
 * controls, and onClick dispatches on the view id.
 */
public class MemberAllMemberActivity extends BaseActivity implements OnClickListener {
	private final static String TAG = "MemberAllMemberActivity";
	private TextView txtKeywords;
	private Button btnSearch, btnBack, btn_select_group, btnMemberAll,
			btn_advanced_search;
	private RelativeLayout pop_group_layout, relativeLayout_select_group,
			layout_masking;// 点击弹出Pop;;;;
	private LinearLayout popLinearLayout; // 弹出Pop布局
	private ListView list_dialog; // 弹出的listview视图对象
	private PopWindow popWindow;
	private SelectGroupAdapter popadapter;
	private StickyListHeadersListView listView;
	private MemberOfflineAdapter adapter;
	private int width, height;
	/**
	 * memberlist is the same instance handed to MemberOfflineAdapter, so it is always cleared and
	 * refilled, never replaced. allMemberList is filled only by initMembers when aGroup is -1.
	 */
	private List<SyncMember> memberlist, allMemberList;
	private List<Map<String, Object>> membergroupList;
	private View popupView, newMemberView, exitmemberView;
	private TextView newMemberTextView, exitMemberTextView;
	private BadgeView newMemberTextViewnum, exitMemberTextViewnum;
	private CheckMsgService checkMsgService;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Written in loadMembers' background step and read in its onPostExecute; it is true only when
	 * the tag passed was "-2".
	 */
	private boolean isLoadAllMembers;

	private MemberBLL memberBLL;
	private MemberLoader memberLoader;
	private MemberService memberService;
	private BroadcastReceiver mReceiver;
	/**
	 * Request code for MemberSetGroupActivity. The other screens use 1 for member details, 2 for
	 * new members and 3 for exit members.
	 */
	private final int INTENT_TO_SET_GROUP = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_all_member_activity);
		// initData creates selectGroupState and the lists that prepareView hands to the adapters,
		// and prepareData needs the views and popWindow that prepareView builds.
		initData();
		prepareView();
		prepareData();
		registerNotice();
	}

	/**
	 * Cleared by the first list load that finds members, so the group button gets its all-members
	 * label only once.
	 */
	private boolean isFirstLoadData = true;
	/**
	 * Tag of the selected group filter: -2 for the all-members row, -1 for the second popup row,
	 * and otherwise the popup row minus one, so row 3 gives 2.
	 */
	private int aGroup = -2;
	/**
	 * Selected flag for each popup row from 0 to 7, shared with SelectGroupAdapter.
	 */
	private HashMap<Integer, Boolean> selectGroupState;

	private void initData() {
		selectGroupState = new HashMap<Integer, Boolean>();
		// Row 0, the all-members row, starts selected.
		selectGroup(0);
		memberBLL = new MemberBLL(getApplicationContext());
		memberlist = new ArrayList<SyncMember>();
		allMemberList = new ArrayList<SyncMember>();
	}

	/**
	 * Marks only the row equal to id as selected and clears the other seven. An id outside 0 to 7
	 * leaves every row unselected. The Integer is unboxed for each comparison.
	 */
	private void selectGroup(Integer id) {
		for (int j = 0; j < 8; j++) {
			if (id != j) {
				selectGroupState.put(j, false);
			} else {
				selectGroupState.put(j, true);
			}
		}
	}

	private void prepareView() {
		layout_masking = (RelativeLayout) findViewById(R.id.layout_masking);
		// The masking layer is shown only while the group popup is open.
		layout_masking.setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.member_btnbacks);
		btnBack.setOnClickListener(this);

		txtKeywords = (TextView) findViewById(R.id.txt_keywords);
		txtKeywords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box, even down to whitespace only, drops the search results and
				// reloads the current group.
				if (s.toString().trim().length() == 0) {
					removeSearch();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);

		popLinearLayout = (LinearLayout) findViewById(R.id.member_o);
		btn_select_group = (Button) findViewById(R.id.btn_select_group);
		btn_select_group.setOnClickListener(this);

		btn_advanced_search = (Button) findViewById(R.id.btn_advanced_search);
		btn_advanced_search.setOnClickListener(this);

		relativeLayout_select_group = (RelativeLayout) findViewById(R.id.relativeLayout_select_group);
		relativeLayout_select_group.setOnClickListener(this);

		// Fills membergroupList before SelectGroupAdapter receives it. popadapter is still null at
		// this point, so memberGroupList skips its refresh.
		memberGroupList();

		popadapter = new SelectGroupAdapter(MemberAllMemberActivity.this,
				membergroupList, index, selectGroupState);

		listView = (StickyListHeadersListView) findViewById(R.id.list_member);
		newMemberView = LayoutInflater.from(this).inflate(
				R.layout.member_new_member, null);
		newMemberTextView = (TextView) newMemberView
				.findViewById(R.id.member_newmember);
		newMemberTextViewnum = new BadgeView(this, newMemberTextView);
		newMemberTextViewnum.setBadgePosition(6);
		// The header takes list position 0 and the footer takes position memberlist.size() + 1,
		// which the click handler below relies on.
		listView.addHeaderView(newMemberView);

		exitmemberView = LayoutInflater.from(this).inflate(
				R.layout.member_new_member, null);
		exitMemberTextView = (TextView) exitmemberView
				.findViewById(R.id.member_newmember);
		exitMemberTextView.setText(getResources().getString(
				R.string.exit_member));
		exitMemberTextViewnum = new BadgeView(this, exitMemberTextView);
		exitMemberTextViewnum.setBadgePosition(6);
		listView.addFooterView(exitmemberView);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "item clicked:" + position);
				// With no members the header and footer are hidden, so clicks are ignored.
				if (memberlist.size() == 0)
					return;
				if (position == 0) {
					MobclickAgent.onEvent(MemberAllMemberActivity.this,
							"memberMg_member_new");
					Intent intent = new Intent(MemberAllMemberActivity.this,
							MemberNewMemberActivity.class);
					// Request code 2 lets onActivityResult refresh the new-member badge on return;
					// request code 3 below does the same for the exit badge.
					startActivityForResult(intent, 2);
				} else if (position == (memberlist.size() + 1)) {
					MobclickAgent.onEvent(MemberAllMemberActivity.this,
							"memberMg_member_exit");
					Intent intent = new Intent(MemberAllMemberActivity.this,
							ExitMemberActivity.class);
					startActivityForResult(intent, 3);
				} else {

					// Member rows sit at positions 1 to size, so position - 1 is the list index.
					// With 3 members, positions 1 to 3 are members and 4 is the footer.
					SyncMember m = memberlist.get(position - 1);
					Intent intent = new Intent();
					// A positive tcid opens hard-card details with the tcid extra; otherwise
					// soft-card details open with the cid extra. Both ids are sent as strings, and
					// both screens use request code 1.
					if (m.getTcid() > 0) {
						intent.putExtra("tcid", m.getTcid() + "");
						Log.e(TAG, "tcid = " + m.getTcid());
						intent.setClass(getApplicationContext(),
								MemberHardcardDetailsActivity.class);// 去到硬会员
						MobclickAgent.onEvent(MemberAllMemberActivity.this,
								"memberMg_member_detail", "临时会员");
					} else {
						intent.putExtra("cid", m.getCid() + "");
						Log.e(TAG, "cid = "+m.getCid());
						intent.setClass(getApplicationContext(),
								MemberSoftcardDetailsActivity.class);// 去到软会员
						MobclickAgent.onEvent(MemberAllMemberActivity.this,
								"memberMg_member_detail", "正式会员");
					}
					startActivityForResult(intent, 1);

				}

			}
		});

		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still scroll and handle clicks after the keyboard
				// is hidden.
				hideKeyboard();
				return false;
			}
		});

		adapter = new MemberOfflineAdapter(MemberAllMemberActivity.this,
				memberlist);
		// The adapter reports a row's group button with a position, which groupChangePopDialog
		// uses as an index into memberlist.
		adapter.onGroupBtnClick(new OnGroupChangedListener<Integer>() {
			@Override
			public void onFinish(Integer position) {
				Log.i(TAG, "position = " + position);
				groupChangePopDialog(position);
			}
		});

		listView.setAdapter(adapter);

		popupView = LayoutInflater.from(MemberAllMemberActivity.this).inflate(
				R.layout.member_popwindow_list, null);
		popWindow = new PopWindow(MemberAllMemberActivity.this);
		popWindow.setView(popupView);
		popWindow.popExample();
	}

	private void prepareData() {
		Shop shop = SharePreferenceHelper
				.GetShop(getApplicationContext());
		// Badges are refreshed only when a shop is stored in preferences.
		if (shop != null) {
			// 加载新会员和退出会员角标
			updateNewMemberCount();
			updateExitMemberCount();
		}

		ViewTreeObserver vto2 = relativeLayout_select_group.getViewTreeObserver();
		// The bar's width is 0 until it is laid out, so the popup is built on the first global
		// layout. The listener removes itself so the popup is prepared only once.
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				relativeLayout_select_group.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				width = relativeLayout_select_group.getWidth();
				preparePupWindow();
				Log.i(TAG, "popupWindow width = " + width);
			}
		});

		// Runs right away, without waiting for the layout callback, so the list load may finish
		// before btnMemberAll exists; the null checks on btnMemberAll cover that case.
		initMembers();
	}

	private void preparePupWindow() {
		Log.e("MemberAllMemberActivity", "width:" + width + " height:"
				+ height);
		// The height passed here is replaced at the end of this method by the height measured from
		// the group rows.
		popWindow.preparePopupWindow(width, height, true);
		popWindow.getPopupWindow().setAnimationStyle(1);
		popWindow.getPopupWindow().setOnDismissListener(
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Dismissal by any route hides the mask and shows the group bar again,
						// undoing what onClick did when it opened the popup.
						layout_masking.setVisibility(View.GONE);
						relativeLayout_select_group.setVisibility(View.VISIBLE);
					}
				});
		pop_group_layout = (RelativeLayout) popupView
				.findViewById(R.id.pop_group_layout);
		pop_group_layout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.global_null));
		btnMemberAll = (Button) popupView.findViewById(R.id.button_member_all);
		btnMemberAll.setTextColor(getResources().getColor(R.color.white));
		btnMemberAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayout_select_group.setVisibility(View.VISIBLE);
				MobclickAgent.onEvent(MemberAllMemberActivity.this,
						"memberMg_member_groupScan");
				popWindow.dismiss();
			}
		});

		TextView tv_edit_group = (TextView) popupView
				.findViewById(R.id.tv_edit_group);
		tv_edit_group.setVisibility(View.VISIBLE);
		tv_edit_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edited groups come back through onActivityResult with INTENT_TO_SET_GROUP, which
				// reloads membergroupList.
				Intent intent = new Intent(MemberAllMemberActivity.this,
						MemberSetGroupActivity.class);

				startActivityForResult(intent, INTENT_TO_SET_GROUP);
			}
		});

		list_dialog = (ListView) popupView.findViewById(R.id.member_grouplist);

		list_dialog.setAdapter(popadapter);

		list_dialog.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "click item id = " + position);
				// Rows map to filters as follows: row 0 is all members (-2), row 1 is tag -1, and
				// each row n from 2 up is tag n - 1, matching the counts groupIndex writes to
				// index[n].
				selectGroup(position);
				popadapter.notifyDataSetChanged();
				TextView tv = (TextView) view.findViewById(R.id.textView1);
				if (position == 0) {
					aGroup = -2;
				} else if (position == 1) {
					aGroup = -1;
				} else {
					aGroup = position - 1;
				}
				// Reloads the list for the new aGroup. The clicked row's text then becomes the
				// label of both group buttons.
				loadMembers();
				btn_select_group.setText(tv.getText());
				btnMemberAll.setText(tv.getText());
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
			}
		});

		// Sized after the adapter is set, because the height is measured from its rows.
		popWindow.getPopupWindow().setHeight(
				getListViewHeightBasedOnChildren(list_dialog));
		popWindow.getPopupWindow().update();
	}

	/**
	 * Measures each adapter row unconstrained, adds one divider between each pair of rows, and
	 * stores the sum as the list view's own layout height. It returns that sum plus twice the
	 * group bar's height. For example, 8 rows of 60 px with 1 px dividers and a 50 px bar give 480
	 * + 7 = 487 for the list and 587 in total. With no adapter it returns 0; an empty adapter sets
	 * the list height to 0 but still returns twice the bar height.
	 */
	private int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		if (listAdapter == null) {
			return 0;
		}

		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// Passing null as the recycled view asks the adapter for a fresh row to measure.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) uses UNSPECIFIED for both sides, so each row reports its natural
			// height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		if (listAdapter.getCount() == 0) {
			params.height = 0;
		} else {
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		}
		Log.i(TAG, "params.height = " + params.height
				+ " relativeLayout_select_group.getHeight() = "
				+ relativeLayout_select_group.getHeight());
		return params.height + (relativeLayout_select_group.getHeight() * 2);
	}

	private void groupChangePopDialog(int pos) {

		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.newmember_dialoglist, null);

		ListView itemView = (ListView) dialogView.findViewById(R.id.member_list);

		// Copies the filter groups and drops row 0, the all-members entry, which is not a group a
		// member can be placed in.
		List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
		groupList.addAll(membergroupList);
		groupList.remove(0);
		final SyncMember member = memberlist.get(pos);
		itemView.setAdapter(new SetGroupAdapter(this, groupList, member));

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);

		itemView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dialog.dismiss();
				if (member != null) {
					// Dialog row 0 is the tag -1 group and each row n from 1 up is tag n, the same
					// tag that popup row n + 1 filters on.
					if (arg2 == 0) {
						member.setTag(-1);
					} else {
						member.setTag(arg2);
					}

					// The new tag is set on the member object held in memberlist and then sent to
					// the server; the local store is written only in the success callback.
					changeGroupService(member);
				}
			}
		});
	}

	/**
	 * Sends the card number and the tag as strings. On success it writes the member to the local
	 * store, recounts index and redraws the list.
	 */
	private void changeGroupService(final SyncMember member) {
		if (memberService == null)
			memberService = new MemberService(this);

		showLoading(getResources().getString(R.string.issubmitted));

		memberService.updateMemberTag(member.getCardnum() + "", member.getTag()
				+ "", new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				Log.i(TAG, succString);
				MobclickAgent.onEvent(MemberAllMemberActivity.this,
						"memberMg_member_changeGroup");
				if (memberBLL == null)
					memberBLL = new MemberBLL(MemberAllMemberActivity.this);
				try {
					memberBLL.updateMember(member);
					// Recounts the group totals from the members now held in memberlist.
					groupIndex();
					adapter.notifyDataSetChanged();
					hideLoading();
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage());
				}
			}

			// On failure a log entry is written and the loading indicator shown above is hidden.
			@Override
			public void onFailed(String failString) {
				Log.e(TAG, failString);
				hideLoading();
			}
		});
	}

	/**
	 * Reloads the group rows from MemberGroupHelper into the same list instance, so adapters
	 * holding membergroupList see the new rows after a refresh.
	 */
	public void memberGroupList() {
		List<Map<String, Object>> lists = MemberGroupHelper.memberGroup(this);
		if (membergroupList == null) {
			membergroupList = new ArrayList<Map<String, Object>>();
			membergroupList.addAll(lists);
		} else {
			membergroupList.clear();
			membergroupList.addAll(lists);
		}
		if (popadapter != null)
			popadapter.notifyDataSetChanged();
	}

	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when an input method is active and a focused view has a window
		// token to hide it from.
		if (im != null && im.isActive()) {
			View v = getCurrentFocus();
			if (v != null && v.getApplicationWindowToken() != null)
				im.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Asks the server for pending message counts. A null response changes nothing, and a failure
	 * only writes a log line.
	 */
	private void checkMsg() {
		if (checkMsgService == null)
			checkMsgService = new CheckMsgService(getApplicationContext());
		checkMsgService.checkMsg(new GetOneRecordListener<CheckMsgResp>() {

			@Override
			public void onFinish(CheckMsgResp data) {
				if (data != null) {
					afterCheckMsg(data);
				}

			}

			@Override
			public void onFailed(String failString) {
				Log.e(TAG, failString);
			}
		});
	}

	// 处理检查消息后相关活动
	private void afterCheckMsg(CheckMsgResp response) {
		// Zero counts leave the stored badge counts untouched. B9 is checked after B1 and writes
		// the same new-member count, so when both are non-zero B9's value is shown: with B1 at 3
		// and B9 at 5, the badge reads 5.
		if (response.getB1() != 0) {
			// 新会员的角标
			CheckMsgService.MEMBER_NEW_BADGE_COUNT = response.getB1();
			updateNewMemberCount();
		}

		if (response.getB2() != 0) {
			// 退出会员的角标
			CheckMsgService.MEMBER_EXIT_BADGE_COUNT = response.getB2();
			updateExitMemberCount();
		}
		
		if (response.getB9() != 0) {
			// 老会员
			CheckMsgService.MEMBER_NEW_BADGE_COUNT = response.getB9();
			updateNewMemberCount();
		}
	}

	/**
	 * Listens for four notice actions on the app-local broadcast bus; the receiver is removed in
	 * onDestroy.
	 */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this
				.getApplicationContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fennonor.mycardtoon.notice.ACTION_B1");
		intentFilter.addAction("com.fennonor.mycardtoon.notice.ACTION_B2");
		intentFilter.addAction("com.fennonor.mycardtoon.notice.ACTION_B7");
		intentFilter.addAction("com.fennonor.mycardtoon.notice.ACTION_B9");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Acts only when ScreenManager reports this activity as the current one, so
				// notices that arrive while another screen is on top are ignored here.
				if (MemberAllMemberActivity.this.equals(ScreenManager
						.getScreenManager().currentActivity())) {
					// Set to true before the action is checked. Only ACTION_B1 clears it again;
					// the other three actions clear isOfflineCardExitMemberDownload instead.
					CheckMsgService.isOfflineCardNewMemberDownload = true;
					// Each action reloads members from the web without a loading dialog and then
					// refreshes the badge counts through checkMsg.
					if (intent.getAction().equals(
							"com.fennonor.mycardtoon.notice.ACTION_B1")) {
						Log.e(TAG, "new member in notice");
						loadMembersFromWeb(false);
						CheckMsgService.isOfflineCardNewMemberDownload = false;
						checkMsg();
					} else if (intent.getAction().equals(
							"com.fennonor.mycardtoon.notice.ACTION_B2")) {
						Log.e(TAG, "exit member in notice");
						loadMembersFromWeb(false);
						CheckMsgService.isOfflineCardExitMemberDownload = false;
						checkMsg();
					} else if (intent.getAction().equals(
							"com.fennonor.mycardtoon.notice.ACTION_B7")) {
						Log.e(TAG, "catch card in notice");
						loadMembersFromWeb(false);
						CheckMsgService.isOfflineCardExitMemberDownload = false;
						checkMsg();
					} else if (intent.getAction().equals(
							"com.fennonor.mycardtoon.notice.ACTION_B9")) {
						Log.e(TAG, "old member  in notice");
						loadMembersFromWeb(false);
						CheckMsgService.isOfflineCardExitMemberDownload = false;
						checkMsg();
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	// 更新会员新增角标
	private void updateNewMemberCount() {
		// Badge counts are applied only while the application holds a main activity. A count of 0
		// hides the badge, and any other count is shown as text.
		if (MyCardToonApplication.getInstance().mainActivity != null) {
			int newBadgeCount = CheckMsgService.MEMBER_NEW_BADGE_COUNT;
			if (newMemberTextViewnum != null) {
				if (newBadgeCount == 0)
					newMemberTextViewnum.hide();
				else {
					newMemberTextViewnum.setText(newBadgeCount + "");
					newMemberTextViewnum.show();
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 更新会员退出角标
	private void updateExitMemberCount() {
		// Applies the same rule as updateNewMemberCount to the exit badge on the footer row.
		if (MyCardToonApplication.getInstance().mainActivity != null) {
			int exitBadgeCount = CheckMsgService.MEMBER_EXIT_BADGE_COUNT;
			if (exitMemberTextViewnum != null) {
				if (exitBadgeCount == 0) {
					exitMemberTextViewnum.hide();
				} else {
					exitMemberTextViewnum.setText(exitBadgeCount + "");
					exitMemberTextViewnum.show();
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Counts shown by the group popup: index[0] is the size of memberlist, and index[k] for k from
	 * 1 to 7 counts the members in popup row k's filter, which is tag -1 for k = 1 and tag k - 1
	 * otherwise.
	 */
	int[] index = new int[8];

	/**
	 * Counts members by tag in one pass; tags other than -1 and 1 to 6 count only toward index[0].
	 * With tags -1, 1, 1 and 6, index becomes 4, 1, 2, 0, 0, 0, 0, 1.
	 */
	private void groupIndex() {
		int t_num = 0;
		int all_num = 0;
		int den_num = 0;
		int di_num = 0;
		int mi_num = 0;
		int bo_num = 0;
		int wu_num = 0;
		index[0] = memberlist.size();
		for (SyncMember member : memberlist) {

			switch (member.getTag()) {
			case -1:
				t_num++;
				break;
			case 1:
				all_num++;
				break;
			case 2:
				den_num++;
				break;
			case 3:
				di_num++;
				break;
			case 4:
				mi_num++;
				break;
			case 5:
				wu_num++;
				break;
			case 6:
				bo_num++;
				break;

			default:
				break;
			}

		}

		index[1] = t_num;

		index[2] = all_num;

		index[3] = den_num;

		index[4] = di_num;

		index[5] = mi_num;

		// Tag 5 goes to index[6] and tag 6 goes to index[7], which keeps index[k] equal to the
		// count for tag k - 1.
		index[6] = wu_num;

		index[7] = bo_num;
		popadapter.notifyDataSetChanged();
	}

	/**
	 * 显示响应的header和footer
	 */
	public void displayHeaderAndFooter() {
		// Header and footer rows are hidden when the list is empty, matching the click handler's
		// rule of ignoring clicks then. A null list leaves them unchanged.
		if (memberlist != null) {
			if (memberlist.size() == 0) {
				if (newMemberView != null) {
					newMemberView.setVisibility(View.GONE);
				}
				if (exitmemberView != null) {
					exitmemberView.setVisibility(View.GONE);
				}
			} else {
				if (newMemberView != null) {
					newMemberView.setVisibility(View.VISIBLE);
				}
				if (exitmemberView != null) {
					exitmemberView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Loads the current filter's members from the local store on a background thread. If none are
	 * found, it falls back to a web sync with a loading dialog, whose success path calls
	 * loadMembers. Otherwise it sets the all-members label to the total in index[0], for example
	 * the label text followed by (120) for 120 members.
	 */
	public void initMembers() {
		new AsyncTask<String, Integer, List<SyncMember>>() {
			@Override
			protected List<SyncMember> doInBackground(String... params) {
				String tag = "-1";
				if (params != null) {
					tag = params[0];
				}

				List<SyncMember> members = memberBLL.getList("", tag);
				return members;
			}

			@Override
			protected void onPostExecute(List<SyncMember> result) {
				memberlist.clear();
				memberlist.addAll(result);
				if (aGroup == -1) {
					if (allMemberList != null) {
						allMemberList.clear();
					}
					allMemberList.addAll(memberlist);
				}
				Log.e(TAG, "init members count:" + memberlist.size());
				groupIndex();
				if (memberlist.size() == 0) {
					// 如果初始化加载出来的会员数是0，那么从网络加载数据并显示进度
					loadMembersFromWeb(true);
				} else {
					// 如果初始化加载出来的会员数不是0
					isFirstLoadData = false;
					btn_select_group.setText(getResources().getString(
							R.string.member_btn_all)
							+ "(" + index[0] + ")");
					if (btnMemberAll != null) {
						btnMemberAll.setText(getResources().getString(
								R.string.member_btn_all)
								+ "(" + index[0] + ")");
					}
					adapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}
		}.execute(aGroup + "");
	}

	/**
	 * Syncs members from the web through MemberLoader, then reloads the current filter from the
	 * local store. A failure shows a toast only when members are already listed, so an empty first
	 * load fails silently.
	 */
	public void loadMembersFromWeb(final Boolean showLoading) {
		if (memberLoader == null)
			memberLoader = new MemberLoader(getApplicationContext());
		if (showLoading)
			showLoading(getResources().getString(R.string.synchronization_data));
		memberLoader.loadFromWeb(new MemberLoader.onLoaderSucListener() {
			@Override
			public void onFinish(String succString) {
				if (showLoading)
					hideLoading();
				loadMembers();
			}

			@Override
			public void onFailed(String failString) {
				if (showLoading)
					hideLoading();
				if (memberlist.size() > 0)
					ToastHelper.showMsg(getApplicationContext(), failString,
							false);
			}
		});
	}

	/**
	 * Reloads memberlist for aGroup from the local store. Group counts are recomputed only when
	 * all members were loaded (tag -2), because counting a filtered list would overwrite the
	 * totals with the subset's numbers.
	 */
	public void loadMembers() {
		new AsyncTask<String, Integer, List<SyncMember>>() {
			@Override
			protected List<SyncMember> doInBackground(String... params) {
				String tag = "-2";
				if (params != null) {
					tag = params[0];
				}

				if ("-2".equals(tag))
					isLoadAllMembers = true;
				else
					isLoadAllMembers = false;

				List<SyncMember> members = memberBLL.getList("", tag);
				return members;
			}

			@Override
			protected void onPostExecute(List<SyncMember> result) {
				memberlist.clear();
				memberlist.addAll(result);

				Log.e(TAG, "members offline count:" + memberlist.size());
				if (isLoadAllMembers) {
					// 只有加载全部会员（tag 为 -2）时执行
					groupIndex();
					popadapter.notifyDataSetChanged();
				}
				// Sets the all-members label once, on the first load that gets here; initMembers
				// clears the flag when it finds members itself.
				if (isFirstLoadData) {
					isFirstLoadData = false;
					btn_select_group.setText(getResources().getString(
							R.string.member_btn_all)
							+ "(" + index[0] + ")");
					if (btnMemberAll != null) {
						btnMemberAll.setText(getResources().getString(
								R.string.member_btn_all)
								+ "(" + index[0] + ")");
					}
				}
				displayHeaderAndFooter();
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}.execute(aGroup + "");
	}

	/**
	 * Searches the local store for the trimmed keywords within the selected group, or across all
	 * groups when aGroup is -2, in which case null is passed as the group. Blank keywords only
	 * show a prompt. The counts in index are not recomputed for search results.
	 */
	private void searchMembers() {
		String keywords = txtKeywords.getText().toString().trim();
		if (StringUtils.isEmpty(keywords)) {
			ToastHelper.showMsg(getApplicationContext(),
					getResources().getString(R.string.input_serch_key), false);
			return;
		}
		new AsyncTask<String, Integer, List<SyncMember>>() {
			@Override
			protected List<SyncMember> doInBackground(String... params) {
				if (params == null)
					return null;
				String keywords = params[0];
				String group = params[1];
				if (aGroup == -2) {
					group = null;
				}

				return memberBLL.searchAllMember(keywords, group);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(List<SyncMember> result) {
				MobclickAgent.onEvent(MemberAllMemberActivity.this,
						"memberMg_member_search");
				memberlist.clear();
				memberlist.addAll(result);

				Log.e(TAG, "search count:" + memberlist.size());
				displayHeaderAndFooter();
				adapter.notifyDataSetChanged();
				hideKeyboard();
				super.onPostExecute(result);
			}
		}.execute(keywords, aGroup + "");
	}

	/**
	 * Called when the search box is cleared; reloading the current filter replaces the search
	 * results in memberlist.
	 */
	private void removeSearch() {
		hideKeyboard();
		loadMembers();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_select_group:
		case R.id.btn_select_group:
			// The group bar and its button both toggle the popup. While the popup is open, the bar
			// is made INVISIBLE, which keeps its space, and the mask covers the list.
			if (popWindow.getPopupWindow().isShowing()) {
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
				relativeLayout_select_group.setVisibility(View.VISIBLE);
			} else {
				popWindow.getPopupWindow().showAsDropDown(popLinearLayout);
				relativeLayout_select_group.setVisibility(View.INVISIBLE);
				layout_masking.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.member_btnbacks:
			finish();
			break;
		case R.id.btn_advanced_search:
			Intent intent = new Intent(this, MemberAdvancedSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_search:
			searchMembers();
			break;
		default:
			break;
		}
	}

	/**
	 * Request code 9 with RESULT_OK reloads the group names. For any other request code, RESULT_OK
	 * refreshes the badge of the screen that returned (2 for new, 3 for exit) and reloads the
	 * list, and RESULT_CANCELED does nothing. The custom result codes below are matched per
	 * request code, and any other pair is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==INTENT_TO_SET_GROUP){				
			if(resultCode == RESULT_OK){						
				Log.e(TAG, "update  group");		
				memberGroupList();
			}
		}else{
			if (resultCode == RESULT_OK) {
				Log.e(TAG, "update  member");
				if (requestCode == 2) {
					updateNewMemberCount();
				} else if (requestCode == 3) {
					updateExitMemberCount();
				}
				loadMembers();
			} else if (resultCode == RESULT_CANCELED) {
				// 不做任何操作
			} else if (requestCode == 1 && resultCode == 1) {// 获取资料更新本地缓存
				Log.e(TAG, "Catch Card suc to sync member");
				loadMembersFromWeb(false);
			} else if (requestCode == 1 && resultCode == 2) {// 会员退出
				updateExitMemberCount();
				Log.e(TAG, "Member Exit suc to sync member");
				loadMembersFromWeb(false);
			} else if (requestCode == 1 && resultCode == 3) {// 删除会员
				System.out.println("requestCode==1&&resultCode==3~~~~~~~~");
				memberDeleteResult(data);
			} else if (requestCode == 2 && resultCode == 1) {
				// 新会员返回到新会员页面
				updateNewMemberCount();
			} else if (requestCode == 2 && resultCode == 6) {
				// 新会员返回到详情界面
				updateNewMemberCount();
				loadMembers();
			} else if (requestCode == 2 && resultCode == 5) {
				// 新会员下载到线下返回到新会员页面
				updateNewMemberCount();
				loadMembers();
			} else if (requestCode == 2 && resultCode == 3) {
				// 新会员页面删除会员
				updateNewMemberCount();
				memberDeleteResult(data);
			} else if (requestCode == 3 && resultCode == 1) {
				// 退出会员返回到退出会员页面
				updateExitMemberCount();
			} else if (requestCode == 3 && resultCode == 6) {
				// 退出会员返回到详情界面
				updateExitMemberCount();
				loadMembers();
			} else if (requestCode == 3 && resultCode == 5) {
				// 退出会员下载到线下返回到退出会员页面
				updateExitMemberCount();
				loadMembers();
			} else if (requestCode == 3 && resultCode == 3) {
				// 退出会员页面删除会员
				updateExitMemberCount();
				memberDeleteResult(data);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Marks the member named by the deleteID extra as deleted in the local store and removes it
	 * from memberlist. A memberType of "1" matches deleteID against cid, and any other type
	 * matches against tcid. Only the first match is handled, and no match changes nothing.
	 */
	private void memberDeleteResult(Intent data) {
		if (data != null) {
			// Precondition: data carries extras holding deleteID and memberType.
			int delid = data.getExtras().getInt("deleteID");
			if (data.getExtras().getString("memberType")
					.equalsIgnoreCase("1")) {
				if (memberlist.size() > 0) {
					SyncMember memberResp = null;
					for (SyncMember member : memberlist) {
						if (member.getCid() == delid) {
							memberResp = member;
							break;
						}
					}
					if (memberResp != null) {
						memberResp.setIsdeleted(1);
						if(memberBLL==null){
							memberBLL = new MemberBLL(getApplicationContext());
						}
						memberBLL.updateMember(memberResp);
						// Removal happens only after the loop has ended, because removing inside
						// the for-each would throw ConcurrentModificationException.
						memberlist.remove(memberResp);
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				if (memberlist.size() > 0) {
					SyncMember memberResp = null;
					for (SyncMember member : memberlist) {
						if (member.getTcid() == delid) {
							memberResp = member;
							break;
						}
					}
					if (memberResp != null) {
						memberResp.setIsdeleted(1);
						if(memberBLL==null){
							memberBLL = new MemberBLL(getApplicationContext());
						}
						memberBLL.updateMember(memberResp);
						memberlist.remove(memberResp);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver added in registerNotice, so notices stop reaching a destroyed
		// activity.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	void backClicked() {
		// The base class's back action closes this screen.
		finish();
	}

	@Override
	void reloadData() {
	}
}
