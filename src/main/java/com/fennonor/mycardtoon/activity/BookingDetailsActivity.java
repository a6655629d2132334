/*
 * Shows one booking taken from the launching Intent and lets the user close it, pick a new time,
 * call or message the member, or open the member's details. onCreate runs initData, prepareView
 * and prepareData in that order, because prepareData writes into the views found by prepareView
 * and reads the fields set by initData. A live booking in status "1" is reported to the server as
 * "3" on opening; that success sets isChangeSucc, which backClicked later hands back with the list
 * position. Submitting sends status "2" and, on success, finishes with RESULT_OK. The date label
 * also supplies the booking time sent with each update, so a time picked in the slider travels
 * through it.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.app.datetimedialog.DateSlider;
import com.fennonor.app.datetimedialog.DateTimeSlider;
import com.fennonor.app.datetimedialog.TimeLabeler;
import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.entity.UserInfo;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.BookService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BookingDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG ="BookingDetailsActivity";
		
	/**
	 * Booking read from the "book" extra; when it is null the screen stays unfilled and every
	 * action below does nothing.
	 */
	private BookListResp bookListResp;
	
	private boolean isHistory;
	
	/**
	 * True only once the server has accepted the status "3" update; backClicked reads it.
	 */
	private boolean isChangeSucc;
	
	private BookService bookService;
	
	private TextView lblBookId;
	private TextView lblDate;
	private TextView lblMobile;
	private TextView lblName;
	
	private EditText et_content;
	
	private Button btnBack;
	
	private Button btnSubmit;
	
	private Button btn_modify;
	private Button btn_sendsms;
	private Button btn_call;
	private Button btn_member_detail;
	
	
	/**
	 * An Integer rather than an int, so a history booking keeps null.
	 */
	private Integer position;
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATETIMESELECTOR_ID = 5; 
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_details_activity);
        initData();
        prepareView();
        prepareData();
        // Runs after prepareData because updateStatus reads the text and date already put into
        // et_content and lblDate.
        if(!isHistory && bookListResp.getStatus().equalsIgnoreCase("1")){
	        //更新为查看状态
        	updateStatus("3");
        }
        
        
	}
	
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			bookListResp = (BookListResp) bundle.getSerializable("book");
			isHistory = bundle.getBoolean("isHistory");
			
			// The list position is only passed for live bookings; for history it stays null and is
			// only sent back once a live booking in status "1" is reported viewed.
			if(!isHistory)
				position = bundle.getInt("position");
		}
	}
	
	private void prepareView(){
		
		lblBookId = (TextView)findViewById(R.id.lbl_book_id);
		lblDate = (TextView)findViewById(R.id.lbl_date);
		lblMobile = (TextView)findViewById(R.id.lbl_mobile);
		lblName = (TextView)findViewById(R.id.lbl_name);
		
		et_content = (EditText)findViewById(R.id.et_content);
		
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		
		btn_modify = (Button)findViewById(R.id.btn_modify);
		btn_modify.setOnClickListener(this);
		
		btn_sendsms = (Button)findViewById(R.id.btn_sendsms);
		btn_sendsms.setOnClickListener(this);
		
		btn_call = (Button)findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		
		btn_member_detail = (Button)findViewById(R.id.btn_member_detail);
		btn_member_detail.setOnClickListener(this);
		
		
	}
	
	private void prepareData(){
		if(bookListResp!=null){
			// booktime is held in seconds, so appending "000" gives milliseconds as text, e.g.
			// "1000" becomes "1000000".
			String date = bookListResp.getBooktime()+ "000";
			Long dateLong = Long.parseLong(date);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			String dateTime = df.format(dateLong); //新日期格式
			lblBookId.setText(bookListResp.getAid());
			lblDate.setText(dateTime);

			
			String statusCode = bookListResp.getStatus();
			
			// Live status "1" or "3" shows the submit and modify buttons; history or status "2"
			// locks the text and hides them; any other live code leaves the layout's defaults.
			if(!isHistory && statusCode.equalsIgnoreCase("1")){
				btnSubmit.setVisibility(View.VISIBLE);
				
				btn_modify.setVisibility(View.VISIBLE);
			}else if((isHistory || statusCode.equalsIgnoreCase("2"))){
				
				et_content.setEnabled(false);
				et_content.setBackgroundResource(R.drawable.input_unedit_bg);
				
				
				btnSubmit.setVisibility(View.GONE);
				
				btn_modify.setVisibility(View.GONE);
				
			}else if(!isHistory && statusCode.equalsIgnoreCase("3")){
				
				btnSubmit.setVisibility(View.VISIBLE);

				btn_modify.setVisibility(View.VISIBLE);

			}
			
			et_content.setText(bookListResp.getContent());
			
			UserInfo userInfo = bookListResp.getUserinfo();
			if(userInfo!=null){
				// Shown as "loginname(realname)" when the real name is not blank, otherwise as the
				// login name alone.
				if(userInfo.getRealname().trim().length() > 0 ){
					lblName.setText(userInfo.getLoginname()+"(" + userInfo.getRealname() +")" );
				}else{
					lblName.setText( userInfo.getLoginname());
				}
				
				lblMobile.setText(maskedPhone(userInfo.getMobile()));
			}
		}
	}
	
	/***
	 * isProvacy 隐私设置
	 * 分隔显示 手机号中间隐藏四位
	 ***/
	private String maskedPhone(String phone){
		
		// The phone comes back unchanged unless both privacy flags are "1". It then keeps the
		// first three characters and everything from index 7 on, e.g. "12345678901" gives
		// "123****8901", and "1234567" gives "123****". Numbers shorter than 7 are never masked.
		String isprivaty_Phone =phone;
		
		PrivacyResp resp = SharePreferenceHelper.GetPrivacyResp(getApplicationContext());
		if(resp != null){
			if(resp.getIsopenpsw().equalsIgnoreCase("1")){
				if(resp.getIsshowphone().equalsIgnoreCase("1") ){
					if(phone.length() >= 7 ){
						isprivaty_Phone = phone.substring(0, 3) + "****" +phone.substring(7, phone.length());
					}
				}
			}
		}
		
		return isprivaty_Phone;
	}
	
	private void updateStatus(final String status){
		if(bookListResp!=null){
			
			String aid = bookListResp.getAid();
			// Content and time come from the screen, so edited text and a time picked in the
			// slider are what gets sent.
			String content = et_content.getText().toString() + "";
			String booktime = lblDate.getText().toString();
			
			// Created once and kept, so backClicked can cancel the request in flight.
			if(bookService==null)
				bookService = new BookService(getApplicationContext());
			
			bookService.updateBookStatus(aid,status,booktime,content
					, new PostRecordResponseListener() {
				
				@Override
				public void onFinish(String succString) {
					
					MobclickAgent.onEvent(getApplicationContext(), "book_detail_confirm"); 
					
					// A "3" success only records the change quietly; a "2" success shows the
					// server message, returns RESULT_OK and closes the screen.
					if(status.equalsIgnoreCase("3")){
						isChangeSucc = true;
						bookListResp.setStatus("3");
					}else if(status.equalsIgnoreCase("2")){
						ToastHelper.showMsg(BookingDetailsActivity.this, succString, false);
						bookListResp.setStatus("2");
						
						setResult(RESULT_OK);
						finish();
					}
				}
				
				@Override
				public void onFailed(String failString) {
					ToastHelper.showMsg(BookingDetailsActivity.this, failString, false);
					// A failed "3" report clears the flag, so the caller is not told the booking
					// was viewed.
					if(status.equalsIgnoreCase("3")){
						isChangeSucc = false;
					}
				}
			});
			
		}
	}
	
	
	private void callMember(){
		if(bookListResp!=null &&  bookListResp.getUserinfo()!=null){
			// The number dialled is the real one; privacy masking applies only to the one shown.
			String mobile = bookListResp.getUserinfo().getMobile();

			if(StringUtils.isEmpty(mobile)){
				ToastHelper.showMsg(BookingDetailsActivity.this,getResources().getString(R.string.nocall) , false);
			}else{
				PhoneCallHelper.makePhoneCall(mobile, BookingDetailsActivity.this);
			}
		}
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		DateTimeSlider mDialogAll;
		Calendar c;
				
		// 获得日历实例
		c = Calendar.getInstance();
		switch (id) {
	
		case DATETIMESELECTOR_ID:
			mDialogAll = new DateTimeSlider(this,mDateTimeSetListener,c);
			return mDialogAll;
		}
	
		return null;
	
	}
	
	private DateSlider.OnDateSetListener mDateTimeSetListener =
			new DateSlider.OnDateSetListener() {
		// 参数datetime 就是用户设置的时间
		@Override
		public void onDateSet(DateSlider view, Calendar datetime) {
			// newHour actually holds the minute rounded down to a multiple of
			// TimeLabeler.MINUTEINTERVAL; with an interval of 15, minute 37 would give 30.
			int newHour = (datetime.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL) * TimeLabeler.MINUTEINTERVAL;
			// Seconds are fixed at ":00", which matches the pattern prepareData uses, so the label
			// stays in the form updateStatus sends.
			lblDate.setText(String.format("%tY-%tm-%td %tH:%02d", datetime,
					datetime, datetime, datetime, newHour)+":00");				
		}
	};

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			//关闭
			updateStatus("2");
			break;
		case R.id.btn_modify:
			//修改
			showDialog(DATETIMESELECTOR_ID);			
			break;
		case R.id.btn_call:
			//打电话
			callMember();
			break;
		case R.id.btn_sendsms:
			sendSms();
			break;
		
		case R.id.btn_member_detail:
			intentMemberDetailsData();
			break;
		default:
			break;
		}
		
		
	}

	private void intentMemberDetailsData() {
		if(bookListResp!=null){
			MobclickAgent.onEvent(getApplicationContext(), "book_detail_memberDetail"); 
			
			Intent intent=new Intent();
			intent.putExtra("cid", bookListResp.getCid());
			intent.setClass(getApplicationContext(), MemberSoftcardDetailsActivity.class);
			startActivityForResult(intent, 1);
		}
		
	}

	private void sendSms(){
		if(bookListResp!=null){
			MobclickAgent.onEvent(getApplicationContext(), "book_detail_sendMsg"); 
			
			Intent i = new Intent(this, SendSmsActivity.class);
			i.putExtra("cid", bookListResp.getCid());
			startActivity(i);
		}
	}
	@Override
	void reloadData() {
		
		
	}

	@Override
	void backClicked() {
		// While a request is loading, back cancels it and stays on the screen; otherwise the
		// result is set before leaving.
		if(isShowingLoading()){
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(bookService!=null){
				bookService.cancel();
			}
		}else{
			// For a booking that opened in status "1" and was reported viewed, the caller gets its
			// list position and isChangeSucc, under RESULT_CANCELED.
			isBackAllowed = true;
			
			if(!isHistory && isChangeSucc){
				Intent i = new Intent();
				i.putExtra("position", position);
				i.putExtra("isChangeSucc", isChangeSucc);
				this.setResult(RESULT_CANCELED,i);
			}
			
			
		}
	}


}
