/*
 * A fragment for writing and sending a shop message in one of three modes: plain message, vote or
 * event. The msgType field drives the mode. It sets which panels are shown and which members stay
 * selected, and it is sent along with the message. Selected members live in SelectMemberActivity's
 * static map, which this fragment reads and prunes and the member picker fills. The path runs from
 * onClick through setTxtContent and setVoteView to sendMsg, which builds a card-number list and
 * option list and calls MessageService.sendMessage3. Its callback then resets the form.
 * onCreateView registers a local broadcast receiver, and onDestroyView unregisters it.
 */
package com.fennonor.app.views.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.AnimCommon;
import com.fennonor.app.helper.SMSHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessageService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.PromotionThePlatformActivity;
import com.fennonor.mycardtoon.activity.R;
import com.fennonor.mycardtoon.activity.SelectMemberActivity;
import com.fennonor.mycardtoon.activity.SmsListActivity;
import com.fennonor.mycardtoon.activity.SmsModelActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * All clicks on the fragment's buttons and image views go through the single onClick switch below,
 * keyed by view id.
 */
public class SendSmsNewFragment extends BaseFragment implements
		View.OnClickListener {
	public MessageService messageService;
	private static final String TAG = "SendSmsNewFragment";
	private EditText txtContent;
	private Button btnSend;
	private Button btnSmsModel;
	private Button btnBack;
	private Button btnSmsList;
	private Button btn_sms, btn_vote, btn_active;
	private Button btn_add_vote1, btn_add_vote2, btn_add_vote3;
	private EditText et_vote1, et_vote2, et_vote3;
	private Button btn_select_contact;
	private ScrollView scrollView;

	private ImageView send_image, send_image_del;
	public boolean _taken;
	private RelativeLayout images_layout, is_check_layout;
	private LinearLayout vote_view_layout;
	private RelativeLayout vote_layout1, vote_layout2, vote_layout3;
	private String cardnums;
	private CheckBox cb_multiple_choice;
	// ========================================vote====================================
	private String CheckBilling = "0";
	/**
	 * An empty string means no image is attached; imageDel resets it to empty and onPhotoTaken
	 * replaces it.
	 */
	private String savePath = ""; // 彩信发送图片保存路径
	private String msgType = "msg"; // 普通msg vote投票 event活动
	private String vote1;
	private String vote2;
	private String vote3;
	private String optionType ="";// 投票类型(多选checkbox 单选radio)

	/**
	 * This list is cleared at the start of every sendMsg and refilled only in vote mode, so
	 * message and event sends pass an empty list.
	 */
	private List<String> voteItem;// 投票项
	/**
	 * Reused across sends; sendMsg empties it after joining the card numbers, so numbers from an
	 * earlier send do not carry over.
	 */
	private StringBuffer cardbuffer;
	// ========================================vote====================================

	int[] index = new int[7];

	/**
	 * Request codes passed to startActivityFromFragment; onActivityResult tells the two results
	 * apart by these values.
	 */
	private static final int INTENT_ACTION_TO_SMS_MODEL = 1;// 启动短信模板
	private static final int INTENT_ACTION_TO_SELECT_MEMBER = 3;// 启动发送消息接收人选择

	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void reloadData() {

	}

	/**
	 * prepareView must run before prepareData, because prepareData writes the saved draft into
	 * txtContent, which prepareView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.send_sms, container, false);
		prepareView(view);
		prepareData();
		registerNotice();

		return view;
	}

	/**
	 * Looks up every widget and sets this fragment as the click listener. The message tab starts
	 * selected, which matches the initial msgType of "msg".
	 */
	private void prepareView(View view) {
		// ==================================多选投票==================================
		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		images_layout = (RelativeLayout) view
				.findViewById(R.id.send_images_layout);
		vote_view_layout = (LinearLayout) view
				.findViewById(R.id.send_vote_layout);

		vote_layout1 = (RelativeLayout) view
				.findViewById(R.id.send_sms_layout7);
		vote_layout2 = (RelativeLayout) view
				.findViewById(R.id.send_sms_layout8);
		vote_layout3 = (RelativeLayout) view
				.findViewById(R.id.send_sms_layout9);
		is_check_layout = (RelativeLayout) view
				.findViewById(R.id.send_sms_layout10);

		et_vote1 = (EditText) view.findViewById(R.id.et_vote1);
		et_vote2 = (EditText) view.findViewById(R.id.et_vote2);
		et_vote3 = (EditText) view.findViewById(R.id.et_vote3);

		btn_add_vote1 = (Button) view.findViewById(R.id.btn_add_vote1);
		btn_add_vote1.setOnClickListener(this);
		btn_add_vote2 = (Button) view.findViewById(R.id.btn_add_vote2);
		btn_add_vote2.setOnClickListener(this);
		btn_add_vote3 = (Button) view.findViewById(R.id.btn_add_vote3);
		btn_add_vote3.setOnClickListener(this);

		btn_sms = (Button) view.findViewById(R.id.btn_sms);
		btn_sms.setOnClickListener(this);
		btn_sms.setSelected(true);

		btn_vote = (Button) view.findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(this);

		btn_active = (Button) view.findViewById(R.id.btn_active);
		btn_active.setOnClickListener(this);
		// ==================================多选投票==================================

		txtContent = (EditText) view.findViewById(R.id.send_sms_content);
		btnSmsList = (Button) view.findViewById(R.id.send_sms_btnList);
		btnSmsList.setOnClickListener(this);
		btnBack = (Button) view.findViewById(R.id.send_sms_btnBack);
		btnBack.setOnClickListener(this);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		btnSmsModel = (Button) view.findViewById(R.id.send_sms_model);
		btnSmsModel.setOnClickListener(this);
		btn_select_contact = (Button) view.findViewById(R.id.btn_select_contact);
		btn_select_contact.setOnClickListener(this);

		// The label is the "chosen" string, then the current member count, then the "member"
		// string; the same expression is rebuilt wherever the selection may change.
		btn_select_contact.setText(getResources().getString(R.string.bein_choose) + 
				getSelectedMemberCount() + getResources().getString(R.string.bein_member));

		send_image_del = (ImageView) view.findViewById(R.id.send_image_del);
		send_image_del.setOnClickListener(this);
		send_image = (ImageView) view.findViewById(R.id.send_image);
		send_image.setOnClickListener(this);

		cb_multiple_choice = (CheckBox) view.findViewById(R.id.cb_multiple_choice);
		
		
		// Touching the scroll view itself gives it back the right to intercept touches, which the
		// text field's listener below takes away.
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.v(TAG,"PARENT TOUCH");
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		
		// 输入框内滚动时不让外层ScrollView拦截触摸事件
		txtContent.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.v(TAG,"CHILD TOUCH");
				// Returning false in both listeners lets the views handle the event normally; only
				// the interception flag changes.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

	}

	/**
	 * The host must be PromotionThePlatformActivity, or this cast throws ClassCastException. The
	 * text field starts out holding the stored draft.
	 */
	private void prepareData() {
		PromotionThePlatformActivity activity = (PromotionThePlatformActivity) getActivity();
		activity.isShowGuidancePage();
		cardbuffer = new StringBuffer();

		voteItem = new ArrayList<String>();

		String preMsg = SharePreferenceHelper.getMessageDraft(getActivity()
				.getApplicationContext());
		txtContent.setText(preMsg);
	}

	/**
	 * Another screen can clear the member selection; this receiver then refreshes the button label
	 * with the new static count.
	 */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_SELECTED_MEMBER_CLEAR");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(
						"com.fennonor.mycardtoon.notice.ACTION_SELECTED_MEMBER_CLEAR")) {
					Log.i(TAG, "ACTION_SELECTED_MEMBER_CLEAR");

					// getResources needs an attached fragment, so the label is updated only while
					// the fragment is added.
					if(isAdded()){
						btn_select_contact.setText(getResources().getString(R.string.bein_choose) + 
								getSelectedMemberCount() + getResources().getString(R.string.bein_member));
					}

				}
			}
		};

		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	/**
	 * This pairs with registerNotice in onCreateView, so each created view registers one receiver
	 * and drops it here.
	 */
	@Override
	public void onDestroyView() {
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroyView();
	}

	/**
	 * The count comes from static state in SelectMemberActivity, so it reflects whatever the
	 * picker last left there.
	 */
	private int getSelectedMemberCount() {
		return SelectMemberActivity.getStaticCount();
	}

	/**
	 * 1 restores the draft and message mode, 2 clears the text for a vote, and 3 clears it for an
	 * event; msgType is set last so the checks below see the old mode.
	 */
	private void setTxtContent(int which) {
		switch (which) {
		case 1:
			String preMsg = SharePreferenceHelper
					.getMessageDraft(getActivity().getApplicationContext());
			txtContent.setText(preMsg);
			msgType = "msg";
			cb_multiple_choice.setChecked(false);
			break;
		case 2:
			txtContent.setText("");
			txtContent.setHint(getResources().getString(
					R.string.input_vote_content));
			// Members are pruned only when leaving message mode; switching between vote and event
			// leaves the selection as it is.
			if("msg".equals(msgType)){
				removeHardMember();
			}
			msgType = "vote";

			break;
		case 3:
			txtContent.setText("");
			txtContent.setHint(getResources().getString(
					R.string.input_events_content));
			if("msg".equals(msgType)){
				removeHardMember();
			}
			msgType = "event";
			cb_multiple_choice.setChecked(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Walks seven buckets of the static map, with keys -1 and 1 through 6 (index 0 maps to key
	 * -1). From each it removes members whose tcid is above zero, then refreshes the label.
	 */
	private void removeHardMember(){
		if(SelectMemberActivity.staticMap.size() > 0){
			for(int i = 0;i<7;i++){
				// Iterating over a copy while removing from the map's own list avoids a
				// ConcurrentModificationException.
				ArrayList<SyncMember> list = new ArrayList<SyncMember>();
				if(i == 0){
					list.addAll(SelectMemberActivity.staticMap.get(-1));
					for(SyncMember member : list){
						if(member.getTcid() > 0){
							SelectMemberActivity.staticMap.get(-1).remove(member);
						}
					}
				}else {
					list.addAll(SelectMemberActivity.staticMap.get(i));
					for(SyncMember member : list){
						if(member.getTcid() > 0){
							SelectMemberActivity.staticMap.get(i).remove(member);
						}
					}
				}
			}
		}
		btn_select_contact.setText(getResources().getString(R.string.bein_choose) + 
				getSelectedMemberCount() + getResources().getString(R.string.bein_member));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.send_image:
			if(getActivity() != null){
				PromotionThePlatformActivity.imageDialogHelper.popupSectionDialog();
			}
			break;
		case R.id.send_image_del:// 删除图片
			imageDel();
			break;
		case R.id.btn_sms:// 短信
			// Only a real mode change resets the panels and the text, so pressing the active tab
			// again does nothing.
			if(!"msg".equals(msgType)){
				btn_sms.setSelected(true);
				btn_vote.setSelected(false);
				btn_active.setSelected(false);
				images_layout.setVisibility(View.VISIBLE);
				vote_view_layout.setVisibility(View.GONE);
				setVoteView(1);
				setTxtContent(1);
			}
			break;
		case R.id.btn_vote:// 投票
			// setVoteView(0) both switches into vote mode and, when already in it, clears the
			// three option fields.
			setVoteView(0);
			break;
		case R.id.btn_active:// 活动
			if(!"event".equals(msgType)){
				btn_sms.setSelected(false);
				btn_vote.setSelected(false);
				btn_active.setSelected(true);
				images_layout.setVisibility(View.GONE);
				vote_view_layout.setVisibility(View.GONE);
				setVoteView(1);
				setTxtContent(3);
			}
			break;
		case R.id.btn_add_vote1://投票+1
			setVoteView(2);
			break;
		case R.id.btn_add_vote2://投票+2
			setVoteView(3);
			break;
		case R.id.btn_add_vote3:
			setVoteView(4);
			break;
		case R.id.send_sms_btnBack:// 单击返回
			getActivity().onBackPressed();
			break;
		case R.id.send_sms_btnList:// 单击商户短信列表
			Intent intent = new Intent(getActivity(),SmsListActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.send_sms_model:// 单击选择模板
			MobclickAgent.onEvent(getActivity(), "extend-sendMsg-chooseTemp");
			
			 intent = new Intent(getActivity(), SmsModelActivity.class);
			// The request code routes the chosen template back to this fragment's
			// onActivityResult.
			getActivity().startActivityFromFragment(this,intent, INTENT_ACTION_TO_SMS_MODEL);
			AnimCommon.set(R.anim.activity_pushtotop, R.anim.activity_noanim);
			break;
		case R.id.btn_send:// 点击发送短信
			sendMsg();
			break;
		case R.id.btn_select_contact:// 点击选择会员
			Intent intent1 = new Intent(getActivity(),SelectMemberActivity.class);
			// The picker is told isSoftMember false only in message mode, and true for vote and
			// event.
			if("msg".equals(msgType)){
				intent1.putExtra("isSoftMember", false);
			}else {
				intent1.putExtra("isSoftMember", true);
			}
			
			getActivity().startActivityFromFragment(this,intent1, INTENT_ACTION_TO_SELECT_MEMBER);
			break;

		default:
			break;
		}
	}

	/**
	 * On confirming, the placeholder image comes back, the path is emptied so no attachment is
	 * sent, and the delete icon is hidden.
	 */
	private void imageDel() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.attention))
				.setMessage(getResources().getString(R.string.image_del))
				.setPositiveButton(
						getResources().getString(R.string.vision_sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								send_image.setImageResource(R.drawable.msg_add_iv);
								savePath = "";
								send_image_del.setVisibility(View.GONE);
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.vision_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * isvote_item1 is true while option row 2 is shown, and isvote_item2 while row 3 is shown.
	 * isvote_item3 is set when row 3 was removed through its own button.
	 */
	private boolean isvote_item1 = false;
	private boolean isvote_item2 = false;
	private boolean isvote_item3 = false;

	// 投票设置
	private void setVoteView(int index) {
		// 0 enters or resets vote mode, 1 hides the vote panel, and 2 to 4 are the toggles on
		// option rows 1 to 3. The toggles shift text upward so the remaining options stay
		// contiguous.
		switch (index) {
		case 0:// 投票
			if(!"vote".equals(msgType)){
				btn_sms.setSelected(false);
				btn_vote.setSelected(true);
				btn_active.setSelected(false);
				images_layout.setVisibility(View.GONE);
				vote_view_layout.setVisibility(View.VISIBLE);
				is_check_layout.setVisibility(View.GONE);
				vote_layout2.setVisibility(View.GONE);
				vote_layout3.setVisibility(View.GONE);
				isvote_item1 = false;
				isvote_item2 = false;
				isvote_item3 = false;
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_add);
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
				setTxtContent(2);
			}else{
				et_vote1.setText("");
				et_vote2.setText("");
				et_vote3.setText("");
				images_layout.setVisibility(View.GONE);
				vote_view_layout.setVisibility(View.VISIBLE);
				is_check_layout.setVisibility(View.GONE);
				vote_layout2.setVisibility(View.GONE);
				vote_layout3.setVisibility(View.GONE);
				isvote_item1 = false;
				isvote_item2 = false;
				isvote_item3 = false;
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_add);
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
			}
			
			break;
		// Row 1 text is kept and rows 2 and 3 are cleared, so a later vote starts from the first
		// option.
		case 1:// 非投票
			vote_view_layout.setVisibility(View.GONE);
			is_check_layout.setVisibility(View.GONE);
			et_vote2.setText("");
			et_vote3.setText("");
			break;
		case 2:// 投票+1
			// First press on row 1 adds row 2 and the multiple-choice box, and the button turns
			// into a minus.
			if (isvote_item1 == false) {
				isvote_item1 = true;
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_reduce);
				vote_layout2.setVisibility(View.VISIBLE);
				is_check_layout.setVisibility(View.VISIBLE);
			} else {// 投票-1
				// With three rows shown, removing row 1 moves row 2 into row 1 and row 3 into row
				// 2, then hides row 3. For example, options A, B, C become B, C.
				if (isvote_item2 == true && isvote_item3 == false) {
					isvote_item1 = true;
					isvote_item2 = false;
					vote1 = et_vote2.getText().toString();
					vote2 = et_vote3.getText().toString();
					vote3 = "";
					btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
					vote_layout3.setVisibility(View.GONE);
				} else {
					isvote_item1 = false;
					btn_add_vote1.setBackgroundResource(R.drawable.msg_option_add);
					vote_layout2.setVisibility(View.GONE);
					vote_layout3.setVisibility(View.GONE);
					is_check_layout.setVisibility(View.GONE);
					vote1 = et_vote2.getText().toString();
					vote2 = "";
					vote3 = "";
				}
				et_vote1.setText(vote1);
				et_vote2.setText(vote2);
				et_vote3.setText(vote3);
			}
			break;
		case 3:// 投票+2
			// Shows row 3, and both add buttons become minus buttons.
			if (isvote_item2 == false) {
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_reduce);
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_reduce);
				vote_layout3.setVisibility(View.VISIBLE);
				isvote_item2 = true;
				isvote_item3 = false;
			} else {// 投票-2
					btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
					isvote_item2 = false;
					vote1 = et_vote1.getText().toString();
					vote3 = "";

					if (isvote_item3 == true) {
						vote2 = "";
						btn_add_vote1.setBackgroundResource(R.drawable.msg_option_add);
						isvote_item1 = false;
						vote_layout2.setVisibility(View.GONE);
						vote_layout3.setVisibility(View.GONE);
						isvote_item3 = false;
					} else {
						vote_layout3.setVisibility(View.GONE);
						vote2 = et_vote3.getText().toString();
					}
					et_vote1.setText(vote1);
					et_vote2.setText(vote2);
					et_vote3.setText(vote3);
				}
			break;
		case 4:// 投票+3
			// Removing row 3 keeps rows 1 and 2, clears row 3 and hides it; options A, B, C become
			// A, B. Nothing happens if isvote_item3 is already set.
			if (isvote_item3 == false) {
				vote1 = et_vote1.getText().toString();
				vote2 = et_vote2.getText().toString();
				vote3 = "";
				et_vote1.setText(vote1);
				et_vote2.setText(vote2);
				et_vote3.setText(vote3);
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
				vote_layout3.setVisibility(View.GONE);
				isvote_item3 = true;
				isvote_item2 = false;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Called from outside with the chosen image. The path becomes the attachment sent by sendMsg,
	 * and the delete icon is shown only for a non-null path.
	 */
	public void onPhotoTaken(Bitmap bitmap, String path) {
		savePath = path;
		Log.i(TAG, "savePath = " + savePath);
		if(path != null){
			send_image_del.setVisibility(View.VISIBLE);
		}

		_taken = true;
		send_image.setImageBitmap(bitmap);
	}

	/**
	 * Checks the content and, in vote mode, the options. It then joins the selected card numbers
	 * and sends asynchronously, or shows a centred toast when no member is selected.
	 */
	private void sendMsg() {
		// 发送信息
		if (voteItem != null) {// 投票信息列表
			voteItem.clear();
		}

		if (msgType.equals("msg")) {
			MobclickAgent.onEvent(getActivity(), "extend-sendMsg-send", "普通信息");
		} else if (msgType.equals("vote")) {
			MobclickAgent.onEvent(getActivity(), "extend-sendMsg-send", "投票");
		} else {
			MobclickAgent.onEvent(getActivity(),
					"extend-sendMsg-send", "活动");
		}

		final Shop shop = SharePreferenceHelper.GetShop(getActivity()
				.getApplicationContext());
		String title = getResources().getString(R.string.send_message);
		// With no stored shop, the title is just the "send message" string.
		if (shop != null) {
			title = shop.getName() + title;
		}

		final String content = txtContent.getText().toString();

		// Blank or whitespace-only content stops the send in every mode.
		if (content.trim().length() == 0) {
			ToastHelper.showMsg(getActivity(), getResources().getString(R.string.input_sms), false);
			return;
		} else if ("vote".equals(msgType)) {// 投票

			String voteitem1 = et_vote1.getText().toString();
			String voteitem2 = et_vote2.getText().toString();
			String voteitem3 = et_vote3.getText().toString();

			if (voteitem1.trim().length() > 0) {
				voteItem.add(voteitem1);
			}
			if (voteitem2.trim().length() > 0) {
				voteItem.add(voteitem2);
			}
			if (voteitem3.trim().length() > 0) {
				voteItem.add(voteitem3);
			}

			// Only non-blank options were added, so fewer than two usable options stops the send;
			// options "Yes", "", "No" give two and pass.
			if (voteItem.size() < 2) {
				ToastHelper.showMsg(getActivity(), getResources().getString(R.string.input_twevote_message), false);
				return;// 最少两个投票项
			} else {
				// 检查投票信息是否为空
				for (String s : voteItem) {
					if(s.trim().length() == 0){
						ToastHelper.showMsg(getActivity(), getResources().getString(R.string.vote_message_isnull), false);
						return;
					}
				}
			}
		}
		// The choice type is always computed and sent, even outside vote mode.
		if(cb_multiple_choice.isChecked()){
			optionType ="checkbox";
		}else {
			optionType =  "radio";
		}

		int size = getSelectedMemberCount();
		if (size > 0) {

			// Reads the same seven buckets as removeHardMember, key -1 for index 0 and keys 1 to 6
			// after that, appending each card number and a comma.
			for(int i = 0;i< 7;i++){
				ArrayList<SyncMember> cardnumList ;
				if(i == 0){
					cardnumList = SelectMemberActivity.staticMap.get(-1);
				}else{
					cardnumList = SelectMemberActivity.staticMap.get(i);
				}
				if(cardnumList.size() > 0){
					for (SyncMember cardnum : cardnumList) {
						cardbuffer.append(cardnum.getCardnum()).append(",");
					}
				}
			}

			cardnums = "";
			// The trailing comma is dropped: cards 101 and 102 give "101,102," and then "101,102".
			// With no card numbers, cardnums stays empty.
			if (cardbuffer.length() > 0) {
				cardbuffer.deleteCharAt(cardbuffer.length() - 1);
				cardnums = cardbuffer.toString();
				cardbuffer.delete(0, cardbuffer.length());
			}
			Log.e(TAG, "cardnums = " + cardnums);
			
			
			// The service is created on first send and reused after that.
			if (messageService == null) {
				messageService = new MessageService(getActivity()
						.getApplicationContext());
			}
			showLoading(getResources().getString(R.string.bein_send));
			
			// Passes an empty string where no further value is given, and the option list, which
			// is empty unless in vote mode.
			messageService.sendMessage3(title, content, CheckBilling, cardnums, savePath, "", voteItem,optionType, msgType, 
					new GetOneRecordListener<SendSMSResp>() {
				public void onFinish(SendSMSResp data) {
					// The reply can arrive after the fragment has left its activity; returning
					// early then avoids calls that need a context, and the loading view is not
					// hidden.
					if (!isAdded() || getActivity() == null) {
						return;
					}
					hideLoading();
					// Only plain-message content is saved as the draft that prepareData and
					// setTxtContent restore.
					if ("msg".equals(msgType)) {
						SharePreferenceHelper.updateMessageDraft(
								content, getActivity()
										.getApplicationContext());
					}

					// A non-null reply is handed to SMSHelper for further sending; a null reply is
					// treated as success and only a toast is shown.
					if (data != null) {
						PromotionThePlatformActivity.imageDialogHelper.setSelectPhoto(true);
						SMSHelper sms = new SMSHelper(getActivity());
						sms.SendMsg(data);
					} else {
						ToastHelper.showMsg(
								getActivity(),
								getResources().getString(R.string.send_successful),
								false);
					}
					
					// msgType is still "vote" here, so setVoteView(0) takes its reset branch and
					// empties the three option fields.
					txtContent.setText("");
					if(msgType.equals("vote")){
						setVoteView(0);
					}
				}

				public void onFailed(String Message) {
					hideLoading();
					ToastHelper.showMsg(getActivity(), Message,
							false);
				}
			});
		} else {
			Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.choose_send_discount_coupon), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A template result replaces the current text outright; an empty result or a missing data
		// intent leaves it unchanged.
		if (requestCode == INTENT_ACTION_TO_SMS_MODEL) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					String template = bundle.getString("template");
					txtContent.setText(template);
					Log.e(TAG, "template: " + template);
				}
			}
		}else if (requestCode == INTENT_ACTION_TO_SELECT_MEMBER) {
			if (resultCode == Activity.RESULT_OK) {
				// The label is refreshed only when the static map holds at least one bucket.
				if(SelectMemberActivity.staticMap.size()>0){
					btn_select_contact.setText(getResources().getString(R.string.bein_choose) + 
							getSelectedMemberCount() + getResources().getString(R.string.bein_member));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
