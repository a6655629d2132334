/*
 * Lets the user pick members from a list grouped by tag (-1 for not grouped, 1 to 6 for groups) or
 * from keyword search results, and hands the picks back through the static staticMap on confirm.
 * onCreate copies any earlier confirmed picks into selectedMap, wires both lists, then loads all
 * members on a worker thread. Each load posts its result to the main thread, where runnableUi
 * shows either the grouped list (tag 1) or the search results (tag 2). Both adapters, both item
 * click handlers and the select-all buttons read and write the same selectedMap, keyed by a
 * member's tag, so a member's checkbox agrees in either list. searchSeq numbers each load, so that
 * only the newest search is shown and a full reload drops any pending search.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.android.stickylistheaders.StickyListHeadersAdapter;
import com.fennonor.android.stickylistheaders.StickyListHeadersListView;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.mycardtoon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMemberActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "SelectMemberActivity";
	/**
	 * Member count per group: index 0 holds tag -1 and indexes 1 to 6 hold tags 1 to 6.
	 * groupMemberCount() refreshes it only when the grouped list is shown, and headers compare it
	 * with selectedMap sizes to pick the select-all or cancel label.
	 */
	private int[] groupMemberCount = new int[7];
	/**
	 * Chooses what runnableUi shows: 1 is the full grouped list, 2 is search results. It is set
	 * on the main thread just before runnableUi runs.
	 */
	private int tag = 1;
	/**
	 * Raised by initMembers and by every search. A posted search result is dropped unless its
	 * captured number still equals this field. For example, typing two letters quickly starts seq
	 * 3 and then seq 4, and if seq 3 finishes last it is ignored.
	 */
	private int searchSeq;
	/**
	 * Created with the activity on the main thread, so runnables posted by the worker threads run
	 * on the main looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs on the main thread, because worker threads load members but must not touch views or
	 * the adapters' lists.
	 */
	private Runnable runnableUi = new Runnable() {
		public void run() {
			Log.i(TAG, "runnableUi run");
			switch (tag) {
			case 1:
				// Counts must be refreshed before notifying, because getHeaderView reads
				// groupMemberCount while it rebinds headers.
				groupMemberCount();
				searchMemberlist.clear();
				listViewSearchMember.setVisibility(View.GONE);
				tv_no_search_member.setVisibility(View.GONE);
				stickyListHeadersListView.setVisibility(View.VISIBLE);
				selectMemberAdapter.notifyDataSetChanged();
				break;
			case 2:
				// The empty-results text appears only when the query returned no member at all.
				if (searchMemberlist.size() > 0) {
					tv_no_search_member.setVisibility(View.GONE);
				} else {
					tv_no_search_member.setVisibility(View.VISIBLE);
				}
				stickyListHeadersListView.setVisibility(View.GONE);
				listViewSearchMember.setVisibility(View.VISIBLE);
				searchMemberAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private StickyListHeadersListView stickyListHeadersListView;
	private Button btnBack, btnConfirm, btnSearch;
	private TextView tv_no_search_member;
	private EditText txtKeywords;
	private ListView listViewSearchMember;
	private SelectMemberAdapter selectMemberAdapter;
	private SearchMemberAdapter searchMemberAdapter;
	private boolean isSoftMember;
	private MemberBLL memberBLL;
	private List<SyncMember> memberlist, searchMemberlist;
	private List<Map<String, Object>> memberGroupList;
	/**
	 * Holds the last confirmed selection with the same seven keys as selectedMap. Being static, it
	 * outlives this activity, so the caller can read it after RESULT_OK and the next opening can
	 * preset its checkboxes from it.
	 */
	public static HashMap<Integer, ArrayList<SyncMember>> staticMap = new HashMap<Integer, ArrayList<SyncMember>>();
	/**
	 * Working selection with keys -1 and 1 to 6, one list per key. initData always creates all
	 * seven, so every lookup by a member's tag relies on that tag being one of these.
	 */
	private HashMap<Integer, ArrayList<SyncMember>> selectedMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_member_activity);
		// Order matters: initData creates the lists and selectedMap that prepareView's adapters
		// and getSelectedCount use, and prepareData then starts the load that fills memberlist.
		initData();
		prepareView();
		prepareData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Chooses which query family the full load and the search call in MemberBLL.
		isSoftMember = getIntent().getBooleanExtra("isSoftMember", false);
		selectedMap = new HashMap<Integer, ArrayList<SyncMember>>();
		// Each confirmed list is copied into a new ArrayList, so checking and unchecking here
		// leaves staticMap unchanged until confirm. This expects all seven keys in staticMap,
		// which the confirm path provides because it copies the whole selectedMap.
		if (staticMap.size() != 0) {
			// Loop index 0 stands for tag -1. getSelectedCount and getStaticCount use the same
			// mapping.
			for (int i = 0; i < 7; i++) {
				ArrayList<SyncMember> list = new ArrayList<SyncMember>();
				if (i == 0) {
					list.addAll(staticMap.get(-1));
					selectedMap.put(-1, list);
				} else {
					list.addAll(staticMap.get(i));
					selectedMap.put(i, list);
				}
			}
		} else {
			for (int i = 0; i < 7; i++) {
				ArrayList<SyncMember> list = new ArrayList<SyncMember>();
				if (i == 0) {
					selectedMap.put(-1, list);
				} else {
					selectedMap.put(i, list);
				}
			}
		}
		memberBLL = new MemberBLL(getApplicationContext());
		memberlist = new ArrayList<SyncMember>();
		searchMemberlist = new ArrayList<SyncMember>();
		// 组名集合
		memberGroupList = MemberGroupHelper.memberGroup(this);
	}

	/**
	 * 初始化视图
	 */
	private void prepareView() {

		btnBack = (Button) findViewById(R.id.member_btnbacks);
		btnBack.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		// The label is the confirm text followed by the total count, for example "(3)" when three
		// members are preselected. Every change to the selection rebuilds it the same way.
		btnConfirm.setText(getResources().getString(R.string.vision_sure)
				+ "(" + getSelectedCount() + ")");
		tv_no_search_member = (TextView) findViewById(R.id.tv_no_search_member);
		tv_no_search_member.setVisibility(View.GONE);
		txtKeywords = (EditText) findViewById(R.id.txt_keywords);
		txtKeywords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (arg0.toString().trim().length() == 0) {// 如果关键字为空则移除查询
					removeSearch();
				} else {
					// Each non-blank change starts its own search thread. Clearing the field to
					// blank reloads the full list through removeSearch instead.
					searchMembers();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// STICKYLISTVIEW对TAG分组的联系人
		stickyListHeadersListView = (StickyListHeadersListView) findViewById(R.id.stickylistheaderslistview_member);
		// The adapter keeps the memberlist reference itself, so memberlist has to be changed in
		// place with clear and addAll, never reassigned.
		selectMemberAdapter = new SelectMemberAdapter(this, memberlist);
		stickyListHeadersListView.setAdapter(selectMemberAdapter);
		stickyListHeadersListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_contact);
				// The state before toggling decides the action: checked means remove from the list
				// of the member's tag, unchecked means add. The contains checks keep each member
				// at most once per list.
				boolean isChecked = cb.isChecked();
				cb.setChecked(!isChecked);
				Log.i(TAG, "onItemClick = " + position + "  ischecked = "
						+ isChecked);
				SyncMember selectMember = (SyncMember) stickyListHeadersListView
						.getItemAtPosition(position);
				int selectTag = selectMember.getTag();
				if (isChecked) {// 取消选中
					if (selectedMap.get(selectTag).contains(selectMember)) {
						selectedMap.get(selectTag).remove(selectMember);
					}
				} else {// 选中
					if (!selectedMap.get(selectTag).contains(selectMember)) {
						selectedMap.get(selectTag).add(selectMember);
					}
				}
				btnConfirm.setText(getResources().getString(R.string.vision_sure)
						+ "(" + getSelectedCount() + ")");
				selectMemberAdapter.notifyDataSetChanged();
			}
		});
		stickyListHeadersListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(StickyListHeadersListView l,
							View header, int itemPosition, long headerId,
							boolean currentlySticky) {
						Log.i(TAG, "setOnHeaderClickListener");
					}
				});
		// Touching the grouped list hides the soft keyboard. Returning false leaves the touch to
		// the list, so scrolling and clicks still work.
		stickyListHeadersListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard();
				return false;
			}
		});

		listViewSearchMember = (ListView) findViewById(R.id.listview_search_member);
		listViewSearchMember.setVisibility(View.GONE);
		searchMemberAdapter = new SearchMemberAdapter(this, searchMemberlist);
		listViewSearchMember.setAdapter(searchMemberAdapter);
		listViewSearchMember.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the same selectedMap as the grouped list, keyed by the member's own tag.
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_contact);
				boolean isChecked = cb.isChecked();
				cb.setChecked(!isChecked);
				Log.i(TAG, "onItemClick = " + position + "  ischecked = "
						+ isChecked);
				SyncMember selectMember = (SyncMember) listViewSearchMember
						.getItemAtPosition(position);
				int selectTag = selectMember.getTag();
				if (isChecked) {// 取消选中
					if (selectedMap.get(selectTag).contains(selectMember)) {
						selectedMap.get(selectTag).remove(selectMember);
					}
				} else {// 选中
					if (!selectedMap.get(selectTag).contains(selectMember)) {
						selectedMap.get(selectTag).add(selectMember);
					}
				}
				btnConfirm.setText(getResources().getString(R.string.vision_sure)
						+ "(" + getSelectedCount() + ")");

				// After a pick the screen leaves search mode and shows the grouped list again,
				// while the keyword text stays in the field. The grouped adapter is notified so
				// its checkboxes show the change.
				searchMemberlist.clear();
				listViewSearchMember.setVisibility(View.GONE);
				tv_no_search_member.setVisibility(View.GONE);
				stickyListHeadersListView.setVisibility(View.VISIBLE);
				selectMemberAdapter.notifyDataSetChanged();
				hideKeyboard();
			}
		});
	}

	/**
	 * 绑定数据
	 */
	private void prepareData() {
		initMembers();
	}

	/**
	 * Adds up the sizes of the seven lists, or returns 0 if selectedMap has not been created yet.
	 */
	private int getSelectedCount() {
		int count = 0;
		if (selectedMap != null) {
			for (int i = 0; i < 7; i++) {
				if (i == 0) {
					count = count + selectedMap.get(-1).size();
				} else {
					count = count + selectedMap.get(i).size();
				}
			}
		}
		Log.i(TAG, "getSelectedCount = " + count);
		return count;
	}

	/**
	 * Static, so a caller can read the confirmed count without an instance. It returns 0 when
	 * nothing was ever confirmed; otherwise it expects all seven keys.
	 */
	public static int getStaticCount() {
		int count = 0;
		if (staticMap.size() > 0) {
			for (int i = 0; i < 7; i++) {
				if (i == 0) {
					count = count + staticMap.get(-1).size();
				} else {
					count = count + staticMap.get(i).size();
				}
			}
		}
		Log.i(TAG, "getStaticCount = " + count);
		return count;
	}

	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a focused view with a window token exists.
		if (im != null && im.isActive()) {
			View view = getCurrentFocus();
			if (view != null && view.getApplicationWindowToken() != null)
				im.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Binds memberlist to the sticky list. A row shows a name and a checkbox taken from
	 * selectedMap; a header shows the group name, its count and a select-all button.
	 */
	private class SelectMemberAdapter extends BaseAdapter implements
			StickyListHeadersAdapter {
		private static final String TAG = "SelectMemberAdapter";
		private List<SyncMember> members;
		private LayoutInflater inflater;

		public SelectMemberAdapter(Context context, List<SyncMember> datas) {
			inflater = LayoutInflater.from(context);
			members = datas;
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SyncMember mc = members.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.selectcontact_list_item,
						parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_contact);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mc != null) {
				//根据会员卡增量ID的状态来修改字体颜色
				if(mc.getTcid() > 0){
					holder.text.setTextColor(getResources().getColor(R.color.form_text));
				}else{
					holder.text.setTextColor(getResources().getColor(R.color.member_list_cell));
				}
				holder.text.setText(mc.getClientname());
				boolean tag = false;
				// The checkbox is recomputed from selectedMap on every bind because row views are
				// recycled, and a reused view would otherwise keep another member's state.
				if (selectedMap.get(mc.getTag()).contains(mc)) {
					tag = true;
				} else {
					tag = false;
				}
				holder.checkBox.setChecked(tag);
			}
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			final SyncMember mc = members.get(position);
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(
						R.layout.select_member_list_header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.name);
				holder.btn_select_all_tag = (Button) convertView
						.findViewById(R.id.btn_select_all_tag);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// Tag -1 gets the fixed not-grouped name and the count at index 0. Any other tag uses
			// memberGroupList entry tag + 1 and the count at index tag; for example, tag 3 reads
			// entry 4 and groupMemberCount[3]. The button reads cancel when as many members are
			// selected as the group holds.
			final int tag = mc.getTag();
			setBackgroundColor(convertView, tag);
			String tagName = "";
			if (tag == -1) {// 未分组
				tagName = getResources().getString(R.string.select_member_not_grouped)+ "("+ groupMemberCount[0] + ")";
				if(selectedMap.get(-1).size() == groupMemberCount[0]){// 未分组的标签是否全选
					holder.btn_select_all_tag.setText(getResources().getString(R.string.select_member_cancel_select));
				}else{
					holder.btn_select_all_tag.setText(getResources().getString(R.string.select_member_select_all));
				}
			} else {
				tagName = memberGroupList.get(tag + 1).get("memberGroup")
						.toString()
						+ "(" + groupMemberCount[tag] + ")";
				if(selectedMap.get(tag).size() == groupMemberCount[tag]){// 选中的标签是否全选
					holder.btn_select_all_tag.setText(getResources().getString(R.string.select_member_cancel_select));
				}else{
					holder.btn_select_all_tag.setText(getResources().getString(R.string.select_member_select_all));
				}
			}

			// A new listener is set on each bind and captures this header's tag. The button's
			// current text decides whether the whole group is selected or cleared.
			holder.btn_select_all_tag.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Button selectAllBtn = (Button) v;
							String btnString = selectAllBtn.getText()
									.toString();
							if (btnString.equals(getResources().getString(R.string.select_member_select_all))) {
								selectAllBtn
										.setText(getResources().getString(R.string.select_member_cancel_select));
								setAllMemberSelected(true, tag);
							} else if (btnString.equals(getResources().getString(R.string.select_member_cancel_select))) {
								selectAllBtn.setText(getResources().getString(R.string.select_member_select_all));
								setAllMemberSelected(false, tag);
							}
						}
					});
			holder.text.setText(tagName);
			return convertView;
		}

		/**
		 * The id is the char code of the first character of the tag's decimal text: tags 1 to 6
		 * give '1' to '6' (49 to 54) and tag -1 gives '-' (45). Consecutive rows with the same id
		 * share one header, so the grouping follows the order in which the load returns members.
		 */
		@Override
		public long getHeaderId(int position) {
			SyncMember mc = members.get(position);
			String tag = mc.getTag() + "";
			if (StringUtils.isEmpty(tag)) {
				tag = "0";
			}
			return tag.charAt(0);
		}
		/**
		 * 根据标签的组别设定背景色
		 * @param convertView
		 * @param tag
		 */
		private void setBackgroundColor(View convertView, int tag) {
			// Tags other than -1 and 1 to 6 leave the view's background unchanged.
			switch (tag) {
			case -1:
				convertView.setBackgroundColor(getResources().getColor(R.color.global_list_item_header));
				break;
			case 1:
				convertView.setBackgroundColor(getResources().getColor(R.color.group_1_bg));
				break;
			case 2:
				convertView.setBackgroundColor(getResources().getColor(R.color.group_2_bg));
				break;
			case 3:
				convertView.setBackgroundColor(getResources().getColor(R.color.group_3_bg));
				break;
			case 4:
				convertView.setBackgroundColor(getResources().getColor(R.color.group_4_bg));
				break;
			case 5:
				convertView.setBackgroundColor(getResources().getColor(R.color.group_5_bg));
				break;
			case 6:
				convertView.setBackgroundColor(getResources().getColor(R.color.group_6_bg));
				break;
			}
		}

		class HeaderViewHolder {
			TextView text;
			Button btn_select_all_tag;
		}

		class ViewHolder {
			TextView text;
			CheckBox checkBox;
		}

	}

	/**
	 * A plain list with no headers. It binds rows the same way as the grouped adapter and reads
	 * the same selectedMap, so checkmarks agree across both lists.
	 */
	private class SearchMemberAdapter extends BaseAdapter {
		private static final String TAG = "SearchMemberAdapter";
		private List<SyncMember> searchMembers;
		private LayoutInflater inflater;

		public SearchMemberAdapter(Context context, List<SyncMember> datas) {
			inflater = LayoutInflater.from(context);
			searchMembers = datas;
		}

		@Override
		public int getCount() {
			return searchMembers.size();
		}

		@Override
		public Object getItem(int position) {
			return searchMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SyncMember mc = searchMembers.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.selectcontact_list_item,
						parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_contact);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mc != null) {
				//根据会员卡增量ID的状态来修改字体颜色
				if(mc.getTcid() > 0){
					holder.text.setTextColor(getResources().getColor(R.color.form_text));
				}else{
					holder.text.setTextColor(getResources().getColor(R.color.member_list_cell));
				}
				holder.text.setText(mc.getClientname());
				boolean tag = false;
				if (selectedMap.get(mc.getTag()).contains(mc)) {
					tag = true;
				} else {
					tag = false;
				}
				holder.checkBox.setChecked(tag);
			}
			return convertView;
		}

		class ViewHolder {
			TextView text;
			CheckBox checkBox;
		}
	}

	/**
	 * 按TAG统计各组会员卡数量
	 */
	private void groupMemberCount() {
		int groupZero = 0;
		int groupOne = 0;
		int groupTwo = 0;
		int groupThree = 0;
		int groupFour = 0;
		int groupFive = 0;
		int groupSix = 0;
		// Members with tags other than -1 and 1 to 6 are not counted in any group.
		for (SyncMember mc : memberlist) {
			switch (mc.getTag()) {
			case -1:
				groupZero++;
				break;
			case 1:
				groupOne++;
				break;
			case 2:
				groupTwo++;
				break;
			case 3:
				groupThree++;
				break;
			case 4:
				groupFour++;
				break;
			case 5:
				groupFive++;
				break;
			case 6:
				groupSix++;
				break;
			}
		}
		groupMemberCount[0] = groupZero;
		groupMemberCount[1] = groupOne;
		groupMemberCount[2] = groupTwo;
		groupMemberCount[3] = groupThree;
		groupMemberCount[4] = groupFour;
		groupMemberCount[5] = groupFive;
		groupMemberCount[6] = groupSix;
	}

	/**
	 * 初始化界面联系人数据并分组
	 */
	public void initMembers() {
		// The database read runs off the main thread. memberlist is replaced on the main thread
		// just before runnableUi notifies the adapter. Pending searches are dropped.
		searchSeq++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker fills a local list and never touches memberlist, which the adapters
				// read on the main thread.
				final List<SyncMember> result = new ArrayList<SyncMember>();
				result.addAll(memberBLL
						.getAllMemberGroupByTag(isSoftMember));
				Log.e(TAG, "init members count:" + result.size());
				handler.post(new Runnable() {
					@Override
					public void run() {
						memberlist.clear();
						memberlist.addAll(result);
						// tag must be set right before runnableUi runs, because runnableUi chooses
						// what to show from it.
						tag = 1;
						runnableUi.run();
					}
				});
			}

		}).start();
	}

	/**
	 * 查询会员
	 */
	private void searchMembers() {
		// The keywords are read on the main thread before the worker starts, and the thread
		// captures them as a final value.
		final String keywords = txtKeywords.getText().toString();
		// This branch is reached from the search button with an empty field. It shows a toast
		// asking for a keyword and starts no thread.
		if (StringUtils.isEmpty(keywords)) { // 查询字为空
			ToastHelper.showMsg(getApplicationContext(),
					getResources().getString(R.string.input_serch_key), false);
		} else {
			// The thread captures this number; its posted result is kept only if no later search
			// or reload has raised searchSeq.
			final int seq = ++searchSeq;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each keystroke starts a thread. Threads can finish out of order, so only the
					// latest query's results are shown.
					final List<SyncMember> result = new ArrayList<SyncMember>();
					if (isSoftMember) {
						result.addAll(memberBLL
								.searchSoftMemberGroupByTag(keywords));
					} else {
						result.addAll(memberBLL
								.searchAllMemberGroupByTag(keywords));
					}
					Log.e(TAG, "search count:" + result.size());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (seq != searchSeq) {
								return;
							}
							searchMemberlist.clear();
							searchMemberlist.addAll(result);
							tag = 2;
							runnableUi.run();
						}
					});
				}
			}).start();
		}

	}

	/**
	 * 移除查询条件
	 */
	private void removeSearch() {
		// Hides the keyboard, then reloads all members. The reload raises searchSeq, so a search
		// still running is dropped when it finishes.
		hideKeyboard();
		initMembers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			searchMembers();
			break;
		case R.id.member_btnbacks:
			Log.i(TAG, "btnbacks onclick");
			onBackPressed();
			break;
		case R.id.btn_confirm:
			Log.i(TAG, "confirm onclick");
			// 将选中的联系人赋值给静态变量
			staticMap.clear();
			staticMap.putAll(selectedMap);
			// RESULT_OK tells the caller to read staticMap. backClicked sets RESULT_CANCELED
			// instead and leaves staticMap as it was.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * Walks memberlist, not the search results, so only loaded members of that tag are added or
	 * removed. Selected members missing from memberlist stay selected, and any member whose tag
	 * differs is left as it is.
	 */
	private void setAllMemberSelected(boolean tag, int selectTag) {
		for (SyncMember mc : memberlist) {
			if (selectTag == mc.getTag()) {
				if (tag) {// 全选
					if (!selectedMap.get(selectTag).contains(mc)) {
						selectedMap.get(selectTag).add(mc);
					}
				} else {// 全取消
					if (selectedMap.get(selectTag).contains(mc)) {
						selectedMap.get(selectTag).remove(mc);
					}
				}
			}
		}
		btnConfirm.setText(getResources().getString(R.string.vision_sure)
				+ "(" + getSelectedCount() + ")");
		selectMemberAdapter.notifyDataSetChanged();
	}

	/**
	 * Has an empty body here, so nothing is reloaded through this hook.
	 */
	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		setResult(RESULT_CANCELED);
		isBackAllowed = true;
	}
}
