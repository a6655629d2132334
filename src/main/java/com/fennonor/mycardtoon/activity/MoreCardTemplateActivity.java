/*
 * Shows card templates in a pull-to-refresh grid so the user can pick one and return its front
 * image URL to the caller. There are two modes: the history list for the card passed in the intent
 * (click 2), and the free or charged template list (click 1, with isFree "1" or "0"). Pages are
 * fetched with the lastid cursor, where "0" restarts and clears earlier pages. allDatas holds
 * every page loaded so far, while datas is the list bound to the adapter. A search swaps datas for
 * the search results without touching allDatas.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.adapter.CardTemplateAdapter;
import com.fennonor.app.entity.BizCardResp;
import com.fennonor.app.entity.CardTemplateResp;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CardTemplateService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MoreCardTemplateActivity
 * @Description: 更多模版
 */
public class MoreCardTemplateActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * TAG
	 */
	private static final String TAG = "MoreCardTemplateActivity";
	/**
	 * 导航栏
	 */
	private LinearLayout nativeCardLayout, freeLayout, collectFreeLayout;
	private TextView nativeCardTextView, freeTextView, collectFreeTextView;

	private Button btnBack, btnChoose, btnSearch;
	private EditText txtSearch;
	public static LinearLayout head;
	public static LinearLayout footer;
	/**
	 * The grid inside this wrapper is the one that gets the adapter and the item-click listener.
	 */
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView gridView;
	/**
	 * 缓存数据
	 */
	private List<CardTemplateResp> datas, allDatas, searchDatas;
	/**
	 * 图片显示配置
	 */
	private DisplayImageOptions options;
	/**
	 * 下拉列表数据适配
	 */
	private CardTemplateAdapter adapter;
	/**
	 * 卡片服务
	 */
	private CardTemplateService templateService;

	/**
	 * 游标
	 */
	private String lastid = "0", lastdate = "0";
	/**
	 * 选择的位置
	 */
	private int selectIndex = -1;
	/**
	 * 是否免费
	 */
	private String isFree = "";
	/**
	 * 默认加载历史数据，1为收费或者免费数据，2为历史数据
	 */
	private int click = 2;
	/**
	 * 选择的名片
	 */
	private BizCardResp cardResp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_card_template);
		// Order matters here: prepareView reads cardResp from the intent and prepareData creates
		// the lists and adapter, and prepareFirst needs both before it requests history.
		prepareView();
		prepareData();
		prepareFirst();

	}


	/**
	 * 初始化视图
	 */
	private void prepareView() {
		// Must run first, because historyData sends cardResp's card id with every request.
		getIntentCardResp();
		txtSearch = (EditText) findViewById(R.id.txt_search);
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					Log.i("tempalte", "search:" + v.getText().toString());
					searchTempalte();
				}
				// Returns true for every editor action, so the keyboard action is always consumed,
				// even when it is not a search.
				return true;
			}

		});
		txtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// A field that holds only whitespace counts as empty. It puts back the full list
				// that was cached before the search, with no network call.
				if (s.toString().trim().length() == 0) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus() can return null when no view has focus.
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if (allDatas.size() > 0) {
						datas.clear();
						datas.addAll(allDatas);
						adapter.notifyDataSetChanged();
					} else {
						// With nothing cached, prepareData rebuilds the lists, adapter and grid
						// listeners, but it does not request data itself.
						prepareData();
					}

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
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnChoose = (Button) findViewById(R.id.btnChoose);
		btnChoose.setOnClickListener(this);
		nativeCardLayout = (LinearLayout) findViewById(R.id.lin_local);
		nativeCardLayout.setOnClickListener(this);
		freeLayout = (LinearLayout) findViewById(R.id.lin_free);
		freeLayout.setOnClickListener(this);
		collectFreeLayout = (LinearLayout) findViewById(R.id.lin_charge);
		collectFreeLayout.setOnClickListener(this);
		nativeCardTextView = (TextView) findViewById(R.id.lbl_local);
		nativeCardTextView.setOnClickListener(this);
		freeTextView = (TextView) findViewById(R.id.lbl_free);
		freeTextView.setOnClickListener(this);
		collectFreeTextView = (TextView) findViewById(R.id.lbl_charge);
		collectFreeTextView.setOnClickListener(this);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		// 默认
		nativeCardLayout.setSelected(true);
		nativeCardTextView.setSelected(true);
	}

	private void prepareFirst() {
		this.showLoading(getResources().getString(R.string.being_load));
		historyData();
	}

	private void prepareCard(String free) {
		this.showLoading(getResources().getString(R.string.being_load));
		loadData(free);
	}

	/**
	 * 准备数据
	 */
	private void prepareData() {
		// Every image state (loading, empty URI, failure) uses the same placeholder, and images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		datas = new ArrayList<CardTemplateResp>();
		allDatas = new ArrayList<CardTemplateResp>();
		searchDatas = new ArrayList<CardTemplateResp>();

		adapter = new CardTemplateAdapter(getApplicationContext(), datas,
				options, imageLoader);
		// GridView使用
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pullToRefreshGridView1);
		gridView = mPullRefreshGridView.getRefreshableView();

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Resetting the cursor makes the callback drop the pages already loaded
						// and start again from the first page.
						lastid = "0";
						if (click == 1) {

							loadData(isFree);
						} else {
							historyData();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-up keeps the current lastid, so the next page is appended to
						// allDatas.
						if (click == 1) {

							loadData(isFree);
						} else {
							historyData();
						}
					}

				});
		// 设置无数据时提示语
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		// The empty view is shown whenever the adapter has no items, including after a search with
		// no matches.
		mPullRefreshGridView.setEmptyView(tv);
		gridView.setAdapter(adapter);
		// gridview选择事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Only the position is stored; it indexes into datas, so a search clears it and a
				// reload that replaces the list can still leave it pointing elsewhere.
				selectIndex = position;
				// 标记选中项并刷新列表
				adapter.setSeclection(selectIndex);
				// This flag is set only after a tap; every load and search sets it back to false.
				adapter.isbtnBoolean=true;
				adapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * 搜索数据
	 */
	private void searchTempalte() {
		String keyString = txtSearch.getText().toString();
		// An empty key does nothing, so the current list stays as it is.
		if (!StringUtils.isEmpty(keyString)) {
			if (templateService == null) {
				templateService = new CardTemplateService(getApplicationContext());
			}
			// Both cursors are "0" and the limit is "1000", so one request returns every match and
			// search results are never paged.
			templateService.searchTempalte("0", "0", "1000", keyString,
					new GetListListener<CardTemplateResp>() {

						@Override
						public void onFinish(List<CardTemplateResp> data,
								String lastTime, String lastID) {
							MobclickAgent.onEvent(getApplicationContext(),
									"more_cardDesign_chooseTemplate_search");
							searchDatas.clear();
							// The results go only into datas and searchDatas. allDatas is left
							// alone so that clearing the search text can restore the earlier list.
							searchDatas.addAll(data);
							datas.clear();
							datas.addAll(searchDatas);
							// The old position would point into the old list, so the selection is
							// cleared.
							selectIndex = -1;
							adapter.isbtnBoolean=false;
							adapter.notifyDataSetChanged();
							InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus()
									.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						}

						@Override
						public void onFailed(String Message) {
							ToastHelper.showMsg(MoreCardTemplateActivity.this,
									Message, true);

						}
					});
		}
	}

	/**
	 * 获取intent
	 */
	private void getIntentCardResp() {
		cardResp = (BizCardResp) getIntent().getSerializableExtra("cardresp");
	}

	/**
	 * 加载历史数据
	 */
	private void historyData() {
		if (templateService == null) {
			templateService = new CardTemplateService(getApplicationContext());
		}
		// Asks for 20 items per page for this card, starting after lastid.
		templateService.getCardHistorylist(cardResp.getCardid(), lastid, "20",
				new GetListListener<CardTemplateResp>() {

					@Override
					public void onFinish(List<CardTemplateResp> data,
							String lastTime, String lastID) {
						MoreCardTemplateActivity.this.hideLoading();
						if (data != null && data.size() > 0) {
							// This checks the cursor before it is replaced below. For example, if
							// the first page has 20 items, allDatas and datas both hold 20; a
							// pull-up that returns 20 more leaves both at 40.
							if (lastid.equalsIgnoreCase("0")) {
								allDatas.clear();
								datas.clear();
							}
							// 清理当前显示的list
							datas.clear();
							lastid = lastID;
							lastdate = lastTime;
							allDatas.addAll(data);
							// datas is rebuilt from allDatas, so the grid always shows every page
							// loaded so far.
							datas.addAll(allDatas);
						}
						// If the page is null or empty, the lists stay as they are, but the
						// refresh indicator is still stopped.
						adapter.isbtnBoolean=false;
						adapter.notifyDataSetChanged();
						mPullRefreshGridView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						MoreCardTemplateActivity.this.hideLoading();
						mPullRefreshGridView.onRefreshComplete();
						ToastHelper.showMsg(MoreCardTemplateActivity.this,
								Message, true);

					}
				});
	}

	/**
	 * 加载数据
	 *
	 */
	private void loadData(String isFree) {

		if (templateService == null) {
			templateService = new CardTemplateService(getApplicationContext());
		}
		// The first argument is fixed at "-1", with 20 items per page, filtered by isFree. It
		// shares the same accumulate-and-mirror logic as historyData.
		templateService.getTempalteList("-1", lastid, "20", isFree,
				new GetListListener<CardTemplateResp>() {

					@Override
					public void onFinish(List<CardTemplateResp> data,
							String lastTime, String lastID) {
						MoreCardTemplateActivity.this.hideLoading();
						if (data != null && data.size() > 0) {
							if (lastid.equalsIgnoreCase("0")) {
								allDatas.clear();
								datas.clear();
							}
							// 清理当前显示的list
							datas.clear();
							lastid = lastID;
							lastdate = lastTime;
							allDatas.addAll(data);
							datas.addAll(allDatas);
						}
						adapter.isbtnBoolean=false;
						adapter.notifyDataSetChanged();
						mPullRefreshGridView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						MoreCardTemplateActivity.this.hideLoading();
						mPullRefreshGridView.onRefreshComplete();
						ToastHelper.showMsg(MoreCardTemplateActivity.this,
								Message, true);

					}
				});
	}

	/**
	 * 选择模板
	 */
	private void chooseTempalte() {
		// Returns without doing anything until the user taps a template.
		if (selectIndex == -1) {
			return;
		}

		// This check keeps selectIndex below getCount(), so getItem only sees a valid
		// position.
		if (adapter == null || adapter.getCount() <= selectIndex) {
			return;
		}
		CardTemplateResp templateResp =(CardTemplateResp) adapter.getItem(selectIndex);
		// The analytics label is chosen by whichever tab is selected; anything other than history
		// or free is logged with the third label.
		if (nativeCardLayout.isSelected()) {
			MobclickAgent.onEvent(getApplicationContext(),
					"more_cardDesign_chooseTemplate_kind",
					"\u5386\u53f2");
		} else if (freeLayout.isSelected()) {
			MobclickAgent.onEvent(getApplicationContext(),
					"more_cardDesign_chooseTemplate_kind",
					"\u514d\u8d39");
		} else {
			MobclickAgent.onEvent(getApplicationContext(),
					"more_cardDesign_chooseTemplate_kind",
					"\u6536\u8d39");
		}
		if (templateResp == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("frontimageurl", templateResp.getFrontimageurl());
		// Result code 99 with the "frontimageurl" extra tells the caller a template was chosen.
		setResult(99, intent);
		finish();
	}

	private void changeColor(int index) {
		// 1 is the history tab, 2 the free tab and 3 the charged tab. Each case selects one layout
		// and label pair and clears the other two; any other index changes nothing.
		switch (index) {
		case 1:
			nativeCardLayout.setSelected(true);
			nativeCardTextView.setSelected(true);
			freeLayout.setSelected(false);
			freeTextView.setSelected(false);
			collectFreeLayout.setSelected(false);
			collectFreeTextView.setSelected(false);
			break;

		case 2:
			nativeCardLayout.setSelected(false);
			nativeCardTextView.setSelected(false);
			freeLayout.setSelected(true);
			freeTextView.setSelected(true);
			collectFreeLayout.setSelected(false);
			collectFreeTextView.setSelected(false);
			break;

		case 3:
			nativeCardLayout.setSelected(false);
			nativeCardTextView.setSelected(false);
			freeLayout.setSelected(false);
			freeTextView.setSelected(false);
			collectFreeLayout.setSelected(true);
			collectFreeTextView.setSelected(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnChoose:
			chooseTempalte();
			break;
		case R.id.btnSearch:
			searchTempalte();
			break;
		case R.id.lin_local:
		case R.id.lbl_local:
			click = 2;
			// The cursor is reset before the load, so its callback clears allDatas and datas again
			// when it sees "0".
			lastid="0";
			prepareFirst();
			// The grid is emptied straight away instead of waiting for the async response.
			datas.clear();
			changeColor(1);
			allDatas.clear();
			break;
		case R.id.lin_free:
		case R.id.lbl_free:
			click = 1;
			// "1" requests the free templates.
			isFree = "1";
			lastid="0";
			changeColor(2);
			prepareCard(isFree);
			datas.clear();
			allDatas.clear();
			break;
		case R.id.lin_charge:
		case R.id.lbl_charge:
			click = 1;
			// "0" requests the charged templates.
			isFree = "0";
			lastid="0";
			changeColor(3);
			prepareCard(isFree);
			datas.clear();
			allDatas.clear();
			break;

		}
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// While a load is showing, back hides the loading view and cancels the service request
		// instead of leaving the screen.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (templateService != null) {
				templateService.cancel();
			}
		} else {
			isBackAllowed = true;
			// -99 is the result for leaving without a choice, distinct from 99 for a chosen
			// template.
			setResult(-99);
		}
	}

	/**
	 * 返回选择的position
	 *
	 * @return
	 */
	public  Integer getInteger() { // getter方法
		// Returns -1 when nothing is selected; otherwise a position in the list currently shown.
		return selectIndex;
	}
}
