/*
 * Shows one event, picked by the "id" extra. After the views are bound, a loading notice is shown
 * and MessageService fetches the event record. A non-null reply fills the intro text and draws two
 * bars whose widths and labels come from the yes and no counts divided by the total member count.
 * Tapping either bar row opens VoteMemberDetailsActivity for the same id with is_join "1" or "0".
 * A back press during loading cancels the pending request.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.EventsDetailsResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessageService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EventsDetailsActivity extends BaseActivity implements View.OnClickListener{
	private Button btnBack;
	private TextView txt_event, txt_event_creationtime;
	private EventsDetailsResp eventsDetailsResp;
	private MessageService service;
	private LinearLayout linearlayout_jioned, linearlayout_not_jioned;
	private Button btn_joined, btn_not_jioned;
	private TextView tv_jioned, tv_not_jioned;
	private String id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventsdetails_activity);
		// Views must be bound before loadData, because the service callback writes into txt_event
		// and the bar views.
		prepareView();
		getIntentId();
		eventLoadData();
	}
	
	private void getIntentId() {
		// getStringExtra returns null when the launching intent has no "id" extra, so the empty
		// default is then replaced by null.
		id = getIntent().getStringExtra("id");
	}
	
	private void prepareView() {
		btnBack = (Button) findViewById(R.id.events_list_btnBack);
		btnBack.setOnClickListener(this);
		
		linearlayout_jioned = (LinearLayout) findViewById(R.id.linearlayout_jioned);
		linearlayout_jioned.setOnClickListener(this);
		linearlayout_not_jioned = (LinearLayout) findViewById(R.id.linearlayout_not_jioned);
		linearlayout_not_jioned.setOnClickListener(this);
		
		btn_joined = (Button) findViewById(R.id.btn_joined);
		btn_not_jioned = (Button) findViewById(R.id.btn_not_jioned);
		
		tv_jioned = (TextView) findViewById(R.id.tv_jioned);
		tv_not_jioned = (TextView) findViewById(R.id.tv_not_jioned);
		
		txt_event = (TextView) findViewById(R.id.txt_event);
		txt_event_creationtime = (TextView) findViewById(R.id.txt_event_creationtime);
	}

	private void eventLoadData() {
		showLoading(getResources().getString(R.string.being_load));
		loadData();
	}
	
	/**
	 * Widths and labels are scaled against joinmembers, not yes+no. Example: 1080 px screen gives
	 * 780 px; yes=3, no=1, joinmembers=4 gives "75%/3" at 585 px and "25%/1" at 195 px.
	 */
	private void getVotePercentage() {
		List<Double> valus =  new ArrayList<Double>();
		valus.add(Double.valueOf(eventsDetailsResp.getJoin_users().getYes()));
		valus.add(Double.valueOf(eventsDetailsResp.getJoin_users().getNo()));
		
		double voteInt = Double.parseDouble(eventsDetailsResp.getInfo().getJoinmembers()); 
		// Sets the caption to "该活动共N人参加" ("N people joined this event" in total), with the total
		// cast to int.
		txt_event_creationtime.setText( "该活动共"  + (int)voteInt +"人参加");
		Display display = this.getWindowManager().getDefaultDisplay();  
		int width = display.getWidth();//获取当前屏幕宽度  
		// Both bars share the screen width minus 300 pixels, so a count equal to the total fills
		// that whole span.
		width = width - 300;
		
		// The "0.##" pattern keeps at most two decimals and drops trailing zeros, so 1/3 gives
		// "33.33" and 50.0 gives "50".
		DecimalFormat fnum = new DecimalFormat("0.##");
		
		double firstvote = (valus.get(0))/voteInt *100;
		String voteOne = fnum.format(firstvote)+"%"+
				"/" + Integer.parseInt(eventsDetailsResp.getJoin_users().getYes()) + getResources().getString(R.string.person);
		
		double twevote = (valus.get(1))/voteInt *100;;
		String voteTwe = fnum.format(twevote)+"%"+
				"/" + Integer.parseInt(eventsDetailsResp.getJoin_users().getNo()) + getResources().getString(R.string.person);;
		
		ViewGroup.LayoutParams laParams1 = btn_joined.getLayoutParams();
		ViewGroup.LayoutParams laParams2 = btn_not_jioned.getLayoutParams();
		
		// A zero count gets a 1-pixel bar and a bare "0%" label without the person count.
		if(valus.get(0) == 0){
			laParams1.width = 1;
			tv_jioned.setText("0%");
		}else{
			laParams1.width = (int)((valus.get(0) / voteInt) * width);
			tv_jioned.setText(voteOne);
		}
		
		if(valus.get(1) == 0){
			laParams2.width = 1;
			tv_not_jioned.setText("0%");
		}else{
			laParams2.width = (int)((valus.get(1) / voteInt) * width);
			tv_not_jioned.setText(voteTwe);
		}
		
		if(valus.get(0) == 0){
			laParams1.width = 1;
		}else{
			laParams1.width = (int)((valus.get(0) / voteInt) * width);
		}
		
		if(valus.get(1) == 0){
			laParams2.width = 1;
		}else{
			laParams2.width = (int)((valus.get(1) / voteInt) * width);
		}
		
		// The new widths are applied by passing the edited params back to each button.
		btn_joined.setLayoutParams(laParams1);
		btn_not_jioned.setLayoutParams(laParams2);
	}
	
	private void loadData() {
		// The service is created once and reused, so backClicked can cancel the same instance's
		// request.
		if(service == null){
			service = new MessageService(getApplicationContext());
		}
		service.getEventsInfo(id, new GetOneRecordListener<EventsDetailsResp>(){

			@Override
			public void onFinish(EventsDetailsResp data) {
				hideLoading(); 
				// A null reply only removes the loading notice: no text is set and no message is
				// shown.
				if (data != null) {
					eventsDetailsResp = data;
					txt_event.setText(eventsDetailsResp.getInfo().getIntro());
					getVotePercentage();
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading(); 
				ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.network_connection_isfailed), false);
			}
		});
	}
	
	private void startEventMemberIntent(String id,String is_join){
        Intent intent = new Intent(this, VoteMemberDetailsActivity.class);
        // Besides the id, the member screen receives flag 1 and is_join "1" (joined) or "0" (not
        // joined).
        intent.putExtra("flag",1);
        intent.putExtra("id",id);
        intent.putExtra("is_join",is_join);
        startActivity(intent);
	}

	@Override
	void reloadData() {
		
	}

	@Override
	void backClicked() {
		// While loading, back hides the notice and cancels the request. Otherwise it only sets the
		// inherited isBackAllowed flag.
		if(isShowingLoading()){
			hideLoading();
			if(service != null){
				service.cancel();
			}
		}else{
			isBackAllowed = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.events_list_btnBack:
			onBackPressed();
			break;
		case R.id.linearlayout_jioned:
			// An analytics event is logged only for the joined row, before the member list opens.
			MobclickAgent.onEvent(getApplicationContext(), "extend-sendMsg-history-eventDetail_itemDetail");
			startEventMemberIntent(id, "1");
			break;
		case R.id.linearlayout_not_jioned:
			startEventMemberIntent(id, "0");
			break;
		default:
			break;
		}
	}
}
