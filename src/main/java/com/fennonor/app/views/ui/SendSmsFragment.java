/*
 * Composes a plain message, a vote or an event, lets the user pick recipient members in a popup,
 * and sends the result through MessageService. The popup pairs a group list (all members plus tag
 * groups 1 to 6) with a sticky-header member list. Both lists read shared state: memberlist,
 * refilled in place by loadMembers; the per-group counts in index; and selectedMap, where key 0
 * holds every selected member and keys 1 to 6 also hold selected members by tag or group. Setup
 * runs as initData, prepareView, prepareData, and then preparePopupWindow once the contact button
 * has been laid out. preparePopupWindow creates the adapters and cb_selectAll that loadMembers'
 * completion uses. sendMsg checks the input, joins the card numbers from key 0 and hands
 * everything to sendMessage3.
 */
package com.fennonor.app.views.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.android.stickylistheaders.StickyListHeadersAdapter;
import com.fennonor.android.stickylistheaders.StickyListHeadersListView;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.AnimCommon;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.SMSHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessageService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.PromotionThePlatformActivity;
import com.fennonor.mycardtoon.activity.R;
import com.fennonor.mycardtoon.activity.SmsListActivity;
import com.fennonor.mycardtoon.activity.SmsModelActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SendSmsFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "SendSmsFragment";

	private Button btnBack, btnSmsList, btnSend, btnSmsModel;

	private EditText txtContent;

	private StickyListHeadersListView lv_member;
	private ListView lv_group;
	private SelectContactAdapter memberAdapter;
	private SelectGroupAdapter groupAdapter;

	private List<SyncMember> memberlist;
	private List<Map<String, Object>> grouplist;
	/**
	 * Keys 0 to 6 are filled with empty lists by initData. Key 0 is the full selection and drives
	 * the count shown to the user; keys 1 to 6 mirror selections per tag or group.
	 */
	private HashMap<Integer, ArrayList<SyncMember>> selectedMap;
	private MemberBLL memberBLL;
	/**
	 * Passed as the first query argument of every member load, as a string; nothing in this class
	 * reassigns it.
	 */
	private int adType = 1;
	/**
	 * -1 while the "all" entry (position 0) is chosen, otherwise equal to the clicked group
	 * position; sent as the group argument of member queries.
	 */
	private int adGroup = -1;
	/**
	 * Guard flag. It is set false around each programmatic setChecked on cb_selectAll, so that
	 * syncing the box does not run the select-all or deselect-all loops.
	 */
	private boolean isCancelAll = true;
	/**
	 * Position currently chosen in lv_group. It is the key into selectedMap for the visible list,
	 * and SelectGroupAdapter uses it to pick the highlighted row.
	 */
	private int whichGroup = 0;
    
	private LinearLayout vote_view_layout;
	private RelativeLayout vote_layout1, vote_layout2, vote_layout3,
			images_layout,is_check_layout;
	/**
	 * Reused between sends; it is emptied right after each join so card numbers never accumulate
	 * across sends.
	 */
	private StringBuffer cardbuffer;
	private String cardnums;
	private String CheckBilling = "0";
	/**
	 * Path of the attached image; the empty string means no image is attached and is what
	 * sendMessage3 receives in that case.
	 */
	private String savePath = "";
	private Button btn_sms, btn_vote, btn_active;
	private Button btn_add_vote1, btn_add_vote2, btn_add_vote3;
	private EditText et_vote1, et_vote2, et_vote3;
	public MessageService messageService;
	private ImageView send_image, send_image_del;
	public boolean _taken;
	/**
	 * One of "msg", "vote" or "event". It decides whether the full or soft member list is loaded,
	 * whether the draft is saved, and whether vote options are collected.
	 */
	private String msgType = "msg";
	private String optionType= "";
	/**
	 * Seven counts: index[0] is the size of the list loaded with a recount, and index[1..6] count
	 * members per tag. The array is shared by reference with SelectGroupAdapter, so groupIndex
	 * only has to notify it.
	 */
	int[] index=new int[7];
	private List<String> voteItem;
	String vote1,vote2,vote3;
	/**
	 * Track which vote option rows are expanded; setVoteView reads and flips them to decide
	 * whether a button press adds or removes a row.
	 */
	private boolean isvote_item1 = false, isvote_item2 = false,
			isvote_item3 = false;
	private CheckBox cb_multiple_choice, cb_selectAll;

	private Button btn_select_contact;
	private TextView textView;
	private PopupWindow popWindow;
	private View popupView;

	private Button btn_back, btn_determine,btn_dialog_title;
	/**
	 * Popup size: height comes from the display in prepareData, and width is read from
	 * btn_select_contact once it has been laid out.
	 */
	private int width, height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater li = LayoutInflater.from(getActivity());
		View view = li.inflate(R.layout.send_sms, container, false);
		// initData must run before prepareView, because prepareView builds the button label from
		// selectedMap.get(0), which would be null before the map is filled.
		initData();
		prepareView(view);
		prepareData();
		return view;
	}
	@Override
	public void reloadData() {
	}
	private void initData() {
		memberBLL = new MemberBLL(getActivity().getApplicationContext());
		memberlist = new ArrayList<SyncMember>();
		selectedMap = new HashMap<Integer, ArrayList<SyncMember>>();
		initData(selectedMap);
	}

	/**
	 * Fills keys 0 to 6 so that selectedMap.get() never returns null for a group position or a tag
	 * from 1 to 6.
	 */
	private void initData(HashMap<Integer, ArrayList<SyncMember>> selectedMap2) {
		for (int i = 0; i < 7; i++) {
			ArrayList<SyncMember> list = new ArrayList<SyncMember>();
			selectedMap2.put(i, list);
		}
	}

	/**
	 * Binds the compose views and routes their clicks to onClick. The popup is inflated here but
	 * only sized and wired later, in preparePopupWindow.
	 */
	private void prepareView(View view) {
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

		textView = (TextView) view.findViewById(R.id.textView);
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
		// Label reads as "chosen" + count + "members", using the size of selectedMap key 0.
		btn_select_contact.setText(getResources().getString(R.string.bein_choose)
				+getSelectSyncMemberCount()+getResources().getString(R.string.bein_member));
		send_image_del = (ImageView) view.findViewById(R.id.send_image_del); // 图片删除
		send_image_del.setOnClickListener(this);
		send_image = (ImageView) view.findViewById(R.id.send_image);
		send_image.setOnClickListener(this);

		cb_multiple_choice = (CheckBox) view.findViewById(R.id.cb_multiple_choice);
		// Inflated now so that preparePopupWindow can look up the popup's children by id later.
		popupView = LayoutInflater.from(getActivity()).inflate(R.layout.select_contact_dialog, null);
		popWindow = new PopupWindow(popupView);
		popWindow.setAnimationStyle(1);
		// Runs on every dismissal, including the back-key path that bypasses onClick, so the count
		// label and the masking layer always end up in step.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				//刷新下数据
				btn_select_contact.setText(getResources().getString(R.string.bein_choose)
						+getSelectSyncMemberCount()+getResources().getString(R.string.bein_member));
				//取消上面的黑色阴影
				((PromotionThePlatformActivity) getActivity()).layout_masking.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Recounts members per tag from the current memberlist. For example, tags [1, 1, 3, -1] give
	 * index = {4, 2, 0, 1, 0, 0, 0}. A tag outside 1 to 6, such as -1, counts only toward
	 * index[0].
	 */
	private void groupIndex()
	{
		int index1 = 0, index2 = 0, index3 = 0,index4= 0,index5= 0,index6 = 0;
		index[0] = memberlist.size();
		for (SyncMember m : memberlist) {
			switch (m.getTag()) {
			case 1:
				index1++;
				break;
			case 2:
				index2++;
				break;
			case 3:
				index3++;
				break;
			case 4:
				index4++;
				break;
			case 5:
				index5++;
				break;
			case 6:
				index6++;
				break;

			default:
				break;
			}
		}
		index[1] = index1;
		index[2] = index2;
		index[3] = index3;
		index[4] = index4;
		index[5] = index5;
		index[6] = index6;
		groupAdapter.notifyDataSetChanged();

	}

	/**
	 * Restores the saved draft and fixes the popup height at two thirds of the display, e.g. 1920
	 * px gives 1280. Width is unknown until layout, so the popup setup waits for a global layout
	 * callback.
	 */
	private void prepareData() {
		((PromotionThePlatformActivity) getActivity()).isShowGuidancePage();
		
		// 清空cardbuffer
		cardbuffer = new StringBuffer();
		voteItem = new ArrayList<String>();
		String preMsg = SharePreferenceHelper
				.getMessageDraft(getActivity().getApplicationContext());
		txtContent.setText(preMsg);
		// 弹窗高度为屏幕高度的2/3，宽度在按钮布局完成后取按钮宽度
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		height = display.getHeight() * 2 / 3;

		ViewTreeObserver vto2 = btn_select_contact.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the adapters are built and the members
				// loaded only once, not on every later layout pass.
				btn_select_contact.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				width = btn_select_contact.getWidth();
				preparePopupWindow(getActivity());
				Log.e("Width", " Width = "+width);
			}
		});

	}

	/**
	 * Sizes the popup, binds its views, builds the group adapter over the shared index array, and
	 * wires member selection. When a shop is stored, it also starts the first member load, which
	 * recounts the groups.
	 */
	private void preparePopupWindow(Context ctx) {
		Log.e(TAG, "width = " + width + " height = " + height);
		// 设置高宽
		popWindow.setWidth(width);
		popWindow.setHeight(height);
		//设置点击外边是否消失
		popWindow.setOutsideTouchable(false);
		//设置它的背景颜色
		popWindow.setBackgroundDrawable(new ColorDrawable(0x00001388)); 
		//设置可获得焦点
		popWindow.setFocusable(true);
		
		btn_back = (Button) popupView.findViewById(R.id.btn_select_contact_back);
		btn_back.setOnClickListener(this);
		btn_determine = (Button) popupView.findViewById(R.id.btn_select_contact_determine);
		btn_determine.setOnClickListener(this);
		btn_dialog_title = (Button) popupView.findViewById(R.id.btn_title);
		cb_selectAll = (CheckBox) popupView.findViewById(R.id.cb_select_all);

		lv_group = (ListView) popupView.findViewById(R.id.lv_group);
		lv_member = (StickyListHeadersListView) popupView.findViewById(R.id.lv_member);
		
		
		grouplist = MemberGroupHelper.memberGroup(getActivity());
		groupAdapter = new SelectGroupAdapter(getActivity().getApplicationContext(), grouplist,index);
		lv_group.setAdapter(groupAdapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("SendSmsFragment", "onItemSelected" + position);
				// A tap on the group already shown does nothing. Otherwise position 0 maps to
				// adGroup -1 (all groups), and any other position is used as the group value.
				if(position != whichGroup)
				{
					whichGroup = position;
					if(position==0)
						adGroup = -1;
					else
						adGroup = position;
					
					// Message mode reloads the full list and other modes the soft list. Neither
					// recounts groups nor prunes the selection, so the group counts keep their
					// first-load values.
					if("msg".equals(msgType))
						loadMembers(true,false,false);
					else
						loadMembers(false,false,false);
					groupAdapter.notifyDataSetChanged();
				}
			}

		});
		// Hides the soft keyboard when the group list is touched. It returns false so the list
		// still receives the touch and its item clicks.
		lv_group.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager im = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getActivity().getCurrentFocus();
				if(im.isActive() && focus != null){
					im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
                return false;
			}
		});

		Shop s = SharePreferenceHelper.GetShop(getActivity().getApplicationContext());
		// Without a stored shop, memberAdapter stays null and no first load happens; that is why
		// later code checks memberAdapter for null.
		if (s != null) {
			memberAdapter = new SelectContactAdapter(getActivity().getApplicationContext(), memberlist);
			lv_member.setAdapter(memberAdapter);
			lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row's checkbox still shows the state from before this tap, so isChecked
					// == false means the user is selecting the member.
					CheckBox cb = (CheckBox) view.findViewById(R.id.cb_contact);
					
					boolean isChecked = cb.isChecked();
					Log.i(TAG, "onItemClick = "+position + "  ischecked = "+isChecked);
					SyncMember  selected_member = (SyncMember)lv_member.getItemAtPosition(position);
					
					// In the "all" view a member goes into key 0 and into its tag's bucket; tag -1
					// goes into key 0 only. In a group view it goes into that group's key and key
					// 0. Example: selecting a tag-2 member under "all" adds it to keys 0 and 2, so
					// it shows checked when group 2 is opened.
					if(whichGroup == 0){
						
						int tag = selected_member.getTag();
						if(tag == -1){
							if(!isChecked && !selectedMap.get(whichGroup).contains(selected_member)){
								selectedMap.get(whichGroup).add(selected_member);
							}else if(selectedMap.get(whichGroup).contains(selected_member)){
								selectedMap.get(whichGroup).remove(selected_member);
							}
						}else{
							if(!isChecked && !selectedMap.get(whichGroup).contains(selected_member)){
								selectedMap.get(whichGroup).add(selected_member);
								selectedMap.get(tag).add(selected_member);
							}else if(selectedMap.get(whichGroup).contains(selected_member)){
								selectedMap.get(whichGroup).remove(selected_member);
								selectedMap.get(tag).remove(selected_member);
							}
						}
					}else{
						if(!isChecked && !selectedMap.get(whichGroup).contains(selected_member)){
							selectedMap.get(whichGroup).add(selected_member);
							selectedMap.get(0).add(selected_member);
						}else if(selectedMap.get(whichGroup).contains(selected_member)){
							selectedMap.get(whichGroup).remove(selected_member);
							selectedMap.get(0).remove(selected_member);
						}
					}
					
					btn_dialog_title.setText(getResources().getString(R.string.bein_choose)
							+getSelectSyncMemberCount()+getResources().getString(R.string.bein_member));
					
					// Syncs select-all to "every visible member selected" without triggering its
					// listener's loops.
					isCancelAll = false;
					cb_selectAll.setChecked((memberlist.size() == selectedMap.get(whichGroup).size()) ? true : false);
					isCancelAll = true;
					
					// Flips the tapped row's box directly instead of rebinding the whole list.
					cb.setChecked(!isChecked);
				}
			});
			loadMembers(true,true,false);
		}

		// Acts only on user taps, because isCancelAll is false during programmatic syncs. It adds
		// each visible member not yet selected, or removes each selected one, and mirrors the
		// change into key 0 or the tag bucket, following the same rules as a row tap.
		cb_selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				
				if (isCancelAll) 
				{
					int tag;
					SyncMember member;
					if(whichGroup == 0)
					{
						for (int i = 0; i < memberlist.size(); i++) {
							member = memberlist.get(i);
							tag = member.getTag();
							if(isChecked)
							{
								if(tag != -1)
								{
									if(!selectedMap.get(whichGroup).contains(member)){
										selectedMap.get(whichGroup).add(member); // 全选
										selectedMap.get(tag).add(member);
									}
								}else{
									if(!selectedMap.get(whichGroup).contains(member)){
										selectedMap.get(whichGroup).add(member); // 全选
									}
								}
							}else
							{
								if(tag != -1)
								{
									if(selectedMap.get(whichGroup).contains(member)){
										selectedMap.get(whichGroup).remove(member); // 取消全选
										selectedMap.get(tag).remove(member);
									}
								}else{
									if(selectedMap.get(whichGroup).contains(member)){
										selectedMap.get(whichGroup).remove(member); // 取消全选
									}
								}
							}
						}
					}else
					{
						for (int i = 0; i < memberlist.size(); i++) {
							member = memberlist.get(i);
							if(isChecked)
							{
								if(!selectedMap.get(whichGroup).contains(member)){
									selectedMap.get(whichGroup).add(member); // 全选
									selectedMap.get(0).add(member);
								}
							}else
							{
								if(selectedMap.get(whichGroup).contains(member)){
									selectedMap.get(whichGroup).remove(member); // 取消全选
									selectedMap.get(0).remove(member);
								}
							}
						}
					}
				}
				
				if (memberAdapter != null)
					memberAdapter.notifyDataSetChanged();
				btn_dialog_title.setText(getResources().getString(R.string.bein_choose)
						+getSelectSyncMemberCount()+getResources().getString(R.string.bein_member));
			}

		});
	}

	/**
	 * Uses key 0 because it is the one bucket that receives every selection, whatever group was
	 * visible when the member was picked.
	 */
	private int getSelectSyncMemberCount()
	{
		return selectedMap.get(0).size();
	}

	/**
	 * Case 1 restores the draft, returns to the "all" group and reloads the full list with a
	 * recount. Cases 2 and 3 clear the text and set a hint. Only when leaving message mode do they
	 * reload the soft list with pruning, which drops selected members whose tcid is above zero.
	 * Switching between vote and event keeps the list as it is.
	 */
	private void setTxtContent(int i) {
		switch (i) {
		case 1:// 短信
			String preMsg = SharePreferenceHelper.getMessageDraft(getActivity().getApplicationContext());
			txtContent.setText(preMsg);
			msgType = "msg";
			cb_multiple_choice.setChecked(false);
			adGroup = -1;
			whichGroup = 0;
			loadMembers(true,true,false);
			break;
		case 2:// 投票
			txtContent.setText("");
			txtContent.setHint(getResources().getString(R.string.input_vote_content));
			if("msg".equals(msgType))
			{
				adGroup = -1;
				whichGroup = 0;
				loadMembers(false,true,true);
			}
			msgType = "vote";
			break;
		case 3:// 活动
			txtContent.setText("");
			txtContent.setHint(getResources().getString(R.string.input_events_content));
			if("msg".equals(msgType))
			{
				adGroup = -1;
				whichGroup = 0;
				loadMembers(false,true,true);
			}
			msgType = "event";
			cb_multiple_choice.setChecked(false);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.send_image:// 显示图片选择框
			PromotionThePlatformActivity.imageDialogHelper.popupSectionDialog();
			break;
		case R.id.send_image_del:// 删除图片
			imageDel();
			break;
		case R.id.btn_sms:// 短信
			// Tapping the mode that is already active does nothing, so the current text is not
			// overwritten by the draft.
			if (!"msg".equals(msgType)) {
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
			// Always delegates, because setVoteView(0) either switches into vote mode or, when
			// already in it, clears the option fields.
			setVoteView(0);
			break;

		case R.id.btn_active:// 活动
			if (!"event".equals(msgType)) {
				btn_sms.setSelected(false);
				btn_vote.setSelected(false);
				btn_active.setSelected(true);
				images_layout.setVisibility(View.GONE);
				vote_view_layout.setVisibility(View.GONE);
				setVoteView(1);
				setTxtContent(3);
			}
			break;

		case R.id.btn_add_vote1:// 投票选项1
			setVoteView(2);
			break;

		case R.id.btn_add_vote2:// 投票选项2
			setVoteView(3);
			break;

		case R.id.btn_add_vote3:// 投票选项3
			setVoteView(4);
			break;
		// The list screen and the template screen both use request code 1; onActivityResult treats
		// any OK result that carries data as a template to load.
		case R.id.send_sms_btnList:
			Intent intent = new Intent(getActivity(), SmsListActivity.class);
			getActivity().startActivityFromFragment(this, intent, 1);
			break;
		case R.id.send_sms_btnBack:
			getActivity().onBackPressed();
			break;
		case R.id.btn_send:// 发送短信
			sendMsg();
			break;
		case R.id.send_sms_model:// 选择短信模板
			MobclickAgent.onEvent(getActivity(), "extend-sendMsg-chooseTemp");
			Intent intent2 = new Intent(getActivity(),SmsModelActivity.class);
			getActivity().startActivityFromFragment(this, intent2, 1);
			AnimCommon.set(R.anim.activity_pushtotop, R.anim.activity_noanim);

			break;
		// Refreshes the count and toggles the popup. Before showing it, it syncs select-all to the
		// current group without running the select loops.
		case R.id.btn_select_contact:
			btn_dialog_title.setText(getResources().getString(R.string.bein_choose)
					+getSelectSyncMemberCount()+getResources().getString(R.string.bein_member));
			if (popWindow.isShowing()) {
				//结束掉
				popWindow.dismiss();
				//去掉下面的阴影
				((PromotionThePlatformActivity) getActivity()).layout_masking.setVisibility(View.GONE);
			} else {
				isCancelAll = false;
				cb_selectAll.setChecked((memberlist.size() == selectedMap.get(whichGroup).size()) ? true : false);
				isCancelAll = true;
				//使黑色阴影的背景出来
				popWindow.showAsDropDown(textView);
				((PromotionThePlatformActivity) getActivity()).layout_masking.setVisibility(View.VISIBLE);
			}
			break;
		// Back and confirm behave alike, because every row tap already updates selectedMap;
		// closing needs no commit step.
		case R.id.btn_select_contact_back:
			// 点击之后消失
			if (popWindow.isShowing()) {
				popWindow.dismiss();
				((PromotionThePlatformActivity) getActivity()).layout_masking.setVisibility(View.GONE);
			} else {
				popWindow.showAsDropDown(textView);
				((PromotionThePlatformActivity) getActivity()).layout_masking.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_select_contact_determine:
			// 点击之后消失
			if (popWindow.isShowing()) {
				popWindow.dismiss();
				((PromotionThePlatformActivity) getActivity()).layout_masking.setVisibility(View.GONE);
			} else {
				popWindow.showAsDropDown(textView);
				((PromotionThePlatformActivity) getActivity()).layout_masking.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation. On confirm it restores the placeholder image, empties savePath so no
	 * image is sent, and hides the delete icon.
	 */
	private void imageDel() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.attention))
				.setMessage(
						getResources().getString(R.string.image_del))
				.setPositiveButton(
						getResources().getString(R.string.vision_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								send_image.setImageResource(R.drawable.msg_add_iv);
								savePath = "";
								send_image_del.setVisibility(View.GONE);
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.vision_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Mode 0 enters vote mode or resets it to a single option, mode 1 hides the vote area when
	 * leaving it, and modes 2 to 4 handle the per-row add and remove buttons.
	 */
	private void setVoteView(int i) {
		switch (i) {
		case 0:// 选择投票
			if (!"vote".equals(msgType)) {
				btn_sms.setSelected(false);
				btn_vote.setSelected(true);
				btn_active.setSelected(false);
				images_layout.setVisibility(View.GONE);
				vote_view_layout.setVisibility(View.VISIBLE);
				is_check_layout.setVisibility(View.GONE);
				vote_layout2.setVisibility(View.GONE);
				vote_layout3.setVisibility(View.GONE);
				isvote_item1 = isvote_item2 = isvote_item3 = false;
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_add);
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
				setTxtContent(2);
			} else {
				et_vote1.setText("");
				et_vote2.setText("");
				et_vote3.setText("");
				images_layout.setVisibility(View.GONE);
				vote_view_layout.setVisibility(View.VISIBLE);
				is_check_layout.setVisibility(View.GONE);
				vote_layout2.setVisibility(View.GONE);
				vote_layout3.setVisibility(View.GONE);
				isvote_item1 = isvote_item2 = isvote_item3 = false;
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_add);
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
			}

			break;
		case 1:// 选择短信||活动
			vote_view_layout.setVisibility(View.GONE);
			is_check_layout.setVisibility(View.GONE);
			et_vote2.setText("");
			et_vote3.setText("");
			break;

		case 2:// 选择投票选项1
			// The first press shows row 2 and the multiple-choice row. A later press with rows 2
			// and 3 shown removes option 1 by shifting the texts up: "A", "B", "C" become "B",
			// "C", "". Otherwise it collapses to one row that keeps row 2's text.
			if (!isvote_item1) {
				isvote_item1 = true;
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_reduce);
				vote_layout2.setVisibility(View.VISIBLE);
				is_check_layout.setVisibility(View.VISIBLE);
			} else {
				if (isvote_item2 && !isvote_item3) {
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

		case 3:// 选择投票选项2
			// The first press shows row 3. A later press with row 3 still open hides it and moves
			// row 3's text into row 2: "A", "B", "C" become "A", "C", "". When isvote_item3 is
			// already set, it collapses back to one row and keeps only option 1.
			if (!isvote_item2) {
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_reduce);
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_reduce);
				vote_layout3.setVisibility(View.VISIBLE);;
				isvote_item2 = true;
				isvote_item3 = false;
			} else {
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
				isvote_item2 = false;
				vote1 = et_vote1.getText().toString();
				vote3 = "";
				if (isvote_item3) {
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
		case 4:// 选择投票选项3
			// Removes option 3: "A", "B", "C" become "A", "B", "". Row 3 is hidden and
			// isvote_item3 is set, so later presses on the row 2 button take the collapse path.
			if (!isvote_item3) {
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

		}
	}

	/**
	 * Records where the attached image is stored; the delete icon appears only when that path is
	 * non-null.
	 */
	public void onPhotoTaken(Bitmap bitmap, String savepath) {
		savePath = savepath;
		Log.i(TAG, "savePath = " + savePath);
		if(savepath != null)
			send_image_del.setVisibility(View.VISIBLE);
		_taken = true;
		send_image.setImageBitmap(bitmap);
	}

	private void sendMsg() {

		// voteItem is reused, so it is cleared first to keep options from an earlier send out of
		// this one.
		if (voteItem != null)
			voteItem.clear();// 每次发送前清空集合
		if(msgType.equals("msg"))
		{
			MobclickAgent.onEvent(getActivity(), "extend-sendMsg-send","普通信息");
		}else if(msgType.equals("vote"))
		{
			MobclickAgent.onEvent(getActivity(), "extend-sendMsg-send","投票");
		}else
		{
			MobclickAgent.onEvent(getActivity(), "extend-sendMsg-send","活动");
		}
		
		Shop s = SharePreferenceHelper.GetShop(getActivity().getApplicationContext());
		String title = getResources().getString(R.string.send_message);
		// The title becomes the shop name followed by the "send message" string when a shop is
		// stored; otherwise the plain string is used.
		if (s != null)
			title = String.valueOf(s.getName()) + title;
		
		final String content = txtContent.getText().toString();
		// Whitespace-only content is rejected in every mode before any recipient check.
		if (content.trim().length() == 0) {
			ToastHelper.showMsg(getActivity(), getResources().getString(R.string.input_sms),false);
			return;
		} else if ("vote".equals(msgType)) {
			// Only non-blank options are kept; fewer than two stops the send. For example, "Yes",
			// " ", "No" gives two options and passes.
			String voteitem1 = et_vote1.getText().toString();
			String voteitem2 = et_vote2.getText().toString();
			String voteitem3 = et_vote3.getText().toString();
			if(voteitem1.trim().length()>0)
			{
				voteItem.add(voteitem1);
			}
			if(voteitem2.trim().length()>0)
			{
				voteItem.add(voteitem2);
			}
			if(voteitem3.trim().length()>0)
			{
				voteItem.add(voteitem3);
			}
			if (voteItem.size() < 2) {
				ToastHelper.showMsg(getActivity(), getResources().getString(R.string.input_twevote_message),false);
				return;
			}else
			{
				for(String vote:voteItem)
				{
					if(vote.trim().length()==0)
					{
						ToastHelper.showMsg(getActivity(), getResources().getString(R.string.vote_message_isnull),false);
						return;
					}
				}
			}
		}

		// The option type is computed and sent in every mode, but only vote mode sets the checkbox
		// (the other modes uncheck it).
		if(cb_multiple_choice.isChecked())
			optionType = "checkbox";
		else
			optionType = "radio";
			
		// With no one selected, only a centred toast is shown and nothing is sent.
		int card_count = getSelectSyncMemberCount();
		if (card_count <= 0) {
			Toast toast = Toast.makeText(getActivity(),	getResources().getString(R.string.choose_send_discount_coupon), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			ArrayList<SyncMember> resul_syncmember = selectedMap.get(0);

			// Joins card numbers and trims the trailing comma: 1001 and 1002 give "1001,1002," and
			// then "1001,1002". A count above zero guarantees the buffer is non-empty, so the trim
			// has a character to remove.
			for (SyncMember syncmember : resul_syncmember) {
				cardbuffer.append(syncmember.getCardnum()).append(",");
			}
			cardbuffer.deleteCharAt(cardbuffer.length() - 1);
			cardnums = "";
			cardnums = cardbuffer.toString();
			cardbuffer.delete(0, cardbuffer.length());
			Log.e(TAG, "cardnums = " + cardnums);
			// The service is created on first send and then reused.
			if (messageService == null)
				messageService = new MessageService(getActivity().getApplicationContext());
			showLoading(getResources().getString(R.string.bein_send));
			messageService.sendMessage3(title, content, CheckBilling,
					cardnums, savePath, "", voteItem, optionType,msgType,
					new GetOneRecordListener<SendSMSResp>() {

						@Override
						public void onFinish(SendSMSResp data) {
							hideLoading();
							if("msg".equals(msgType))
								SharePreferenceHelper
									.updateMessageDraft(content,getActivity().getApplicationContext());
							if(data !=null)
							{
								PromotionThePlatformActivity.imageDialogHelper.setSelectPhoto(true);
								new SMSHelper(getActivity()).SendMsg(data);
							}else
							{
								ToastHelper.showMsg(getActivity(),
										getResources().getString(R.string.send_successful),false);
							}
							
							txtContent.setText("");
							if (msgType.equals("vote")) {
								setVoteView(0);
							}
						}

						@Override
						public void onFailed(String Message) {
							hideLoading();
							ToastHelper.showMsg(getActivity(),Message, false);
						}
					});
		}
	}

	/**
	 * Any OK result with data under request code 1 replaces the content with its "template" extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			String template = extras.getString("template");
			txtContent.setText(template);
			Log.e(TAG, "template: " + template);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the same list object as memberlist, so loadMembers' clear and addAll, followed by
	 * notifyDataSetChanged, are enough to refresh it.
	 */
	private class SelectContactAdapter extends BaseAdapter implements StickyListHeadersAdapter{
		
		private Context context;
		private LayoutInflater inflater;
		private List<SyncMember> members;
		
		public SelectContactAdapter(Context ctx, List<SyncMember> datas){
			this.context = ctx;
			inflater= LayoutInflater.from(ctx);
			this.members = datas;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SyncMember member = members.get(position);
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.selectcontact_list_item, parent,false);
				holder.text = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_contact);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			//按tcid区分文字颜色
			if(member!=null)
			{
				if(member.getTcid()>0)
					holder.text.setTextColor(context.getResources().getColor(R.color.form_text));
				else
					holder.text.setTextColor(context.getResources().getColor(R.color.member_list_cell));
				holder.text.setText(member.getClientname());
				
				//从集合里面去判断该member有无，有就用有
				boolean flag = selectedMap.get(whichGroup).contains(member);
				holder.checkBox.setChecked(flag);
			}
			return convertView;
		}
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder = null;
			SyncMember member = members.get(position);
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.member_list_header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			String headerText = member.getPinyin();
			if (StringUtils.isEmpty(headerText))
				headerText = "0";
			holder.text.setText(headerText);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			SyncMember member = members.get(position);
			String headerText = member.getPinyin();
			if (StringUtils.isEmpty(headerText))
				headerText = "0";
			return headerText.charAt(0);
		}

		class HeaderViewHolder {
			TextView text;
		}

		class  ViewHolder {
			TextView text;
			CheckBox checkBox;
		}
	}

	/**
	 * Each row shows "name(count)", where the count comes from the shared index array; the "all"
	 * row hides its image, and the row at whichGroup is highlighted.
	 */
	private class SelectGroupAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<Map<String, Object>> data;
		private int[] groupIndex;

		public SelectGroupAdapter(Context ctx, List<Map<String, Object>> mGrouList, int[] index)
		{
			inflater= LayoutInflater.from(ctx);
			this.data = mGrouList;
			this.groupIndex = index;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Map<String, Object> map = data.get(position);
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.member_spiner2, parent,false);
				holder.tv_group_name = (TextView) convertView.findViewById(R.id.textView1);
				holder.iv_group_img = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			if(position==0)
				holder.iv_group_img.setVisibility(View.GONE);
			else
				holder.iv_group_img.setVisibility(View.VISIBLE);

			if(whichGroup == position)
				convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.bg)); // 选中颜色
			else
				convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
			if (map != null) {
				// Expects the keys "memberGroup" and "memberImage", the latter holding a drawable
				// resource id. groupIndex[position] assumes no more than seven groups.
				holder.tv_group_name.setText(map.get("memberGroup").toString()+"("+groupIndex[position] + ")");
				holder.iv_group_img.setBackgroundResource((Integer)map.get("memberImage"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_group_name;
			ImageView iv_group_img;
		}

	}

	/**
	 * Queries members off the main thread using adType and adGroup as strings (e.g. "1", "-1");
	 * isLoadAllMember picks getList or getSoftList. Its completion refills memberlist in place,
	 * optionally prunes the selection and recounts the groups, then syncs select-all.
	 */
	public void loadMembers(final boolean isLoadAllMember,final boolean isFirstLoad,final boolean isRemoveFromSelectedMap) {
		new AsyncTask<String, Integer, List<SyncMember>>() {
			@Override
			protected List<SyncMember> doInBackground(String... params) {
				if (params == null)
					return null;
				String type = params[0];
				String group = params[1];
				List<SyncMember> members;
				if (isLoadAllMember)
					members = memberBLL.getList(type, group);
				else
					members = memberBLL.getSoftList(type, group);
				return members;
			}

			@Override
			protected void onPostExecute(List<SyncMember> result) {

				memberlist.clear();
				memberlist.addAll(result);
				if(isRemoveFromSelectedMap)
				{
					// Removes every selected member whose tcid is above zero, from key 0 and from
					// its tag bucket. They are collected first and removed afterwards so key 0 is
					// not changed while it is being iterated.
					ArrayList<SyncMember> syncMem = new ArrayList<SyncMember>();
					for(SyncMember syncMember : selectedMap.get(0))
					{
						if(syncMember.getTcid()>0)
						{
							int tag = syncMember.getTag();
							if(tag!=-1)
								selectedMap.get(tag).remove(syncMember);
							syncMem.add(syncMember);
						}
					}
					selectedMap.get(0).removeAll(syncMem);
					btn_select_contact.setText(getResources().getString(R.string.bein_choose)
							+getSelectSyncMemberCount()+getResources().getString(R.string.bein_member));
				}
				if(isFirstLoad)
					groupIndex();
				Log.e("SendSmsFragment", "members count:" + memberlist.size());
				// Syncs select-all with the freshly loaded list without triggering the select
				// loops.
				isCancelAll = false;
				cb_selectAll.setChecked((memberlist.size() == selectedMap.get(whichGroup).size()) ? true : false);
				isCancelAll = true;
				if (memberAdapter != null)
					memberAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}.execute("" + adType, "" + adGroup);
	}

}
