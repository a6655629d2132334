/*
 * Runs the recharge screen for one member, either adding money to the balance or adding points.
 * The member is loaded from the local MemberBLL store by the "tcid" or "cid" intent extra. The
 * entered amount is sent through TransactionService. On success the reply updates the labels, the
 * cached SyncMember and the local database. The memo box autocompletes "@name" and "#topic#"
 * entries read from stored search keywords in a background task, and each successful submit saves
 * the memo's tokens back as new keywords.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.SMSCardMemberResp;
import com.fennonor.app.entity.SearchContent;
import com.fennonor.app.entity.SearchPerson;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.MoneyConvert;
import com.fennonor.app.helper.SMSHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.SpaceTokenizer;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailsRechargeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Log tag shared by every Log call in this class except the two success logs, which use their
	 * own tag.
	 */
	private static final String TAG = "MemberDetailsRechargeActivity";
	private Button btnSubmit,btnBack,btnRechargeAmount,btnRechargePoint;
	private TextView txtAmounts,txtPoints,lblMoney;
	private EditText txtMoney;
	private MultiAutoCompleteTextView txtMemo;
	private ScrollView scrollView;
	private TransactionService transactionService;
	/**
	 * rechargeType is "1" for balance and "2" for points; "1" is the default because the amount
	 * button starts out selected. preMoney holds the amount text from just before the latest edit,
	 * so a rejected edit can be rolled back.
	 */
	private String rechargeType = "1",preMoney;
	private MemberBLL memberBLL;
	/**
	 * The member being recharged, filled in by initData; after a successful submit it is
	 * overwritten with the server's new points and amounts and written to the database.
	 */
	private SyncMember memberResp = null;
	/**
	 * Set after a successful balance recharge so that leaving the screen reports RESULT_OK instead
	 * of RESULT_CANCELED.
	 */
	private boolean isreceiptRecharge = false;
	private ArrayAdapter<String> autoAdapter;
	/**
	 * Backing list of autoAdapter; it is only replaced on the UI thread, in
	 * prepareCompletionArray's onPostExecute.
	 */
	private List<String> autoDatas = new ArrayList<String>();
	/**
	 * Set when a balance recharge reply carries an SMS to send; onResume clears it on the next
	 * return to this screen.
	 */
	private boolean isSendPhoneSms = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_details_recharge_activity);
		// The order matters: initData must load memberResp before prepareData shows it. finish()
		// in initData does not return from onCreate, so the later setup still runs, which is why
		// prepareData checks memberResp for null.
		initData();
		prepareView();
		prepareAutoCompletion();
		prepareData();
	}

	private void initData() {
		if (memberBLL == null) {
			memberBLL = new MemberBLL(this.getApplicationContext());
		}
		
		Intent intent=getIntent(); 
		String tcid = intent.getStringExtra("tcid");
		// A non-blank tcid other than "0" wins, and the cid extra is then ignored. "0" counts as
		// no id for both extras.
		if (tcid != null && tcid.trim().length()>0 && !"0".equalsIgnoreCase(tcid)) {
			Log.e(TAG, "tcid = "+tcid);
			memberResp = memberBLL.getHardMemberDetail(tcid);
		}else {
			String cid = intent.getStringExtra("cid");
			if (cid != null && cid.trim().length() > 0 && !"0".equalsIgnoreCase(cid)) {
				Log.e(TAG, "cid = "+cid);
				memberResp = memberBLL.getSoftMemberDetail(cid);
			}
		}		
		// With neither id usable, or nothing found locally, the screen closes, because submitData
		// reads memberResp without a check.
		if (memberResp == null) {
			finish();
		}
	}

	private void prepareView () {
		scrollView = (ScrollView) this.findViewById(R.id.scrollview);
		txtMoney = (EditText) this.findViewById(R.id.member_details_edit_recharge_amount);
		txtMemo = (MultiAutoCompleteTextView) this.findViewById(R.id.txt_memo);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the ScrollView intercept touch events again
            	Log.v(TAG, "PARENT TOUCH");
            	scrollView.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
		// The memo field blocks the ScrollView from taking its touches, so it can scroll its own
		// text. Any touch on the ScrollView itself lifts that block again.
		txtMemo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "CHILD TOUCH");
				// Keep the ScrollView from intercepting touch events on the memo field.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		txtPoints = (TextView) this.findViewById(R.id.txt_points);
		txtAmounts = (TextView) this.findViewById(R.id.txt_amounts);

		btnBack = (Button) this.findViewById(R.id.setting_contact_btnBack);
		btnBack.setOnClickListener(this);

		btnSubmit = (Button) this.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		btnRechargeAmount = (Button) this
				.findViewById(R.id.member_details_recharge_amount);
		btnRechargeAmount.setOnClickListener(this);
		btnRechargeAmount.setSelected(true);
		btnRechargePoint = (Button) findViewById(R.id.member_details_setting_recharge_point);
		btnRechargePoint.setOnClickListener(this);

		lblMoney = (TextView) findViewById(R.id.lbl_money);

		txtMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Amount limit: at most 7 digits before the decimal point. "12345678.5" has its
				// "." at index 8 (over 7), and "12345678" without a dot has length 8 (over 7);
				// both are rejected. "1234567.89" passes and is shown in capital-money form under
				// the field.
				if (s.toString().trim().length() == 0) {
					lblMoney.setText(getResources().getString(
							R.string.recharge_zero_circle));
				} else if (s.toString().contains(".")
						&& s.toString().trim().indexOf(".") > 7) {
					ToastHelper.showMsg(MemberDetailsRechargeActivity.this,
							getResources().getString(R.string.Large_amount),
							false);
					// Restoring the earlier text re-enters this watcher: beforeTextChanged records
					// the rejected text, and onTextChanged then checks the restored text.
					txtMoney.setText(preMoney);
				} else if (!s.toString().contains(".")
						&& s.toString().trim().length() > 7) {
					ToastHelper.showMsg(MemberDetailsRechargeActivity.this,
							getResources().getString(R.string.Large_amount),
							false);
					txtMoney.setText(preMoney);
				} else {
					String moneyStr = new MoneyConvert(getApplicationContext())
							.convertToCapitalMoney(s.toString());
					lblMoney.setText(moneyStr);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Captures the text from before each edit; this is the value a rejected edit rolls
				// back to.
				preMoney = s.toString();

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	
	/**
	 * 设置自动补全,并增加搜索功能
	 */
	private void prepareAutoCompletion(){
		if (autoAdapter == null) {
			autoAdapter = new ArrayAdapter<String>(this.getApplicationContext(),
					R.layout.simple_dropdown_item_1line, autoDatas);
		}
		// Starts loading the suggestions in the background. The adapter is attached at once and
		// only fills in when the task finishes.
		prepareCompletionArray("");
		txtMemo.setAdapter(autoAdapter);
		txtMemo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				autoAdapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// SpaceTokenizer makes each space-separated word a separate completion token, so several @
		// and # entries can share one memo.
		txtMemo.setTokenizer(new SpaceTokenizer());
		//点击屏幕的查询功能
		txtMemo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "search click");
				String t = ((TextView) v).getText().toString();
				String f = txtMemo.getText().toString(); // 获取输入框内的所有内容
				int s = txtMemo.getSelectionStart(); // 获取输入框中光标选中的位置
				// Walks back from the cursor to just after the nearest space to find the word
				// being edited. For "@Ann #vip" with the cursor at 9, i stops at 5 because index 4
				// is a space, and "#vip" is filtered. t and f hold the same text, since this
				// listener is on txtMemo.
				int i = s;
				while (i > 0) {
					if (f.charAt(i - 1) == ' ') {
						break;// 如果是空格,退出循环
					} else {
						i--;// 如果不是,继续向前找
					}
				}
				autoAdapter.getFilter().filter(t.substring(i, s));
			}
		});
		//方向键移动光标时的查询功能
		txtMemo.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The action is not checked, so this runs for both key down and key up. It returns
				// false, so the memo still handles the key and moves the cursor.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					Log.e(TAG, "search keyboard");
					String t = ((TextView) v).getText().toString();
					String f = txtMemo.getText().toString(); // 获取输入框内的所有内容
					int s = txtMemo.getSelectionStart(); // 获取输入框中光标选中的位置
					int i = s;
					while (i > 0) {
						if (f.charAt(i - 1) == ' ') {
							break;// 如果是空格,退出循环
						} else {
							i--;// 如果不是,继续向前找
						}
					}
					autoAdapter.getFilter().filter(t.substring(i, s));
				}
				return false;
			}
		});
	}

	/**
	 * Builds the suggestions from every stored search person, as "@" plus the name, and every
	 * stored search content, as "#" plus the content plus "#". Entries that are blank after
	 * trimming are skipped. The query argument does not change what is loaded.
	 */
	private void prepareCompletionArray(String query) {
		if (memberBLL == null) {
			memberBLL = new MemberBLL(getApplicationContext());
		}
		AsyncTask<ArrayList<String>, Integer, ArrayList<String>> task = new AsyncTask<ArrayList<String>, Integer, ArrayList<String>>(){

			@Override
			protected ArrayList<String> doInBackground(ArrayList<String>... params) {
				ArrayList<String> allSuggestions = new ArrayList<String>();
				List<SearchPerson> persons = memberBLL.getSearchPersonList();
				List<SearchContent> contents = memberBLL.getSearchContentList();
				for(SearchPerson p:persons){
					// getName() and getContent() are trimmed with no null check, so every stored
					// entry needs a non-null value here.
					if (!StringUtils.isEmpty(p.getName().trim())) {
						allSuggestions.add("@" + p.getName());
					}
				}
				for(SearchContent c:contents){
					if (!StringUtils.isEmpty(c.getContent().trim())) {
						allSuggestions.add("#" + c.getContent() + "#");
					}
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
				// An empty result keeps the old suggestions rather than clearing them. The list is
				// changed in place because autoAdapter holds this same list object.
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
		ArrayList<String> s = new ArrayList<String>();
		task.execute(s);
	}

	/**
	 * Saves the memo's keywords for later autocompletion. It reads txtMemo, so callers must run it
	 * before clearing the memo.
	 */
	private void addKeywordsToDB () {
		String content = txtMemo.getEditableText().toString().trim();
		if (content.length() == 0) {
			return;
		}
		ArrayList<String> atArray = new ArrayList<String>();
		ArrayList<String> topicArray = new ArrayList<String>();

		// Splits on single spaces; runs of spaces give empty strings, which contain neither marker
		// and are skipped. A word is queued once for each marker it has, with every copy of that
		// marker removed. "@Ann #vip#" gives person "Ann" and topic "vip", and "@a#b" lands in
		// both lists, as "a#b" and "@ab".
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
		AsyncTask<ArrayList<String>, Integer, Integer> saveTask = new AsyncTask<ArrayList<String>, Integer, Integer>(){

			@Override
			protected Integer doInBackground(ArrayList<String>... params) {
				// No stored shop means no bid to save under, so nothing is saved and -1 is
				// returned.
				Shop shopEntity = SharePreferenceHelper.GetShop(getApplicationContext());
				if (shopEntity == null) {
					return -1;
				}
				MemberBLL addMemberBLL = new MemberBLL(getApplicationContext());
				// The two lists arrive as varargs from saveTask.execute(atArray, topicArray):
				// persons first, topics second.
				if(params.length == 2){
					ArrayList<String> persons = params[0];
					ArrayList<String> topics = params[1];
					if(persons.size() > 0){
						for(String item:persons){
							SearchPerson member = new SearchPerson();
							member.setBid(shopEntity.getBid());
							// Each row is stamped with the current epoch milliseconds, stored as a
							// string, plus the shop's bid.
							member.setCreationtime(System.currentTimeMillis()+"");
							member.setName(item);
							addMemberBLL.saveSearchPerson(member);
						}
					}
					if(topics.size() > 0){
						for(String item:topics){
							SearchContent content = new SearchContent();
							content.setBid(shopEntity.getBid());
							content.setCreationtime(System.currentTimeMillis()+"");
							content.setContent(item);
							addMemberBLL.saveSearchContent(content);
						}
					}
					return 1;
				}
				return -1;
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

		saveTask.execute(atArray,topicArray);
	}
	
	private void prepareData() {
		if (memberResp != null) {
			txtPoints.setText(memberResp.getPoints());
			// Negative balances show in red. Float.valueOf throws NumberFormatException if the
			// stored amounts string is not a number.
			if (Float.valueOf(memberResp.getAmounts()) < 0) {
				txtAmounts.setTextColor(Color.RED);

			} else {
				txtAmounts.setTextColor(Color.BLACK);
			}
			txtAmounts.setText(memberResp.getAmounts());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.setting_contact_btnBack:
			// The result tells the caller whether a balance recharge succeeded at any point on
			// this screen, even if the last submit failed.
			if (isreceiptRecharge) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.btn_submit:
			submitData();
			
			break;
		case R.id.member_details_recharge_amount:
			rechargeType = "1";
			btnRechargeAmount.setSelected(true);
			btnRechargePoint.setSelected(false);
			break;
		case R.id.member_details_setting_recharge_point:
			rechargeType = "2";
			btnRechargeAmount.setSelected(false);
			btnRechargePoint.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Sends the typed amount untrimmed, after checking only that it is not blank. The member goes
	 * by card id (cid, memberType "1") when tcid is "0", and by tcid (memberType "2") otherwise.
	 * shopUserID is always "-1".
	 */
	private void submitData () {

		String moneys = txtMoney.getText().toString();
		String memo = txtMemo.getText().toString();
		if (moneys.trim().length() == 0) {
			Toast.makeText(MemberDetailsRechargeActivity.this,	getResources().getString(R.string.input_money), Toast.LENGTH_SHORT)
			.show();
			return;
		}
		
		String tcid = memberResp.getTcid()+"";
		
		String objectId;
		String memberType;
		if (tcid.trim().equalsIgnoreCase("0")) {
			objectId = memberResp.getCid()+"";
			memberType = "1";
		} else {
			objectId = tcid+"";
			memberType = "2";
		}
		if ("1".equalsIgnoreCase(rechargeType)) {
			rechargeAmounts(objectId, memberType, moneys, memo, "-1");
		} else if ("2".equalsIgnoreCase(rechargeType)) {
			rechargePoints(objectId, memberType, moneys, memo, "-1");
		}
	}
	
	private void rechargeAmounts(String objectId, String memberType, String moneys,
			String memo, String shopUserID) {
		// A fresh service is made for every balance recharge, so backClicked cancels the newest
		// request.
		transactionService = new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.issubmitted));
		transactionService.addMoneyToMember(objectId, memberType, moneys, memo,
				shopUserID, new GetOneRecordListener<SMSCardMemberResp>() {

					@Override
					public void onFinish(SMSCardMemberResp data) {
						if (data != null) {
							hideLoading();
							// Runs before txtMemo is cleared below, because it reads the memo
							// text.
							addKeywordsToDB();
							Log.i("ender", "points:"
									+ data.getCardMemberResp().getPoints()
									+ " amounts:"
									+ data.getCardMemberResp().getAmounts()
									+ " discount:"
									+ data.getCardMemberResp().getDiscounts());
							MobclickAgent.onEvent(
									getApplicationContext(),
									"memberMg_member_detail-addMoney-submit",
									"充值余额");
							
							txtPoints.setText(data.getCardMemberResp().getPoints());
							
							// The red colour here depends on an exact string match with "0.00",
							// unlike prepareData, which parses the number.
							if ("0.00".equals(data.getCardMemberResp().getAmounts())) {
								txtAmounts.setTextColor(Color.RED);
								
							}
							else {
								txtAmounts.setTextColor(Color.BLACK);
							}						
							txtAmounts.setText(data.getCardMemberResp().getAmounts());
								
							// 更新SQLITEDB
							
							memberResp.setPoints(data.getCardMemberResp().getPoints());
							memberResp.setAmounts(data.getCardMemberResp().getAmounts());

							updateDB();

							txtMoney.setText("");
							txtMemo.setText("");
							setResult(RESULT_OK);
							// When the reply carries an SMS, it goes to the single phone in the
							// reply, and the screen closes once the helper reports a non-null
							// success. Without an SMS the screen stays open for another recharge.
							if (data.getSmsMessageResp() != null) {
								isSendPhoneSms = true;
								SMSHelper smsHelper = new SMSHelper(MemberDetailsRechargeActivity.this);
								smsHelper.SetFinash(new PostRecordResponseListener() {
									
									@Override
									public void onFinish(String succString) {
										if (succString != null) {
											finish();
										}
									}
									
									@Override
									public void onFailed(String failString) {
										
									}
								});
								SendSMSResp smsResp = new SendSMSResp();
								List<String> list = new ArrayList<String>();
								list.add(data.getSmsMessageResp().getPhone());
								smsResp.setMsg(data.getSmsMessageResp().getMsg());
								smsResp.setPhone(list);
								smsHelper.SendMsg(smsResp);
								
							}
							
							isreceiptRecharge = true;

							Toast.makeText(
									MemberDetailsRechargeActivity.this,
									getResources().getString(R.string.recharge_success),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						Toast.makeText(MemberDetailsRechargeActivity.this,
								Message, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void rechargePoints(String objectId, String memberType, String moneys,
			String memo, String shopUserID) {
		// Unlike rechargeAmounts, this reuses an existing service.
		if (transactionService == null) {
			transactionService = new TransactionService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.issubmitted));
		transactionService.addPointsToMember(objectId, memberType, moneys, memo,
				shopUserID, new GetOneRecordListener<CardMemberResp>() {

					@Override
					public void onFinish(CardMemberResp data) {
						if (data != null) {
							hideLoading();
							addKeywordsToDB();
							Log.i("ender",
									"points:" + data.getPoints() + " amounts:"
											+ data.getAmounts() + " discount:"
											+ data.getDiscounts());
							MobclickAgent.onEvent(
									getApplicationContext(),
									"memberMg_member_detail-addMoney-submit",
									"充值积分");

							txtPoints.setText(data.getPoints());
							if ("0.00".equals(data.getAmounts())) {
								txtAmounts.setTextColor(Color.RED);
							}
							else {
								txtAmounts.setTextColor(Color.BLACK);
							}
									
								
								txtAmounts.setText(data.getAmounts());
								
								// 更新SQLITEDB
								memberResp.setPoints(data.getPoints());
								memberResp.setAmounts(data.getAmounts());
								txtMoney.setText("");
								txtMemo.setText("");

								updateDB();
								setResult(RESULT_OK);
								// A points recharge always closes the screen after it succeeds.
								// The toast is shown after finish() and still appears because it
								// uses the activity context.
								finish();

								Toast.makeText(
										MemberDetailsRechargeActivity.this,
										getResources().getString(
												R.string.recharge_success),
										Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						Toast.makeText(MemberDetailsRechargeActivity.this,
								Message, Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	/**
	 * Persists the whole cached member, including points and amounts copied from the latest server
	 * reply.
	 */
	private void updateDB(){
		if (memberBLL == null) {
			memberBLL = new MemberBLL(this.getApplicationContext());
		}
			memberBLL.updateMember(memberResp);	
	}


	@Override
	void reloadData() {
		
	}

	/**
	 * While a request is loading, back only hides the loader and cancels the request, leaving
	 * isBackAllowed unchanged. Otherwise it allows leaving, with the same result rule as the back
	 * button.
	 */
	@Override
	void backClicked() {
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (transactionService != null) {
				transactionService.cancel();
			}
		} else {
			isBackAllowed = true;
			if (isreceiptRecharge) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// After an SMS was started, the first resume clears isBackIntoTheFrontDesk before
		// super.onResume() runs.
		if (isSendPhoneSms) {
			isSendPhoneSms = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}


}
