/*
 * Shows a paged, pull-to-refresh list of discount records and lets the user filter it by keywords
 * and a bracketed date range, all typed into one search box. onCreate builds the views, then
 * initCoupon creates the service and loads the first page. Every later load goes through
 * getDiscountlist, which reads the shared paging cursor LastID, the keyword list and the two date
 * strings. prepareSearchParams parses the search input into those fields, and clearing the box or
 * pressing cancel drops back to an unfiltered first page.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.fennonor.app.adapter.AccountBookDiscountDetailsAdapter;
import com.fennonor.app.entity.AccBookDiscountDetailsResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountBookDiscountDetailsService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.mycardtoon.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountBookDiscountDetailsActivity extends BaseActivity implements View.OnClickListener {

    private AccountBookDiscountDetailsService service;
    private ListView listView;
    private AccountBookDiscountDetailsAdapter adapter;
    /**
     * Backing list owned by the adapter; it is changed in place and the adapter is notified, and
     * it is never reassigned after prepareView.
     */
    private List<AccBookDiscountDetailsResp> couponlist;
    //搜索框的输入
    private MultiAutoCompleteTextView searchText;
    private Button btn_member_cancel;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Paging cursor sent with each request; "0" asks for the first page and also tells the
     * response handler to replace the list rather than append to it.
     */
    private String LastID = "0";
    private Button btnBack;
    /**
     * Search keywords parsed from the box; getDiscountlist joins them with no separator, so the
     * words a and b are sent as "ab".
     */
    List<String> keywordArray;
    //搜索------------------------------------------------------------
    String BeginDateString ="";
    String EndDateString ="";
    /**
     * True after a search has been submitted; it keeps the date bounds alive and lets clearing the
     * box trigger a reload.
     */
    private boolean isSearch = false;

    /**
     * The views must exist before initCoupon runs, because the first response writes into the
     * adapter and the pull-to-refresh view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountbook_discountdetails_activity);
        //初始化控件
        prepareView();
        //获取数据
        initCoupon();
    }

    private void prepareView() {

        btnBack = (Button) findViewById(R.id.setting_contact_btnBack);
        btnBack.setOnClickListener(this);
        btn_member_cancel = (Button) findViewById(R.id.btn_member_cancel);
        btn_member_cancel.setOnClickListener(this);
        couponlist = new ArrayList<AccBookDiscountDetailsResp>();
        keywordArray = new ArrayList<String>();
        //优惠券列表和适配器
        adapter = new AccountBookDiscountDetailsAdapter(getApplicationContext(), couponlist);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        listView = mPullRefreshListView.getRefreshableView();
        // Pull-down resets the cursor so that a non-empty result replaces the list; pull-up keeps
        // the cursor and appends the next page of 20. Both pass false, so an empty result leaves
        // the current items in place.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LastID = "0";
                getDiscountlist(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDiscountlist(false);
            }
        });
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getResources().getString(R.string.no_data));
        tv.setTextColor(getResources().getColor(R.color.form_text));
        tv.setTextSize(20);
        mPullRefreshListView.setEmptyView(tv);
        listView.setAdapter(adapter);

        //搜索框
        prepareAutoCompletion();

    }

    private void prepareAutoCompletion() {
        searchText = (MultiAutoCompleteTextView) findViewById(R.id.search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box matters here; typing alone does not search until the IME
                // search action is pressed.
                if (s.toString().trim().length() == 0) {
                    // Leaving search mode resets the cursor and keywords and reloads with flag
                    // true, so an empty result also empties the list.
                    if (isSearch) {
                        isSearch = false;
                        //lastID改为0
                        LastID = "0";
                        //关键词
                        if (keywordArray != null) keywordArray.clear();
                        //获取数据
                        getDiscountlist(true);
                    }

                    hideKeyboard();

                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3: IME search action
                if (actionId == 3) {
                    //过滤初始时间和结束时间
                    BeginDateString ="";
                    EndDateString = "";
                    if (StringUtils.isNotEmpty(searchText.getText().toString())) {
                        prepareSearchParams();
                    } else {
                        ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.input_serch_key), false);
                        hideKeyboard();
                    }
                }
                // Returning false lets the widget still apply its default handling of the action.
                return false;
            }
        });
    }

    /**
     * Splits the trimmed query on single spaces. Tokens wrapped in ASCII or full-width parentheses
     * are date terms and all others are keywords; repeated spaces yield empty keywords that add
     * nothing once joined. For "tea (A-B)", with A and B as eight-digit yyyyMMdd values, the
     * keyword is tea, the begin bound is A at 00:00:00 and the end bound is B at 23:59:59. Only
     * the first parsed begin and end are used.
     */
    private void prepareSearchParams() {

        String content = searchText.getEditableText().toString().trim();
        //关键词
        if (keywordArray != null) keywordArray.clear();
        List<Date> beginArray = new ArrayList<Date>();
        List<Date> endArray = new ArrayList<Date>();

        String[] fields = content.split(" ");
        for (String item : fields) {
            Boolean isNotKeywords = false;
            if ((item.contains("(") && item.contains(")"))
                    || (item.contains("（") && item.contains("）"))
                    ) {
                item = item.replace("(", "").replace(")", "").replace("（", "").replace("）", "");
                // A range must split into exactly two parts; a token such as "(A-B-C)" contributes
                // no date at all. Each side is parsed on its own, so one bad side still leaves the
                // other bound set.
                if (item.contains("-")) {
                    String[] datefields = item.split("-");
                    if (datefields.length == 2) {
                        String date1 = datefields[0];
                        if (date1 != null) {
                            Date firstDate = DateUtils.getDateString(date1, "yyyyMMdd");
                            if (firstDate != null) {
                                beginArray.add(firstDate);
                            }
                        }
                        String date2 = datefields[1];
                        if (date2 != null) {
                            Date endDate = DateUtils.getDateString(date2, "yyyyMMdd");
                            if (endDate != null) {
                                endArray.add(endDate);
                            }
                        }
                    }
                } else {
                    // A single date without a dash sets only the start bound.
                    Date firstDate = DateUtils.getDateString(item, "yyyyMMdd");
                    if (firstDate != null) {
                        beginArray.add(firstDate);
                    }
                }
                // Any token in parentheses is kept out of the keywords, even if no date in it
                // parsed.
                isNotKeywords = true;
            }
            if (!isNotKeywords) {
                keywordArray.add(item);
            }

        }

        if (beginArray.size() > 0) {
            Date fDate = beginArray.get(0);
            if (fDate != null) {
                String fString = DateUtils.getStringDate(fDate, "yyyy-MM-dd");
                if (fString != null) {
                    BeginDateString = fString + " 00:00:00";
                }

            }

        }
        if (endArray.size() > 0) {
            Date eDate = endArray.get(0);
            if (eDate != null) {
                String eString = DateUtils.getStringDate(eDate, "yyyy-MM-dd");
                if (eString != null) {
                    EndDateString = eString + " 23:59:59";
                }
            }

        }
        //lastID改为0
        LastID = "0";
        // Search mode is set before loading because getDiscountlist clears the date bounds when
        // isSearch is false.
        this.isSearch = true;
        //获取数据
        getDiscountlist(true);
    }

    @Override
    void reloadData() {

    }

    @Override
    void backClicked() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_contact_btnBack:
                this.finish();
                break;
            case R.id.btn_member_cancel:
                if (searchText.getText().toString().length() > 0) {
                    // setText fires afterTextChanged synchronously while isSearch is still true,
                    // so the watcher performs the reset and reload; the next line then finds the
                    // flag already false.
                    searchText.setText("");//清空输入框
                    isSearch = false;
                    this.hideKeyboard();
                }

                break;
            default:
                break;
        }
    }



    /**
     * Creates the service on first use; this must happen before any getDiscountlist call, which
     * uses the service directly.
     */
    private void initCoupon() {
        if (service == null) service = new AccountBookDiscountDetailsService(getApplicationContext());
        //get Data
        this.showLoading(getResources().getString(R.string.being_load));
        getDiscountlist(false);
    }

    /**
     * flag true means the result replaces the list even when it is empty, as for a new or cleared
     * search. False means refresh or paging, which replaces the list only when the cursor is "0"
     * and data arrived, and appends otherwise.
     */
    private void getDiscountlist(final boolean flag) {
        String SearchWord = "";
        if (keywordArray != null && keywordArray.size() > 0) {
            for (String keyword : keywordArray) {
                SearchWord += keyword;
            }
        }
        // Outside search mode the date bounds are wiped, so an old range never carries into plain
        // paging.
        if (!isSearch) {
            BeginDateString = "";
            EndDateString = "";
        }
        // Page size is fixed at "20"; the cursor is read now, before the response returns.
        service.getDiscountlist(SearchWord ,BeginDateString ,EndDateString, LastID, "20", new GetListListener<AccBookDiscountDetailsResp>() {
            @Override
            public void onFinish(List<AccBookDiscountDetailsResp> data, String lastTime, String lastID) {
                AccountBookDiscountDetailsActivity.this.hideLoading();
                // The list is cleared before the emptiness check, so a search with no hits shows
                // the empty view.
                if (flag) couponlist.clear();
                if (data != null && data.size() > 0) {
                    if (LastID.equalsIgnoreCase("0")) couponlist.clear();
                    // The value in the callback's third position becomes the next cursor, and the
                    // cursor only advances when a page had items.
                    LastID = lastID;
                    couponlist.addAll(data);
                }
                adapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
                //收拾键盘
                hideKeyboard();

            }

            @Override
            public void onFailed(String Message) {
                // On failure the list and cursor stay unchanged; only the spinner and the refresh
                // state are ended.
                AccountBookDiscountDetailsActivity.this.hideLoading();
                mPullRefreshListView.onRefreshComplete();
                //显示提示框
                ToastHelper.showMsg(getApplicationContext().getApplicationContext(), Message, false);
            }
        });
    }

    //收拾键盘
    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (im != null && im.isActive()){
            View view = getCurrentFocus();
            // Needs a focused view with a window token; with nothing focused the keyboard is left
            // as it is.
            if(view != null && view.getApplicationWindowToken() != null){
                im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
