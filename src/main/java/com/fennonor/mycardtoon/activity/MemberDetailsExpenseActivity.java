/*
 * Records a points transaction for one member from an entered amount and a memo, then stores the
 * returned balance locally. initData loads the member from MemberBLL by the "tcid" or "cid" extra.
 * The memo field gets a word-by-word autocomplete whose list is built in the background from
 * stored @person and #topic entries. Submitting calls PointService.transactionDirectRequest; on a
 * non-null reply the new points update the label, the cached member and the database, the memo's @
 * and # words are saved as future suggestions, and the activity finishes with RESULT_OK. Back
 * while loading cancels the pending services instead of leaving.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.SearchContent;
import com.fennonor.app.entity.SearchPerson;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.SpaceTokenizer;
import com.fennonor.app.wcf.PointService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailsExpenseActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "MemberDetailsExpenseActivity";
	private Button btnBack;
	private Button btnSubmit;
	private TextView txtPoints;
	private EditText txtMoney;// 消费金额
	private MultiAutoCompleteTextView txtMemo;
	/**
	 * Null when neither extra is given; prepareData then leaves the points label untouched.
	 */
	private SyncMember memberResp;
	private TransactionService transactionService;
	private PointService pointService;
	/**
	 * Backing list shared with autoAdapter; it is refilled in place on the UI thread so the
	 * adapter sees the new items.
	 */
	private List<String> autoDatas = new ArrayList<String>();
	private ArrayAdapter<String> autoAdapter;
	private ScrollView scrollView;
	private MemberBLL memberBLL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_details_expense_activity);
		initData();
		prepareView();
		prepareAutoCompletion();
		// initData must run first so memberResp and memberBLL exist; prepareView must precede
		// prepareAutoCompletion, which attaches listeners to txtMemo.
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
			memberResp = memberBLL.getHardMemberDetail(tcid);
		}
		String cid = intent.getStringExtra("cid");
		// Checked after tcid, so when both extras are present the cid lookup overwrites the tcid
		// result.
		if (cid != null) {
			Log.e(TAG, "cid = " + cid);
			memberResp = memberBLL.getSoftMemberDetail(cid);
		}
	}

	private void prepareView() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		btnBack = (Button) findViewById(R.id.setting_contact_btnBack);
		btnBack.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.member_details_expense_submit);
		btnSubmit.setOnClickListener(this);

		txtMoney = (EditText) findViewById(R.id.member_details_edit_expense_amount);
		txtMemo = (MultiAutoCompleteTextView) findViewById(R.id.member_details_edit_more);

		// Returning false keeps normal handling; clearing the disallow flag here lets the scroll
		// view intercept again after the memo field set it.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "PARENT TOUCH");
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		txtMemo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "CHILD TOUCH");
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		txtPoints = (TextView) findViewById(R.id.member_details_txt2);
	}

	private void prepareAutoCompletion() {
		// Created once and bound to autoDatas, so later refills only need notifyDataSetChanged.
		if (this.autoAdapter == null) {
			this.autoAdapter = new ArrayAdapter<String>(getApplicationContext(),
					R.layout.simple_dropdown_item_1line, autoDatas);
		}
		// 准备联想词库
		prepareCompletionArray("");
		this.txtMemo.setAdapter(autoAdapter);
		txtMemo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Filters on the whole text as typed; the click and key handlers below filter on
				// just the word at the cursor.
				autoAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		txtMemo.setTokenizer(new SpaceTokenizer());
		txtMemo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "search click");
				TextView tv = (TextView) v;
				String t = tv.getText().toString();
				String f = txtMemo.getText().toString();
				int s = txtMemo.getSelectionStart();
				// Walks back from the cursor to the previous space to isolate the current word,
				// e.g. "@Ann #gif" with the cursor at 9 stops at i = 5 and filters on "#gif".
				int i = s;
				while (i > 0) {
					if (f.charAt(i - 1) == ' ') {
						break;
					}
					i--;
				}
				autoAdapter.getFilter().filter(t.substring(i, s));
			}
		});
		txtMemo.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
					// Key codes 19 to 22 are the D-pad up, down, left and right keys, which move
					// the cursor and so change the current word.
					case 21:
					case 22:
					case 19:
					case 20:
						Log.e(TAG, "search keyboard");
						TextView tv = (TextView) v;
						String t = tv.getText().toString();
						String f = txtMemo.getText().toString();
						int s = txtMemo.getSelectionStart();
						int i = s;
						while (i > 0) {
							if (f.charAt(i - 1) == ' ') {
								break;
							}
							i--;
						}
						autoAdapter.getFilter().filter(t.substring(i, s));
						break;
					default:
						break;
				}
				// Returning false lets the key still perform its normal cursor movement.
				return false;
			}
		});
	}

	private void prepareCompletionArray(String query) {
		if (memberBLL == null) {
			memberBLL = new MemberBLL(getApplicationContext());
		}
		// Reads the stored suggestions off the UI thread; onPostExecute then swaps them into the
		// adapter's list on the UI thread.
		AsyncTask<ArrayList<String>, Integer, ArrayList<String>> task = new AsyncTask<ArrayList<String>, Integer, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(
					ArrayList<String>... params) {
				// People come first with an "@" prefix, then topics wrapped as "#...#"; entries
				// whose text is blank after trimming are skipped.
				ArrayList<String> allSuggestions = new ArrayList<String>();
				List<SearchPerson> persons = memberBLL.getSearchPersonList();
				List<SearchContent> contents = memberBLL.getSearchContentList();
				for (SearchPerson p : persons) {
					if (StringUtils.isEmpty(p.getName().trim())) {
						continue;
					}
					allSuggestions.add("@" + p.getName());
				}
				for (SearchContent c : contents) {
					if (StringUtils.isEmpty(c.getContent().trim())) {
						continue;
					}
					allSuggestions.add("#" + c.getContent() + "#");
				}
				return allSuggestions;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				// An empty result keeps whatever suggestions were already loaded.
				if (result.size() > 0) {
					autoDatas.clear();
					autoDatas.addAll(result);
					Log.e(TAG, "suggestion size:" + autoDatas.size());
					autoAdapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}
		};
		task.execute(new ArrayList<String>());
	}

	/**
	 * Must run before txtMemo is cleared, since it reads the memo text.
	 */
	private void addKeywordsToDB() {
		String content = txtMemo.getEditableText().toString().trim();
		if (content.length() == 0) {
			return;
		}
		ArrayList<String> atArray = new ArrayList<String>();
		ArrayList<String> topicArray = new ArrayList<String>();
		// Splits on single spaces; a word containing "@" goes to people and one containing "#" to
		// topics, each with those signs removed, so "@Ann #gift#" gives ["Ann"] and ["gift"], and
		// a word with both goes to both lists.
		String[] fields = content.split(" ");
		for (String item : fields) {
			if (item.contains("@")) {
				atArray.add(item.replace("@", ""));
			}
			if (item.contains("#")) {
				topicArray.add(item.replace("#", ""));
			}
		}
		if (memberBLL == null) {
			memberBLL = new MemberBLL(getApplicationContext());
		}
		// 保存查询条件（@和#）
		AsyncTask<ArrayList<String>, Integer, Integer> task = new AsyncTask<ArrayList<String>, Integer, Integer>() {

			@Override
			protected Integer doInBackground(ArrayList<String>... params) {

				Shop shopEntity = SharePreferenceHelper
						.GetShop(getApplicationContext());
				// Without a saved shop there is no bid to attach, so nothing is stored and -1 is
				// returned.
				if (shopEntity == null) {
					return -1;
				}
				MemberBLL addMemberBLL = new MemberBLL(getApplicationContext());
				int resValue = -1;
				// Matches task.execute(atArray, topicArray), which passes exactly two lists:
				// people first, then topics.
				if (params.length == 2) {
					ArrayList<String> persons = params[0];
					ArrayList<String> topics = params[1];
					if (persons.size() > 0) {
						for (String item : persons) {
							SearchPerson member = new SearchPerson();
							member.setBid(shopEntity.getBid());
							// Each saved entry is stamped with the current time in milliseconds,
							// stored as text.
							member.setCreationtime(System.currentTimeMillis()
									+ "");
							member.setName(item);
							addMemberBLL.saveSearchPerson(member);
						}
					}
					if (topics.size() > 0) {
						for (String item : topics) {
							SearchContent content = new SearchContent();
							content.setBid(shopEntity.getBid());
							content.setCreationtime(System.currentTimeMillis()
									+ "");
							content.setContent(item);
							addMemberBLL.saveSearchContent(content);
						}
					}
					resValue = 1;
				}

				return resValue;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The result is only logged; the suggestion list is not reloaded here.
				if (result == 1) {
					Log.e(TAG, "load data again");
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}
		};
		task.execute(atArray, topicArray);
	}

	private void prepareData() {
		if (memberResp != null) {
			txtPoints.setText(memberResp.getPoints());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.setting_contact_btnBack:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.member_details_expense_submit:
				submitReduceData();
				break;
			default:
				break;
		}
	}

	private void inputMethod() {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the window token of the view that currently has focus.
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void submitReduceData() {
		String moneys = txtMoney.getText().toString();
		// Only an empty or all-space amount is rejected here; any other text is sent as typed.
		if (moneys.trim().length() == 0) {
			ToastHelper.showMsg(this,
					getResources().getString(R.string.input_number_consumption),
					false);
		} else {
			String memo = txtMemo.getText().toString();
			String objectId;
			String memberType;
			String adminid = "-1";
			String tcid = memberResp.getTcid() + "";
			// A tcid of "0" means the member is addressed by cid with type "1"; otherwise the tcid
			// is used with type "2". The admin id is always sent as "-1".
			if (tcid.trim().equalsIgnoreCase("0")) {
				objectId = memberResp.getCid() + "";
				memberType = "1";
			} else {
				objectId = memberResp.getTcid() + "";
				memberType = "2";
			}
			reducePoints(objectId, memberType, moneys, memo, adminid);
		}
	}

	private void reducePoints(String objectId, String memberType,
							  String moneys, String memo, String adminid) {
		// Created on first use and kept so backClicked can cancel an in-flight request.
		if (pointService == null) {
			pointService = new PointService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.issubmitted));
		pointService.transactionDirectRequest(objectId, memberType, moneys,
				memo, adminid, new GetOneRecordListener<CardMemberResp>() {
					@Override
					public void onFinish(CardMemberResp data) {
						// Only a non-null reply is handled; the loader is hidden first, then
						// keywords are saved while the memo text is still present.
						if (data != null) {
							hideLoading();
							addKeywordsToDB();
							MobclickAgent.onEvent(getApplicationContext(),
									"memberMg_member_detail-consume-save", "积分交易");
							Log.i("MemberDetailsExpenseActivity ender",
									"points:" + data.getPoints() + " amounts:"
											+ data.getAmounts() + " discount:"
											+ data.getDiscounts());
							txtPoints.setText(data.getPoints());
							// The new balance is copied into memberResp before updateDB so the
							// stored member gets it.
							memberResp.setPoints(data.getPoints());
							txtMoney.setText("");
							txtMemo.setText("");
							updateDB();
							// RESULT_OK tells the caller the member's points changed.
							setResult(Activity.RESULT_OK);
							finish();
							Toast.makeText(
									MemberDetailsExpenseActivity.this,
									getResources().getString(
											R.string.integral_trading_success),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailed(String Message) {
						// On failure the inputs are kept so the user can correct and resubmit.
						hideLoading();
						Toast.makeText(MemberDetailsExpenseActivity.this,
								Message, Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void updateDB() {
		if (memberBLL == null) {
			memberBLL = new MemberBLL(getApplicationContext());
		}
		// Writes the whole cached member, including the updated points, through MemberBLL.
		memberBLL.updateMember(memberResp);
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// While a request is loading, back aborts it and cancels any service that was created;
		// otherwise it sets isBackAllowed and reports RESULT_CANCELED.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (transactionService != null) {
				transactionService.cancel();
			}
			if (pointService != null) {
				pointService.cancel();
			}
		} else {
			isBackAllowed = true;
			setResult(Activity.RESULT_CANCELED);
		}

	}

}
