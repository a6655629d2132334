/*
 * Lets staff top up the stored balance of one member card, loaded from the local database by the
 * "cardnum" intent extra. onCreate loads the member, wires the amount field to a live written-out
 * amount label, and fills memo auto-completion with "@name" and "#topic#" suggestions read on a
 * background thread. Submitting sends the amount through TransactionService. On success, the shown
 * balance and the local member record are updated, memo tokens are stored as future suggestions,
 * and a returned SMS may be sent. isreceiptRecharge decides whether leaving returns RESULT_OK or
 * RESULT_CANCELED.
 */
package com.fennonor.mycardtoon.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.db.MemberBLL;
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
import com.fennonor.app.views.ui.SpaceTokenizer;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//收款充值
public class ReceiptRechargeActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "MemberDetailsRechargeActivity";
	private TextView txtMoney;
	
	private Button btnSubmit;
	private Button btnBack;
	private TextView lblMoney;
	private TextView txtAmounts;
	private MultiAutoCompleteTextView txtMemo;

	/**
	 * submitData acts only when this is "1", and nothing in this class assigns another value.
	 */
	private String rechargeType = "1";
	private TransactionService transactionService;
	/**
	 * Set once by initData, then updated in place with the server's points and amounts after a
	 * successful top-up, and written back by updateDB.
	 */
	private SyncMember memberResp = null;
	private MemberBLL memberBLL;

	private ScrollView scrollView;
	/**
	 * Backing list shared with autoAdapter; prepareCompletionArray refills this same list rather
	 * than replacing it, so the adapter keeps seeing it.
	 */
	private List<String> autoDatas = new ArrayList<String>();
	private ArrayAdapter<String> autoAdapter;

	/**
	 * Becomes true after the first successful top-up and is read by both the back button and
	 * backClicked to choose the result code.
	 */
	private boolean isreceiptRecharge = false;
	/**
	 * Set when an SMS is handed to SMSHelper after a top-up, so the next onResume can reset
	 * isBackIntoTheFrontDesk.
	 */
	private boolean isSendPhoneSms = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt__recharge_activity);
		// Order matters: prepareData reads memberResp set by initData, and prepareAutoCompletion
		// uses txtMemo found by prepareView.
		initData();
		prepareView();
		prepareAutoCompletion();
		prepareData();
	}

	/**
	 * Looks the member up by the "cardnum" extra; a missing extra or unknown card leaves
	 * memberResp null and calls finish(). onCreate still runs the later steps, so prepareData
	 * checks for null.
	 */
	private void initData() {
		if (memberBLL == null)
			memberBLL = new MemberBLL(getApplicationContext());

		String cardnum = getIntent().getStringExtra("cardnum");
		if (cardnum != null)
			memberResp = memberBLL.getMemberDetail(cardnum);

		if (memberResp == null)
			finish();
	}

	private void prepareView() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		txtMoney = (EditText) findViewById(R.id.member_details_edit_recharge_amount);
		txtMemo = (MultiAutoCompleteTextView) findViewById(R.id.txt_memo);
		// Touching the scroll area outside the memo lets the ScrollView intercept touches again;
		// returning false leaves the event unconsumed.
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "PARENT TOUCH");
				scrollView.requestDisallowInterceptTouchEvent(false);

				return false;
			}
		});
		txtMemo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "CHILD TOUCH");
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		txtAmounts = (TextView) findViewById(R.id.txt_amounts);
		btnBack = (Button) findViewById(R.id.setting_contact_btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		lblMoney = (TextView) findViewById(R.id.lbl_money);
		// Shows the typed amount written out by MoneyConvert, or a too-large message when the
		// integer part exceeds seven digits.
		txtMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Empty or blank input shows the zero label instead of calling the converter.
				if (arg0.toString().trim().length() == 0) {
					lblMoney.setText(getResources().getString(
							R.string.recharge_zero_circle));
				} else if (arg0.toString().contains(".")) {
					// With a decimal point, the position of the point is the integer-digit count.
					// For example, "12345678.5" has the point at index 8, so it shows
					// Large_amount, while "1234567.89" (index 7) is converted.
					if (arg0.toString().trim().indexOf(".") > 7) {
						lblMoney.setText(getResources().getString(
								R.string.Large_amount));
					} else {
						String moneyStr = new MoneyConvert(
								getApplicationContext()).convertToCapitalMoney(
								arg0.toString());
						lblMoney.setText(moneyStr);
					}
				} else {
					// Without a point, the whole length counts: "12345678" (8 digits) is too
					// large, and "1234567" is converted.
					if (arg0.toString().trim().length() > 7) {
						lblMoney.setText(getResources().getString(
								R.string.Large_amount));
					} else {
						String moneyStr = new MoneyConvert(
								getApplicationContext()).convertToCapitalMoney(
								arg0.toString());
						lblMoney.setText(moneyStr);
					}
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
	}

	/**
	 * The adapter is created only once, over autoDatas; the suggestion list itself arrives later
	 * from the asynchronous load started here.
	 */
	private void prepareAutoCompletion() {
		if (autoAdapter == null)
			autoAdapter = new ArrayAdapter<String>(getApplicationContext(),
					R.layout.simple_dropdown_item_1line, autoDatas);
		prepareCompletionArray("");
		txtMemo.setAdapter(autoAdapter);
		txtMemo.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(final Editable s) {
			}

			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {

			}

			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				// Every edit re-filters the suggestions with the memo's full text.
				autoAdapter.getFilter().filter(s);
			}
		});
		txtMemo.setTokenizer(new SpaceTokenizer());
		txtMemo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "search click");
				// A tap can move the cursor to another word, so the filter is rerun for the word
				// under the cursor.
				setSearch(v);
			}

		});

		txtMemo.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Moving the cursor with the D-pad changes the current token, so the filter is
				// re-run. Returning false lets the key still move the cursor.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					Log.e(TAG, "search keyboard");
					setSearch(v);
				}
				return false;
			}
		});

	}

	private void setSearch(View v) {
		String t = ((TextView) v).getText().toString();
		String f = txtMemo.getText().toString();

		// 获取光标位置选中的字符
		int s = txtMemo.getSelectionStart();
		int i = s;
		while (i > 0 && f.charAt(i - 1) != ' ') {
			i--;
		}
		autoAdapter.getFilter().filter(t.substring(i, s));
	}

	private void prepareCompletionArray(final String query) {
		if (memberBLL == null)
			memberBLL = new MemberBLL(getApplicationContext());
		@SuppressWarnings("rawtypes")
		AsyncTask task = new AsyncTask<ArrayList<String>, Integer, ArrayList<String>>() {
			@SuppressWarnings("unchecked")
			@Override
			protected ArrayList<String> doInBackground(
					ArrayList<String>... params) {
				ArrayList<String> allSuggestions = new ArrayList<String>();
				List<SearchPerson> persons = memberBLL.getSearchPersonList();
				List<SearchContent> contents = memberBLL.getSearchContentList();
				for (SearchPerson p : persons) {
					if (!StringUtils.isEmpty(p.getName().trim()))
						allSuggestions.add("@" + p.getName());
				}
				for (SearchContent c : contents) {
					if (!StringUtils.isEmpty(c.getContent().trim()))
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
				// An empty result keeps the previous suggestions. Otherwise the shared list is
				// swapped on the UI thread in onPostExecute, and the adapter is then notified.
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
		// The single empty list only satisfies the varargs signature; doInBackground does not read
		// params.
		task.execute(new ArrayList[] { new ArrayList() });
	}

	/**
	 * Splits the memo on single spaces. Each word containing "@" is saved as a person with every
	 * "@" removed, and each word containing "#" is saved as a topic with every "#" removed, so
	 * "#vip#" becomes "vip" and a word with both marks is saved twice. A blank memo saves nothing.
	 */
	private void addKeywordsToDB() {
		String content = txtMemo.getEditableText().toString().trim();
		if (content.length() == 0)
			return;

		final ArrayList<String> atArray = new ArrayList<String>();
		final ArrayList<String> topicArray = new ArrayList<String>();

		String[] fields = content.split(" ");
		for (String item : fields) {
			if (item.contains("@")) {
				atArray.add(item.replace("@", ""));
			}

			if (item.contains("#")) {
				topicArray.add(item.replace("#", ""));
			}
		}

		if (memberBLL == null)
			memberBLL = new MemberBLL(getApplicationContext());

		@SuppressWarnings("rawtypes")
		AsyncTask task = new AsyncTask<ArrayList<String>, Integer, Integer>() {

			@SuppressWarnings("unchecked")
			@Override
			protected Integer doInBackground(ArrayList<String>... params) {
				Shop shopEntity = SharePreferenceHelper
						.GetShop(getApplicationContext());
				// Without a shop stored in preferences there is no bid to attach, so nothing is
				// saved and -1 is returned.
				if (shopEntity == null) {
					return -1;
				}

				MemberBLL addMemberBLL = new MemberBLL(getApplicationContext());
				int result = -1;
				// The call at the end of this method always passes exactly two lists: persons
				// first, topics second.
				if (params.length == 2) {
					ArrayList<String> persons = params[0];
					ArrayList<String> topics = params[1];
					if (persons.size() > 0) {
						for (String item : persons) {
							SearchPerson member = new SearchPerson();
							member.setBid(shopEntity.getBid());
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
					result = 1;
				}
				return result;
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
				// A successful save is only logged; autoDatas is not reloaded here, so the new
				// words appear after the next prepareCompletionArray.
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
		task.execute(new ArrayList[] { atArray, topicArray });
	}

	/**
	 * Colours the starting balance red when it parses as a negative float, black otherwise.
	 */
	private void prepareData() {
		if (memberResp != null) {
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
		case R.id.btn_submit:
			submitData();
			break;
		case R.id.setting_contact_btnBack:
			// The on-screen back button reports RESULT_OK once any top-up has succeeded, so the
			// caller can refresh.
			if (isreceiptRecharge) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		}
	}

	/**
	 * Rejects a blank amount with a toast. Otherwise it picks the target: tcid "0" means the card
	 * is addressed by cid with member type "1"; any other tcid is used itself with type "2". For
	 * example, tcid 0 and cid 42 give objectId "42", type "1".
	 */
	private void submitData() {
		String moneys = txtMoney.getText().toString();
		String memo = txtMemo.getText().toString();

		if (moneys.trim().length() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.input_money),
					Toast.LENGTH_SHORT).show();
		} else {
			String objectId = "";
			String memberType = "";
			String tcid = memberResp.getTcid() + "";
			if (tcid.trim().equalsIgnoreCase("0")) {
				objectId = memberResp.getCid() + "";
				memberType = "1";
			} else {
				objectId = memberResp.getTcid() + "";
				memberType = "2";
			}
			if (rechargeType.equalsIgnoreCase("1")) {
				// The admin id is sent as "-1".
				rechargeAmounts(objectId, memberType, moneys, memo, "-1");
			}
		}
	}

	/**
	 * Shows a loading overlay, then posts the top-up. On a non-null reply it hides the overlay,
	 * refreshes the balance (red only when the returned string is exactly "0.00") and resets the
	 * form.
	 */
	private void rechargeAmounts(String objectId, String memberType, String moneys,
			String memo, String adminid) {
		if (transactionService == null)
			transactionService = new TransactionService(getApplicationContext());
		showLoading(getResources().getString(R.string.issubmitted));
		transactionService.addMoneyToMember(objectId, memberType, moneys, memo, adminid,
				new GetOneRecordListener<SMSCardMemberResp>() {
					@Override
					public void onFinish(SMSCardMemberResp data) {
						if (data != null) {
							hideLoading();
							// Must run before txtMemo is cleared below, because addKeywordsToDB
							// reads the memo text synchronously before starting its task.
							addKeywordsToDB();
							Log.i("ender", "points:"
									+ data.getCardMemberResp().getPoints()
									+ " amounts:"
									+ data.getCardMemberResp().getAmounts()
									+ " discount:"
									+ data.getCardMemberResp().getDiscounts());
							MobclickAgent
									.onEvent(
											getApplicationContext(),
											"memberMg_member_detail-addMoney-submit",
											"充值余额");
							// 余额
							if ("0.00".equals(data.getCardMemberResp()
									.getAmounts()))
								txtAmounts.setTextColor(Color.RED);
							else
								txtAmounts.setTextColor(Color.BLACK);
							txtAmounts.setText(data.getCardMemberResp()
									.getAmounts());
							memberResp.setPoints(data.getCardMemberResp()
									.getPoints());
							memberResp.setAmounts(data.getCardMemberResp()
									.getAmounts());
							// Persists the updated points and amounts so other screens reading
							// MemberBLL see the new balance.
							updateDB();
							txtMoney.setText("");
							txtMemo.setText("");
							// The result is set here because the SMS path may call finish()
							// without going through a back handler.
							setResult(RESULT_OK);
							isreceiptRecharge = true;
							Toast.makeText(
									ReceiptRechargeActivity.this,
									getResources().getString(
											R.string.recharge_success),
									Toast.LENGTH_SHORT).show();
							// A reply carrying an SMS message is sent to its single phone number
							// through SMSHelper.
							if (data.getSmsMessageResp() != null) {
								isSendPhoneSms = true;
								SMSHelper smsHelper = new SMSHelper(
										ReceiptRechargeActivity.this);
								SendSMSResp smsResp = new SendSMSResp();
								List<String> list = new ArrayList<String>();
								list.add(data.getSmsMessageResp().getPhone());
								smsResp.setMsg(data.getSmsMessageResp().getMsg());
								smsResp.setPhone(list);

								smsHelper
										.SetFinash(new PostRecordResponseListener() {
											@Override
											public void onFinish(
													String succString) {
												if (succString != null) {
													// After the SMS reports success the screen closes,
													// returning the RESULT_OK already set.
													finish();
												}
											}

											@Override
											public void onFailed(
													String failString) {

											}

										});
								smsHelper.SendMsg(smsResp);
							}
						}
					}

					@Override
					public void onFailed(String Message) {
						// Failures hide the overlay and show the service's message; the form keeps
						// its input so the user can retry.
						hideLoading();
						Toast.makeText(ReceiptRechargeActivity.this, Message,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void updateDB() {
		if (memberBLL == null)
			memberBLL = new MemberBLL(getApplicationContext());
		memberBLL.updateMember(memberResp);
	}

	@Override
	protected void onResume() {
		// Only the first resume after an SMS was started clears isBackIntoTheFrontDesk, and the
		// flag is then reset.
		if (isSendPhoneSms) {
			isSendPhoneSms = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	void reloadData() {

	}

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
}
