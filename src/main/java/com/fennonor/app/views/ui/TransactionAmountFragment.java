/*
 * Shows a paged, pull-to-refresh list of transactions with running expense and recharge totals.
 * The user can filter it by type, by a free-text search or by an advanced search screen, and can
 * ask the service to mail a bill. Every list request goes through getTransacionAmount, which
 * builds the request from shared fields: param, isSearch, Target, MainType, the date strings and
 * the LastID/LastDateTime cursor. Its callback merges each page into transactions and into the
 * totals shown on two buttons. Callers must set those fields, and reset the cursor to "0" when a
 * new result set is wanted, before calling it. A local broadcast reloads from the first page, and
 * onDestroy unregisters that receiver.
 */
package com.fennonor.app.views.ui;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fennonor.app.adapter.TransactionAmountAdapter;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.SearchContent;
import com.fennonor.app.entity.SearchPerson;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.TransResp;
import com.fennonor.app.entity.TransactionAccountResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.TransactionAmountService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.R;
import com.fennonor.mycardtoon.activity.RechargeDetailActivity;
import com.fennonor.mycardtoon.activity.TransactionAdvancedSearchActivity;
import com.fennonor.mycardtoon.activity.TransactionDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles its own buttons through onClick; the list, the search box and the dialogs use their own
 * listeners.
 */
public class TransactionAmountFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * Created on first use in prepareCompletionArray and read from its background task to build
	 * suggestions.
	 */
	private MemberBLL memberBLL;
	private PullToRefreshListView mPullRefreshListView;
	public static final String TAG = "TransactionAmountFragment";
	// 交易详情
	public static final int TRANSACTIONDETAILS = 1;
	/**
	 * Created on first use by initTransactionAmount, printBill or printSearchBill.
	 * getTransacionAmount does not create it, so onCreateView calls initTransactionAmount before
	 * any other load can happen.
	 */
	public TransactionAmountService service;
	private Button btnBack, btnPrint, amount_receivable_txt, recharge_txt,
			advanced_search, common_search, btn_all_record;
	private ListView listView;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
	 * always sees the same instance.
	 */
	private List<TransResp> transactions;
	/**
	 * Suggestions for searchText. autoAdapter is built over this list, so the background task
	 * refills it in place rather than replacing it.
	 */
	private List<String> autoDatas = new ArrayList<String>();
	private ArrayAdapter<String> autoAdapter;
	/**
	 * Date bounds parsed by the last text or advanced search. They reach the request only through
	 * BeginDate/EndDate, and only while isSearch is true.
	 */
	String BeginDateString = "";
	String EndDateString = "";
	/**
	 * Search terms by kind under the keys member, topic and keyword. getTransacionAmount clears
	 * them whenever isSearch is false.
	 */
	private Map<String, List<String>> param=new HashMap<String, List<String>>();
	/**
	 * True after a text or advanced search. It decides whether param and the search dates are
	 * sent, and which of the two print dialogs printBill opens.
	 */
	boolean isSearch = false;
	private MultiAutoCompleteTextView searchText;
	private LocalBroadcastManager mLocalBroadcastManager;
	private  BroadcastReceiver mReceiver;
	private TransactionAmountAdapter adapter;
	/**
	 * Member filter from the advanced search screen; emptying the search box resets it to empty.
	 */
	private String Target = "";
	/**
	 * Type filter: "-1" means all records, "2" expense and "1" recharge, as set by the three
	 * filter buttons.
	 */
	private String MainType = "-1";
	public static final int ADVANCEDSEARCH = 2;// 高级搜索
	private String BeginDate = "";
	private String EndDate = "";
	/**
	 * Every action that starts a new result set resets this to "0". The list callback compares it
	 * with "0" to decide whether to replace the rows and totals or add to them.
	 */
	private String LastID="0";
	private String LastDateTime="0";
	/**
	 * Only the two print dialogs set this to "1".
	 */
	private String SendEmail="0";
	/**
	 * Shows at most two decimals and drops trailing zeros. For example, 1234.5 shows as "1234.5"
	 * and 3.0 shows as "3". The point is always ".", as onActivityResult parses the text back.
	 */
	private DecimalFormat df= new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// prepareView creates the adapter, list and total buttons that the load's callback writes
		// to, so it runs before the first load.
		final View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.transaction_amount_fragment, container, false);
		prepareView(rootView);
		initTransactionAmount(false);
		registerNotice();
		return rootView;
	}

	/**
	 * Wires every button to onClick, starts with All records selected and binds transactions to
	 * the pull-to-refresh list.
	 */
	private void prepareView(final View rootView) {
		btnBack = (Button) rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		amount_receivable_txt = (Button) rootView
				.findViewById(R.id.amount_receivable_txt);
		amount_receivable_txt.setOnClickListener(this);
		amount_receivable_txt.setSelected(false);
		recharge_txt = (Button) rootView.findViewById(R.id.recharge_txt);
		recharge_txt.setOnClickListener(this);
		recharge_txt.setSelected(false);
		advanced_search = (Button) rootView.findViewById(R.id.advanced_search);
		advanced_search.setOnClickListener(this);
		common_search = (Button) rootView.findViewById(R.id.common_search);
		common_search.setOnClickListener(this);
		btnPrint = (Button) rootView.findViewById(R.id.btnPrint);
		btnPrint.setOnClickListener(this);
		btn_all_record = (Button) rootView.findViewById(R.id.btn_all_record);
		btn_all_record.setOnClickListener(this);
		btn_all_record.setSelected(true);
		
		prepareAutoCompletion(rootView);
		
		
		
		
		
		// The adapter holds this same list instance; later code only mutates it.
		transactions = new ArrayList<TransResp>();
		adapter = new TransactionAmountAdapter(getActivity()
				.getApplicationContext(), transactions);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pullToRefreshListView1);
		listView = mPullRefreshListView.getRefreshableView();
		
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					// Resets the cursor so the reply is treated as a first page. With flag false
					// the rows and totals are still replaced, because the callback sees LastID
					// "0".
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LastID="0";
						LastDateTime="0";
						SendEmail="0";
						getTransacionAmount(false);
					}

					// Keeps the cursor, so the reply adds the next page after the rows already
					// shown and adds its aggregate to the totals.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						SendEmail="0";
						getTransacionAmount(false);
					}
				});
		// Shown by the list whenever transactions is empty, including after a search with no
		// results.
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		
		
		
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
									final View view, final int position, final long id) {
				TransResp transactionResp = (TransResp) listView
						.getItemAtPosition(position);
				Intent intent = null;
				// Maintype "1" opens the recharge detail and "2" opens the transaction detail. Any
				// other row opens nothing.
				if("1".equals(transactionResp.getMaintype())){
					intent = new Intent(getActivity(),
							RechargeDetailActivity.class);
				}else if("2".equals(transactionResp.getMaintype())){
					intent = new Intent(getActivity(),
							TransactionDetailActivity.class);
				}
				if (intent == null)
					return;
				Bundle bundle = new Bundle();
				bundle.putSerializable("TransactionResp", transactionResp);
				// The detail screen returns this value, and onActivityResult uses it as an index
				// into transactions.
				bundle.putInt("position", position - 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, TRANSACTIONDETAILS);
			}
		});
	}
	/**
	 * Reloads from the first page and leaves search mode when the ACTION_B3 broadcast arrives, but
	 * only if this fragment's activity is the screen manager's current one. Otherwise the
	 * broadcast is ignored. MainType and Target are kept, so the type filter still applies.
	 */
	private void registerNotice() {
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fennonor.mycardtoon.notice.ACTION_B3");
		
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context,
					Intent intent) {
				if (intent.getAction().equals(
						"com.fennonor.mycardtoon.notice.ACTION_B3")
						&& getActivity().equals(ScreenManager.getScreenManager().currentActivity())) {
					Log.e(TAG, "new book in notice");
					isSearch = false;
					LastID="0";
					LastDateTime="0";
					// Passes false, so the rows stay on screen until the reply comes; the reply
					// then replaces them because LastID is "0".
					initTransactionAmount(false);
				}
			}

		};
		
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
		
		
	}
	/**
	 * Sets up the search box: background-loaded suggestions, a space tokenizer, re-filtering on
	 * taps and arrow keys, and search on the keyboard's search action.
	 */
	private void prepareAutoCompletion(final View rootView) {
		searchText = (MultiAutoCompleteTextView) rootView
				.findViewById(R.id.search);

		// The task's onPostExecute runs on the main thread after this method returns, so
		// autoAdapter, created just below, already exists when it calls notifyDataSetChanged.
		prepareCompletionArray("");
		if (autoAdapter == null) {
			autoAdapter = new ArrayAdapter<String>(this.getActivity(),
					R.layout.simple_dropdown_item_1line, autoDatas);
		}

		searchText.setAdapter(autoAdapter);

		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {

			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Emptying the box drops every filter and the cursor. A reload happens only if a
				// search was active, and it uses flag true so rows and totals are cleared first.
				if (s.toString().trim().length() == 0) {
					Target = "";
					MainType = "-1";
					LastID="0";
					LastDateTime="0";
					SendEmail="0";
                    if (isSearch) {
    					isSearch = false;
    	            	getTransacionAmount(true);
                    }
				}
			}
		});
		searchText.setTokenizer(new SpaceTokenizer());
		searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		// Filters suggestions by the word the cursor sits in, not the whole text.
		searchText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String t = ((TextView) v).getText().toString();
				String f = searchText.getText().toString();
				int s = searchText.getSelectionStart();
				int i = s;
				// Walks back from the cursor to just after the nearest space. Example: for text
				// "@Ann #tea" with the cursor at 9, the loop stops at i=5 because index 4 is a
				// space, so "#tea" is filtered.
				while (i > 0) {
					if (f.charAt(i - 1) == ' ')
						break;
					i--;
				}
				autoAdapter.getFilter().filter(t.substring(i, s));
			}
		});

		searchText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(final View v, final int keyCode,
					final KeyEvent event) {
				// Arrow keys move the cursor to another word, so the same walk re-filters for it.
				// Returning false lets the key still move the cursor.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

					String t = ((TextView) v).getText().toString();
					String f = searchText.getText().toString();
					int s = searchText.getSelectionStart();
					int i = s;
					while (i > 0) {
						if (f.charAt(i - 1) == ' ')
							break;
						i--;
					}
					autoAdapter.getFilter().filter(t.substring(i, s));
				}

				return false;
			}
		});
		searchText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The dates are cleared first, so only dates typed in this text apply. Returning
				// false leaves the action's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    BeginDateString="";
                    EndDateString="";
					if (StringUtils.isNotEmpty(searchText.getText().toString())) {
						prepareSearchParams();
					} else {
						ToastHelper
                                .showMsg(
                                        getActivity(),
                                        getResources()
                                                .getString(
                                                        R.string.input_serch_key),
                                        false);
						hideKeyboard();
					}
				}

				return false;
			}
		});
	}


	/**
	 * 1 selects All records, 2 expense and 3 recharge. The selected button is made unclickable
	 * while the other two stay clickable; any other value changes nothing.
	 */
	private void setselect(int position) {
		switch (position) {
		case 1:
			btn_all_record.setSelected(true);
			amount_receivable_txt.setSelected(false);
			recharge_txt.setSelected(false);
			
			btn_all_record.setClickable(false);
			amount_receivable_txt.setClickable(true);
			recharge_txt.setClickable(true);
			break;
			
		case 2:
			btn_all_record.setSelected(false);
			amount_receivable_txt.setSelected(true);
			recharge_txt.setSelected(false);
			
			btn_all_record.setClickable(true);
			amount_receivable_txt.setClickable(false);
			recharge_txt.setClickable(true);
			break;
		case 3:
			btn_all_record.setSelected(false);
			amount_receivable_txt.setSelected(false);
			recharge_txt.setSelected(true);
			
			btn_all_record.setClickable(true);
			amount_receivable_txt.setClickable(true);
			recharge_txt.setClickable(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void reloadData() {
		
	}
	/**
	 * Splits the trimmed text on single spaces and sorts each token. A token containing @ goes to
	 * member and one containing # goes to topic, each with those signs removed; a token may land
	 * in both. A token in ASCII or full-width parentheses is read as a date or a date range. Every
	 * other token is a keyword.
	 */
	private void prepareSearchParams() {
		String content = searchText.getEditableText().toString().trim();
		List<String> atArray = new ArrayList<String>();
		List<String> topicArray = new ArrayList<String>();
		List<String> keywordArray = new ArrayList<String>();
		List<Date> beginArray=new ArrayList<Date>();
		List<Date> endArray=new ArrayList<Date>();
		// Two spaces in a row give an empty token, which ends up as an empty keyword.
		String[] fields = content.split(" ");
		for (String item : fields) {
			Boolean isNotKeywords = false;
			if (item.contains("@")) {
				atArray.add(item.replace("@", ""));
				isNotKeywords = true;
			}
			if (item.contains("#")) {
				topicArray.add(item.replace("#", ""));
				isNotKeywords = true;
			}
			//如果是日期, 判断是否为 日期 - 日期
			if((item.contains("(")&&item.contains(")"))||item.contains("（")&&item.contains("）")){
				item=item.replace("(", "").replace(")", "").replace("（", "").replace("）", "");
				if(item.contains("-")){
					String[] datefields=item.split("-");
					if(datefields.length==2){
						String date1=datefields[0];
						if(date1!=null){
							Date firstDate=DateUtils.getDateString(date1,"yyyyMMdd");
							if(firstDate!=null){
								beginArray.add(firstDate);
							}
						}
						String date2=datefields[1];
						if(date2!=null){
							Date endDate=DateUtils.getDateString(date2,"yyyyMMdd");
							if(endDate!=null){
								endArray.add(endDate);
							}
						}
						
					}
				}else{
					Date firstDate=DateUtils.getDateString(item,"yyyyMMdd");
					if(firstDate!=null){
						beginArray.add(firstDate);
					}
				}
				isNotKeywords = true;
			}
			if (!isNotKeywords) {
				keywordArray.add(item);
			}
		}
		// Only the first begin and first end date are used. Begin is widened to the start of its
		// day and end to its last second; with no date found, the strings keep their current
		// values.
		if(beginArray.size()>0){
			Date fDate=beginArray.get(0);
			if(fDate!=null){
				String fString=DateUtils.getStringDate(fDate,"yyyy-MM-dd");
				if(fString!=null){
					BeginDateString=fString+" 00:00:00";
				}
			}
		}
		if(endArray.size()>0){
			Date eDate=endArray.get(0);
			if(eDate!=null){
				String eString=DateUtils.getStringDate(eDate,"yyyy-MM-dd");
				if(eString!=null){
					EndDateString=eString+" 23:59:59";
				}
			}
		}
		
		// The three lists replace the previous search terms as a whole.
		if(!param.isEmpty()){
			param.clear();
		}
		param.put("member", atArray);
		param.put("topic", topicArray);
		param.put("keyword", keywordArray);
		// A new search starts at the first page; flag true clears the rows and totals when the
		// reply comes.
		LastID="0";
		LastDateTime="0";
		isSearch = true;
		getTransacionAmount(true);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Does nothing unless the input method is active and some view has focus with a window
		// token.
		InputMethodManager im = (InputMethodManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		if (im != null && im.isActive()) {
			View view = getActivity().getCurrentFocus();
			if (view != null && view.getApplicationWindowToken() != null) {
				im.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * Shows the loading indicator that both callbacks of getTransacionAmount hide, then loads with
	 * flag passed through.
	 */
	private void initTransactionAmount(boolean flag) {
		if (service == null) {
			service = new TransactionAmountService(getActivity()
					.getApplicationContext());
		}
		showLoading(getResources().getString(R.string.being_load));

		getTransacionAmount(flag);
	}
	/**
	 * Running totals of all pages loaded so far. Each first page sets them, and each later page
	 * adds to them.
	 */
	private double Payment;
	private double Deposit;
	/**
	 * flag true clears the rows and zeroes both totals as soon as the reply arrives, before
	 * merging. With flag false the rows are still replaced whenever LastID is "0".
	 */
	private void getTransacionAmount(boolean flag) {
		Log.i("TransactionAmoutFragmentURL", "isSearch = "+isSearch+" Keyword = "+param.toString());
		// Outside search mode the terms and dates are dropped, so the request filters only by
		// Target and MainType.
		if (!isSearch) {
			if(param!=null){
			param.clear();
			}
			BeginDate="";
			EndDate="";
		}else{
			BeginDate=BeginDateString;
			EndDate=EndDateString;
		}
		// Cursor paging: LastID and LastDateTime are "0" for a first page and otherwise hold the
		// cursor returned by the previous response. The page size is fixed at 20. A list request
		// mails no bill, whatever a print before it set.
		SendEmail="0";
		service.getTrslist(param, isSearch,Target, MainType, BeginDate, EndDate,LastID, LastDateTime, "20", SendEmail, new GetOneRecordListener<TransactionAccountResp>() {

					@Override
					public void onFinish(final TransactionAccountResp data) {
						// A reply that comes after the screen is left has no activity to show in.
						if (!isAdded())
							return;
						hideLoading();
						if(flag){
							transactions.clear();
							Payment=0;
							Deposit=0;
						}
						// A null or empty reply leaves the cursor, rows and totals as they were,
						// apart from the clearing done for flag. A pull-up past the last page
						// therefore changes nothing.
						if (data != null && data.getTrans().size() > 0) {
							String lastID = data.getLastID();
							String lastDateTime = data.getLastDateTime();
							// The first page takes the reply's aggregate as the totals, and later
							// pages add theirs. Example: pages with payment 30 and then 12.5 show
							// 42.5 on the expense button.
							if (LastID.equalsIgnoreCase("0")) {
								transactions.clear();;
							    Payment=data.getAggregate().getPayment();
							    Deposit=data.getAggregate().getDeposit();
							}else{
								Payment=Payment+data.getAggregate().getPayment();
							    Deposit=Deposit+data.getAggregate().getDeposit();
							}
							LastID=lastID;
							LastDateTime=lastDateTime;
							transactions.addAll(data.getTrans());
						}
						// A zero total shows the bare label. onActivityResult reads that as 0.
						if(Payment!=0){
							amount_receivable_txt.setText(getResources().getString(R.string.member_details_expense)+df.format(Payment));
						}else{
							amount_receivable_txt.setText(getResources().getString(R.string.member_details_expense));
						}
						if(Deposit!=0){
							recharge_txt.setText(getResources().getString(R.string.member_details_recharge)+df.format(Deposit));
						}else{
							recharge_txt.setText(getResources().getString(R.string.member_details_recharge));
						}
						
						adapter.notifyDataSetChanged();						
						mPullRefreshListView.onRefreshComplete();
						hideKeyboard();
					}

					@Override
					public void onFailed(String Message) {
						if (!isAdded())
							return;
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(getActivity()
                                        .getApplicationContext(),
                                Message,
                                false);
					}
				});

	}

	private void prepareCompletionArray(String query) {
		if (memberBLL == null) {
			memberBLL = new MemberBLL(this.getActivity());
		}
		AsyncTask<ArrayList<String>, Integer, ArrayList<String>> task = new AsyncTask<ArrayList<String>, Integer, ArrayList<String>>() {
            protected ArrayList<String> doInBackground(ArrayList<String>... params) {
                ArrayList<String> allSuggestions = new ArrayList<String>();
    			List<SearchPerson> persons = memberBLL.getSearchPersonList();
    			List<SearchContent> contents = memberBLL.getSearchContentList();
    			for (SearchPerson p : persons) {
    				if (!StringUtils.isEmpty(p.getName().trim())) {
    					allSuggestions.add("@" + p.getName());
    				}
    			}
    			for (SearchContent c : contents) {
    				if (!StringUtils.isEmpty(c.getContent().trim())) {
    					allSuggestions.add("#" + c.getContent()+"#");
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
            	// An empty result keeps whatever suggestions were already there.
            	if(result.size()>0){
                autoDatas.clear();
                autoDatas.addAll(result);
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
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
			case R.id.btn_back: {
				getActivity().onBackPressed();
				break;
			}
			// Expense filter: MainType "2" with the cursor reset. isSearch and param are not
			// touched, so an active search stays combined with the type.
			case R.id.amount_receivable_txt: {
				setselect(2);
				MainType="2";
				LastDateTime="0";
				LastID="0";
				initTransactionAmount(true);
				break;
			}
			case R.id.btnPrint: {
				printBill();
				break;
			}
			case R.id.advanced_search: {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(),
						TransactionAdvancedSearchActivity.class);
				startActivityForResult(intent, ADVANCEDSEARCH);
				break;
			}
			// With text, runs the same parsing as the keyboard action but without clearing the
			// date strings first. With an empty box, it leaves search mode and reloads the first
			// page with rows cleared.
			case R.id.common_search: {
				if(StringUtils.isNotEmpty(searchText.getText().toString())){
					prepareSearchParams();
				}else{
					isSearch = false;
					LastDateTime="0";
					LastID="0";
					getTransacionAmount(true);
				}
				break;
			}
			// All records: MainType "-1", first page, rows and totals cleared when the reply
			// comes.
			case R.id.btn_all_record: {
				setselect(1);
				LastDateTime="0";
				LastID="0";
				MainType="-1";
				initTransactionAmount(true);
				break;
			}
			// Recharge filter: MainType "1", first page, rows and totals cleared when the reply
			// comes.
			case R.id.recharge_txt: {
				setselect(3);
				LastDateTime="0";
				LastID="0";
				MainType="1";
				initTransactionAmount(true);
				break;
			}
			default:
				break;
		}
    }
    /**
	 * 打印
	 */
	private void printBill() {
		// Returns at once when SharePreferenceHelper.CheckIfPaid is false. When a shop is stored,
		// its email must be non-empty and pass StringUtils.checkEmail, or a toast explains and
		// nothing is sent. With no shop stored, email stays empty and the dialog still opens.
		if(!SharePreferenceHelper.CheckIfPaid(getActivity())){
			return;
		}
		Shop shop=SharePreferenceHelper.GetShop(getActivity().getApplicationContext());
		String email="";
		if(shop!=null){
			 email=shop.getEmail();
			if(StringUtils.isEmpty(email)){
				ToastHelper.showMsg(getActivity(),getResources().getString(R.string.emailisnull_setting_eamiladdtess), false);
				return;
			}else if(!StringUtils.checkEmail(email)){
				ToastHelper.showMsg(getActivity(),getResources().getString(R.string.emailaddress_illegal), false);
				return;
			}
		}
        if(!isSearch){
		if (service == null) {
			service = new TransactionAmountService(getActivity()
					.getApplicationContext());
		}
			final DateDialog dialog = new DateDialog(getActivity(), R.style.DateDialog);
			dialog.show();
			TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
			title.setText(getResources().getString(R.string.attention));
			TextView content = (TextView) dialog
					.findViewById(R.id.dialog_content);
			content.setText(getResources().getString(R.string.input_bill_days)+email+getResources().getString(R.string.email_needchange));
			// The day count comes from preferences, or 7 when that value is blank; an empty field
			// on confirm also falls back to 7.
			String defaultDays=SharePreferenceHelper.getMailDays(getActivity().getApplicationContext());
			if(defaultDays.trim().length()==0){
				defaultDays="7";
			}
			final EditText daysInput = (EditText) dialog
					.findViewById(R.id.dialog_input_days);
			daysInput.setText(defaultDays);
			Button positionBtn = (Button) dialog
					.findViewById(R.id.dialog_button_ok);
			Button cancelBtn = (Button) dialog
					.findViewById(R.id.dialog_button_cancel);
			positionBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String days=daysInput.getText().toString();
					if(days.trim().length()==0){
						days="7";
					}
					// These overwrite the BeginDate and EndDate fields used by list requests.
					// Outside search mode the next list request empties them again.
					EndDate=DateUtils.getStringDate(DateUtils.getDateLong(DateUtils.getCurrentDate()));
                    SendEmail="1";
					// BeginDate is the start of the day that lies the given number of days before
					// the current date, as computed and formatted by DateUtils.
					BeginDate=DateUtils.getStringDate(DateUtils.getDateLong(DateUtils.getCurrentDate()-(Integer.parseInt(days)*60*60*24)), DateUtils.DATE_FORMAT_DAY)+" 00:00:00";
					showLoading("打印中...");
					// Sends an empty page size with SendEmail "1" and the current filters and
					// cursor. The reply's rows are not shown: either outcome gives a toast and
					// closes the dialog.
					service.getTrslist(
							param, isSearch,Target, MainType, BeginDate, EndDate,LastID, LastDateTime, "", SendEmail, new GetOneRecordListener<TransactionAccountResp>() {
								@Override
								public void onFinish(final TransactionAccountResp data) {
									hideLoading();
									ToastHelper.showMsg(getActivity(),
                                            getResources().getString(R.string.send_success_email), false);
									dialog.dismiss();
								}

								@Override
								public void onFailed(
                                        String failString) {
									hideLoading();
									ToastHelper.showMsg(getActivity(),
                                            getResources().getString(R.string.search_failure), false);
									dialog.dismiss();
								}
							});
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
        }else{ 
        	// In search mode printSearchBill sends the BeginDate and EndDate already set by the
        	// last list request; the search's dates stay for the list requests after it.
        	printSearchBill(email);
        }
	}
	/**
	 *  搜索查询  打印总流水账
	 */
	private void printSearchBill(String email){
		if (service == null) {
			service = new TransactionAmountService(getActivity()
					.getApplicationContext());
		}
			final DateDialog dialog = new DateDialog(getActivity(), R.style.DateDialog);
			dialog.show();
			TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
			title.setText(getResources().getString(R.string.attention));
			TextView content = (TextView) dialog
					.findViewById(R.id.dialog_content);
			content.setText(getResources().getString(R.string.input_search_bill_days)+email+getResources().getString(R.string.email_needchange));
			final EditText daysInput = (EditText) dialog
					.findViewById(R.id.dialog_input_days);
			daysInput.setText("");
			daysInput.setVisibility(View.GONE);
			Button positionBtn = (Button) dialog
					.findViewById(R.id.dialog_button_ok);
			Button cancelBtn = (Button) dialog
					.findViewById(R.id.dialog_button_cancel);
			positionBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				    String days=daysInput.getText().toString();
					if(days.trim().length()==0){
					}
                    SendEmail="1";
					showLoading("打印中...");
					Log.i("BILL", "send bill");
					service.getTrslist(
							param, isSearch,Target, MainType, BeginDate, EndDate,LastID, LastDateTime, "", SendEmail, new GetOneRecordListener<TransactionAccountResp>() {
								@Override
								public void onFinish(final TransactionAccountResp data) {
									hideLoading();
									ToastHelper.showMsg(getActivity(),
                                            getResources().getString(R.string.send_success_email), false);
									dialog.dismiss();
								}

								@Override
								public void onFailed(
                                        String failString) {
									hideLoading();
									ToastHelper.showMsg(getActivity(),
                                            getResources().getString(R.string.search_failure), false);
									dialog.dismiss();
								}
							});
					}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == TRANSACTIONDETAILS) {
			int index = data.getIntExtra("position", -1);
			if (index != -1) {
				transactions.get(index).setTstatus("100");
				// The number is recovered by removing the label text and trimming. A bare label,
				// shown for a zero total, reads as 0.
				String rechargeString=recharge_txt.getText().toString().replace(getResources().getString(R.string.member_details_recharge), "").trim();
				double recharge=0;
				if(StringUtils.isNotEmpty(rechargeString)){
					recharge=Double.parseDouble(rechargeString);
				}
				String amountString=amount_receivable_txt.getText().toString().replace(getResources().getString(R.string.member_details_expense), "").trim();
				double amount_receivable=0;
				if(StringUtils.isNotEmpty(amountString)){
					amount_receivable=Double.parseDouble(amountString);
				}
				// Recharge rows ("1") subtract amount from the recharge total; expense rows ("2")
				// subtract need_pay from the expense total. Example: recharge text "50" and a row
				// amount "20" give 50 - 20, shown as "30.0" by plain concatenation; the text still
				// parses back.
				if("1".equalsIgnoreCase(transactions.get(index).getMaintype())){
					double amount=Double.parseDouble(transactions.get(index).getAmount());
					recharge_txt.setText(getResources().getString(R.string.member_details_recharge)+(recharge-amount)+"");
				}else if("2".equalsIgnoreCase(transactions.get(index).getMaintype())){
					double amount=Double.parseDouble(transactions.get(index).getNeed_pay());
					amount_receivable_txt.setText(getResources().getString(R.string.member_details_expense)+(amount_receivable-amount)+"");
				}
				adapter.notifyDataSetChanged();
			}
		} else if (resultCode == ADVANCEDSEARCH) {
			MainType = data.getStringExtra("MainType");
            BeginDateString=data.getStringExtra("BeginDate")+" 00:00:00";
            EndDateString=data.getStringExtra("EndDate")+" 23:59:59";
			
			String keyword = data.getStringExtra("keyword");
			
			String topic = data.getStringExtra("topic");
			Target = data.getStringExtra("Target");
			List<String> atArray = new ArrayList<String>();
			List<String> topicArray = new ArrayList<String>();
			List<String> keywordArray = new ArrayList<String>();
			if (StringUtils.isNotEmpty(topic)) {
				topicArray.add(topic);
			}
			if (StringUtils.isNotEmpty(keyword)) {
				keywordArray.add(keyword);
			}
			if (StringUtils.isNotEmpty(Target)) {
				atArray.add(Target);
			}
			if(param!=null){
				param.clear();
			}
			param.put("member", atArray);
			param.put("topic", topicArray);
			param.put("keyword", keywordArray);
			// Enters search mode from the first page. The reload below uses flag true, so old rows
			// and totals are dropped when the reply comes.
			isSearch = true;
			LastDateTime="0";
			LastID="0";
			// A MainType other than "-1", "2" or "1" leaves the button selection as it was.
			if(MainType.equalsIgnoreCase("-1")){
				setselect(1);
			}else if(MainType.equalsIgnoreCase("2")){
				setselect(2);
			}else if(MainType.equalsIgnoreCase("1")){
				setselect(3);
			}
			getTransacionAmount(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		if(mLocalBroadcastManager!=null&&mReceiver!=null){
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
