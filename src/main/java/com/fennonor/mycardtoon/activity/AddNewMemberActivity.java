/*
 * Collects a new member's details, group and SMS template on one form and sends them to the member
 * service as a temporary member. onCreate wires the views, builds the three template texts from
 * the stored shop, registers for local notice broadcasts and draws the badge on the all-members
 * button. Saving checks the mobile number and template, then calls MemberService.addTempMember. On
 * success it clears the form, may send the SMS from the device through SMSHelper, and stores the
 * returned card through MemberBLL. The chosen group lives in selectGroupState, which the popup
 * adapter and the save path both read. Badge counts are static fields of CheckMsgService, so other
 * code can change them too.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.AddCardMemberResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.TempMemberRequest;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.PopWindow;
import com.fennonor.app.helper.SMSHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All clicks go through the single onClick, which dispatches on the view id.
 */
public class AddNewMemberActivity extends BaseActivity implements View.OnClickListener {
	
	private final static String TAG = "AddNewMemberActivity";
	private Button btnBack;
	private Button btnAdd;
	
	private EditText txtMemberName;
	private EditText txtMobile;
	private EditText txtGender;
	private EditText txtBirthday;
	private EditText txtPoints;
	private EditText txtAmount;
	private EditText txtDiscount;
	private EditText txtOldCradNo;
    private EditText edit_sms;
	private TextView template_first;
	private TextView template_two;
	private TextView template_three;
	private CheckBox ckbSend;

	/**
	 * Holds the discount text as it was before the latest edit, so an out-of-range entry can be
	 * put back.
	 */
	private String discount;
    private String txtContent = "";
    private String txtContent2 = "";
    private String txtContent3 = "";
    /**
     * This is the template's own string resource, sent with the request. getTemplate is the only
     * place that sets it. If no shop is stored it stays null, and addMembers then refuses to save.
     */
    private String sMsString;
    private TextView addbooktxt;
    private Button    allMember;

	private Shop shop;

	private MemberService memberService;

	private MemberBLL memberBLL;
	/**
	 * Set just before the SMS is handed to SMSHelper. onResume uses it to detect the return from
	 * sending and then clears it.
	 */
	private boolean isSendPhoneSms = false;

    private TableLayout more_data_layout;
    private ImageView iv_fold_arrows;
    private RelativeLayout relativeLayout_fold_data;
    /**
     * True while the extra-fields table is expanded; it starts collapsed.
     */
    private boolean fold;
    
    private RelativeLayout pop_layout;
    public RelativeLayout layout_masking;
    private LinearLayout layout_above_popwindow;
    private Button btn_select_group;
    private PopWindow popWindow;
    private View popupView;
    /**
     * Maps list positions 0 to 6 to a checked state, and setSelectGroup leaves at most one of them
     * true. The adapter reads it by row position, and addMembers reads it through getSelectGroup.
     */
    private HashMap<Integer, Boolean> selectGroupState;
    private SelectGroupAdapter popadapter;
    private Button button_member_all;
    /**
     * Screen size in pixels, recorded by getWidthHeight and used to size the group popup.
     */
    private int height;
	private int width;
    private RelativeLayout relativeLayout_select_group;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private CheckMsgService checkMsgService;
    private BadgeView memberBadge;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. prepareView creates the views and memberBadge, which preoareData,
		// registerNotice and updateMemberBadge all use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_newmember_activity);		
		prepareView();
		preoareData();
		registerNotice();
		updateMemberBadge();
	}

	private void prepareView() {
		// Must exist before setSelectGroup(-1) below writes into it.
		selectGroupState = new HashMap<Integer, Boolean>();
        relativeLayout_fold_data = (RelativeLayout)findViewById(R.id.relativeLayout_fold_data);
        relativeLayout_fold_data.setOnClickListener(this);
        iv_fold_arrows = (ImageView)findViewById(R.id.iv_fold_arrows);
        more_data_layout = (TableLayout)findViewById(R.id.more_data_layout);
		// -1 is mapped to index 0, so the form starts on the default group, which is sent as tag
		// "-1".
		setSelectGroup(-1);
		layout_masking = (RelativeLayout)findViewById(R.id.layout_masking);
		layout_masking.setVisibility(View.GONE);
		pop_layout = (RelativeLayout)findViewById(R.id.pop_layout);
		btnBack = (Button) findViewById(R.id.add_new_member_btnBack);
		btnBack.setOnClickListener(this);
		btnAdd = (Button) findViewById(R.id.add_new_member_btnSave);
		btnAdd.setOnClickListener(this);
		txtMemberName = (EditText) findViewById(R.id.txt_add_membername);		
		txtMobile = (EditText) findViewById(R.id.txt_add_mobil);		
		txtGender = (EditText) findViewById(R.id.txt_add_member_gender);
        txtGender.setOnClickListener(this);
        txtBirthday = (EditText) findViewById(R.id.txt_add_member_birthday);
        txtBirthday.setOnClickListener(this);
        txtPoints = (EditText) findViewById(R.id.txt_add_points);
        txtAmount = (EditText) findViewById(R.id.txt_add_amount);
        txtDiscount = (EditText) findViewById(R.id.txt_add_discount);

		// Keeps the discount within 0 to 100 while the user types.
		txtDiscount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String data = s.toString().trim();
				if (StringUtils.isNotEmpty(data)) {
					// A lone "." is cleared because Double.parseDouble cannot parse it.
					if (".".equals(data)) {
						txtDiscount.setText("");
					} else if ("00".equals(data)) {
						txtDiscount.setText("0");
						txtDiscount.setSelection(txtDiscount.length());
					} else if (Double.parseDouble(data)<0 || Double.parseDouble(data)>100){
						txtDiscount.setText(discount);
						txtDiscount.setSelection(txtDiscount.length());
						ToastHelper.showMsg(getApplicationContext(), getString(R.string.add_member_discount_standard), false);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before every change, so discount always holds the last text that was
				// accepted.
				discount = s + "";
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
        txtOldCradNo = (EditText) findViewById(R.id.txt_add_oldcardno);
        
		addbooktxt = (TextView) findViewById(R.id.addbook);
        addbooktxt.setOnClickListener(this);
		addbooktxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        template_first = (TextView) findViewById(R.id.template_first);
        template_first.setOnClickListener(this);
        // Matches the getTemplate(1) call in preoareData, which also highlights the first
        // template.
        template_first.setSelected(true);
        template_two = (TextView) findViewById(R.id.template_two);
        template_two.setOnClickListener(this);
        template_three = (TextView) findViewById(R.id.template_three);
        template_three.setOnClickListener(this);
        edit_sms = (EditText) findViewById(R.id.Edit_sms);
        allMember = (Button) findViewById(R.id.allMember);
        allMember.setOnClickListener(this);
        layout_above_popwindow = (LinearLayout) findViewById(R.id.layout_above_popwindow);
        relativeLayout_select_group = (RelativeLayout) findViewById(R.id.relativeLayout_select_group);
        relativeLayout_select_group.setOnClickListener(this);
        btn_select_group = (Button) findViewById(R.id.btn_select_group);
        btn_select_group.setOnClickListener(this);
		ckbSend = (CheckBox) findViewById(R.id.ckbSend);
		// The badge is attached to the all-members button and shows the combined new and exit
		// notice count.
		memberBadge = new BadgeView(this, allMember);
		popupView = LayoutInflater.from(this).inflate(R.layout.member_popwindow_list, null);
		popWindow = new PopWindow(this);
		popWindow.setView(popupView);
		// The popup's size, animation and list are set later in preparePupWindow, once layout has
		// run.
		popWindow.popExample();		
		getWidthHeight();

	}

	/**
	 * Records the display size and defers preparePupWindow until the next global layout. It runs
	 * from prepareView and again when the extra fields are expanded, so the popup is rebuilt
	 * against the new layout.
	 */
	private void getWidthHeight() {
		Display display = getWindowManager().getDefaultDisplay();

		height = display.getHeight();
		width = display.getWidth();
		ViewTreeObserver vto = pop_layout.getViewTreeObserver();
		// 布局完成后再准备popupWindow
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				layout_above_popwindow.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				// Because this runs after layout, relativeLayout_select_group has a measured
				// height when getListViewHeightBasedOnChildren adds it.
				preparePupWindow();

				Log.e(TAG, " Width = " + width);
			}
		});
		
	}
	

	/**
	 * Each full template text is the template string, the web text, the shop name and the
	 * invitation-code text joined together. With no stored shop the texts stay empty and no
	 * template is applied.
	 */
	private void preoareData() {
		shop = SharePreferenceHelper.GetShop(getApplicationContext());
        if(shop != null) {
			txtContent = getString(R.string.addmember_template1_sms) + getString(R.string.addmember_template_sms_web) + shop.getName() + getString(R.string.addmember_template_sms_invitation_code);
			txtContent2 = getString(R.string.addmember_template2_sms) + getString(R.string.addmember_template_sms_web) + shop.getName() + getString(R.string.addmember_template_sms_invitation_code);
			txtContent3 = getString(R.string.addmember_template3_sms) + getString(R.string.addmember_template_sms_web) + shop.getName() + getString(R.string.addmember_template_sms_invitation_code);
			getTemplate(1);
		}
	}

	/**
	 * Listens on the local broadcast manager for three notice actions. B1 and B9 test the
	 * new-member download flag, and B2 tests the exit-member flag. When the flag is set, only the
	 * badge is redrawn from the static counts; otherwise checkMsg asks the server for fresh
	 * counts. The receiver is removed in onDestroy.
	 */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B1");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B2");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B9");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B1")) {
						if (CheckMsgService.isOfflineCardNewMemberDownload)
							updateMemberBadge();
						else
							checkMsg();
					} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B2")) {
						if (CheckMsgService.isOfflineCardExitMemberDownload)
							updateMemberBadge();
						else
							checkMsg();
					} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B9")) {
						if (CheckMsgService.isOfflineCardNewMemberDownload)
							updateMemberBadge();
						else
							checkMsg();
					}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}
	
	// 检查消息检查消息数量及更新消息显示标识
	private void checkMsg() {
		// Local用户不获取检查消息
		if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
			// Created on first use and reused for later checks.
			if (checkMsgService == null)
				checkMsgService = new CheckMsgService(getApplicationContext());
			checkMsgService.checkMsg(new GetOneRecordListener<CheckMsgResp>() {
				@Override
				public void onFinish(CheckMsgResp checkMsgResp) {
					// A null response is ignored, and failures are only logged, so the badge keeps
					// its old counts.
					if (null != checkMsgResp)
						afterCheckMsg(checkMsgResp);
				}

				@Override
				public void onFailed(String Message) {
					Log.e(TAG, Message);
				}
			});
		}
	}

	/**
	 * A nonzero B1 replaces the new-member count and a nonzero B2 replaces the exit count. Zero
	 * values leave the stored counts unchanged, so this method never lowers a count to zero.
	 */
	private void afterCheckMsg(CheckMsgResp checkMsgResp) {
		if (checkMsgResp.getB1() != 0) {
			CheckMsgService.MEMBER_NEW_BADGE_COUNT = checkMsgResp.getB1();
			Log.e(TAG, "New Member Notice Count:" + CheckMsgService.MEMBER_NEW_BADGE_COUNT);
			updateMemberBadge();
		}
		if (checkMsgResp.getB2() != 0) {
			CheckMsgService.MEMBER_EXIT_BADGE_COUNT = checkMsgResp.getB2();
			Log.e(TAG, "Exit Member Notice Count:" + CheckMsgService.MEMBER_EXIT_BADGE_COUNT);
			updateMemberBadge();
		}
	}
	private void updateMemberBadge() {
		// Example: 3 new and 2 exit notices show "5". When both counts are 0 the badge is hidden.
		if (CheckMsgService.MEMBER_NEW_BADGE_COUNT
				+ CheckMsgService.MEMBER_EXIT_BADGE_COUNT == 0) {
			memberBadge.hide();
		} else {
			memberBadge.setText(""
					+ (CheckMsgService.MEMBER_NEW_BADGE_COUNT 
							+ CheckMsgService.MEMBER_EXIT_BADGE_COUNT));
			memberBadge.show();
		}
	}


	private void preparePupWindow() {
		// 准备分组选择的popupWindow

		popWindow.preparePopupWindow(width , height / 2,true);
		// 这里的弹出动画的style 没有用系统默认的模式,而是自定义的style，这个style内容在style里写

		popWindow.getPopupWindow().setAnimationStyle(R.style.popwin_anim_style);
		// The mask is hidden however the popup closes, including outside taps.
		popWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				layout_masking.setVisibility(View.GONE);
			}
		});
		
		@SuppressWarnings("unused")
		TextView view1 = (TextView) popupView.findViewById(R.id.textView1);
		@SuppressWarnings("unused")
		TextView view2 = (TextView) popupView.findViewById(R.id.textView2);
		button_member_all = (Button) popWindow.getView().findViewById(R.id.button_member_all);
		// The header button carries the group-setting label; clicking it only closes the popup.
		button_member_all.setText(getResources().getString(R.string.settings_group));
		button_member_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
			}
		});
		
		
		ListView list_dialog = (ListView) popWindow.getView().findViewById(R.id.member_grouplist);
		List<Map<String, Object>> datas = MemberGroupHelper.memberGroup(this);
		// The helper's first entry is dropped, so list position 0 is the helper's second entry.
		// That list position is what setSelectGroup stores and what becomes the tag. The helper
		// list must hold at least one entry for this removal.
		datas.remove(0);
		
		popadapter = new SelectGroupAdapter(getApplicationContext(), datas);
		list_dialog.setAdapter(popadapter);
		list_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "position = " + position );
				// Marks only the clicked row. The adapter then redraws the checkboxes, and the
				// button takes the row's group name.
				setSelectGroup(position);
				popadapter.notifyDataSetChanged();
				TextView textView = (TextView) view.findViewById(R.id.textView1);
				
				btn_select_group.setText(textView.getText());
				
				popWindow.dismiss();		
				layout_masking.setVisibility(View.GONE);
				
			}
		});
	
		// The height is the rows plus dividers plus the header row, and update() applies it to the
		// popup.
		popWindow.getPopupWindow().setHeight(getListViewHeightBasedOnChildren(list_dialog));
		popWindow.getPopupWindow().update();
	}
	/**
	 * 新增会员
	 */
	private void addMembers() {
		final String strMemberName = txtMemberName.getText().toString();
		String strMobile = txtMobile.getText().toString();
		String strGender = txtGender.getText().toString();
		String strBirthday = txtBirthday.getText().toString();
		String strPoints = txtPoints.getText().toString();
		String strAmount = txtAmount.getText().toString();
		String strDiscount = txtDiscount.getText().toString();
		String strOldCradNo = txtOldCradNo.getText().toString();
		// The tag is the selected index as text, except that index 0 is sent as "-1". Example:
		// position 3 gives "3". If nothing is selected, getSelectGroup returns -1, which also
		// becomes "-1".
		String tag;
		if (getSelectGroup() == 0) {
			tag = "-1";
		} else {
			tag = getSelectGroup() + "";
		}

		// The mobile number is checked first, then the template. Every other field is sent as
		// typed, even if empty.
		if (StringUtils.isEmpty(strMobile)) {
			ToastHelper.showMsg(this, getResources().getString(R.string.nocall), false);
		} else if (sMsString == null || sMsString.trim().length() == 0) {
			ToastHelper.showMsg(getApplicationContext(), getString(R.string.add_member_remind_sms_not_null), false);
		} else {
			strMobile = StringUtils.trimPhone(strMobile);
			TempMemberRequest member = new TempMemberRequest();
			member.setMemberName(strMemberName);
			member.setMobile(strMobile);
			// Gender is "2" only when the text equals the woman label. Anything else, including
			// the hint text, gives "1".
			member.setGender(getResources().getString(R.string.sex_woman).equals(strGender) ? "2" : "1");
			member.setBirthday(strBirthday);
			member.setPoints(strPoints);
			member.setAmount(strAmount);
			member.setDiscount(strDiscount);
			member.setOldCardNo(strOldCradNo);
			member.setCid("");
			member.setTag(tag);
			// The request is only sent when a shop was loaded; otherwise the method returns
			// without a message.
			if (shop != null) {
				String isSend;
				if (ckbSend.isChecked()) {
					isSend = "1";
				} else {
					isSend = "0";
				}
				if (memberService == null) {
					memberService = new MemberService(getApplicationContext());
				}
				// The loading view is hidden in both onFinish and onFailed.
				showLoading(getResources().getString(R.string.processing));
				Log.e(TAG, "strMemberName = " + strMemberName + 
						",strMobile = " + strMobile + 
						",setPoints = " + strPoints + 
						",strAmount = " + strAmount + 
						",strDiscount = " + strDiscount + 
						",strOldCradNo = " + strOldCradNo +
						",tag = " + tag);
				memberService.addTempMember(member, isSend, sMsString, new GetOneRecordListener<AddCardMemberResp>() {
					@Override
					public void onFinish(AddCardMemberResp addCardMemberResp) {
						hideLoading();
						// 数据检查返回
						if (addCardMemberResp!=null) {
							// The form is cleared only when a response arrives. A null response
							// leaves the form filled and shows no message.
							clearEditText();
							ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.add_success), false);
							// 需要在本地发送短信
							if (addCardMemberResp.getLocalSMS().equalsIgnoreCase("1")) {
								if (ckbSend.isChecked()) { // 在本地发送
									MobclickAgent.onEvent(getApplicationContext(), "memberMg_member_add_save", "发送信息通知");
									if (addCardMemberResp.getSMSContent() != null) {
										SendSMSResp smsResp = new SendSMSResp();
										List<String> lists = new ArrayList<>();
										lists.add(addCardMemberResp.getCard().getMobile());
										smsResp.setMsg(addCardMemberResp.getSMSContent());
										smsResp.setPhone(lists);
										// Set before SMSHelper runs so that onResume can tell the
										// user is coming back from sending.
										isSendPhoneSms = true;
										new SMSHelper(AddNewMemberActivity.this).SendMsg(smsResp);
									}
								} else
									MobclickAgent.onEvent(getApplicationContext(), "getApplicationContext", "不发送信息通知");
							}

							if (memberBLL == null)
								memberBLL = new MemberBLL(getApplicationContext());
							// The returned card is saved locally whether or not an SMS was sent.
							memberBLL.SaveMemberWithCardMember2Resp(addCardMemberResp.getCard());
						}
					}

					// 调用WCF异常返回
					@Override
					public void onFailed(String Message) {
						hideLoading();
						Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	/**
	 * 清除录入数据
	 */
	private void clearEditText() {
		// Gender goes back to its hint text and the group to index 0. The SMS template and the
		// send checkbox are left as they were.
		txtMemberName.setText("");
		txtMobile.setText("");
        txtGender.setText(getResources().getString(R.string.add_new_member_gender_hint));
        txtBirthday.setText("");
        txtPoints.setText("");
        txtDiscount.setText("");
        txtOldCradNo.setText("");
        txtAmount.setText("");
        setSelectGroup(-1);
        btn_select_group.setText(getResources().getString(R.string.settings_group));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_new_member_btnBack:
			finish();
			break;
		case R.id.allMember:
			Intent intent = new Intent(this, MemberAllMemberActivity.class);
			// Request code 2 makes onActivityResult redraw the badge on return.
			startActivityForResult(intent, 2);//requestCode 2 
			break;
		case R.id.relativeLayout_fold_data:
            // Toggles the extra fields. Expanding reruns getWidthHeight so the popup is prepared
            // again after the layout changes.
            if(fold) {
                more_data_layout.setVisibility(View.GONE);
                iv_fold_arrows.setBackgroundResource(R.drawable.member_group_head_down);
                fold = false;
            }
            else {
                more_data_layout.setVisibility(View.VISIBLE);
                iv_fold_arrows.setBackgroundResource(R.drawable.member_group_head_up);
                getWidthHeight();
                fold = true;
            }
			break;
		case R.id.txt_add_member_gender:
			setGender();
			break;
		case R.id.txt_add_member_birthday:
			setBirthday();
			break;
		case R.id.relativeLayout_select_group:
		case R.id.btn_select_group:
			// The popup and the masking layer are always shown or hidden together.
			if (popWindow.getPopupWindow().isShowing()) {
				 popWindow.dismiss();
				 layout_masking.setVisibility(View.GONE);
			 } else {
				 popWindow.popupWindwShowing(pop_layout);
				 layout_masking.setVisibility(View.VISIBLE);
			 }
			break;
		case R.id.add_new_member_btnSave:
			addMembers();
			break;
        case R.id.addbook:
        	Intent importIntent = new Intent(this, ImportNewMemberActivity.class);
			// Request code 1 gets no handling in onActivityResult beyond the base class.
			startActivityForResult(importIntent, 1);
            break;
        case R.id.template_three:
            getTemplate(3);
            break;
        case R.id.template_two:
            getTemplate(2);
            break;
        case R.id.template_first:
            getTemplate(1);
            break;
		}
	}

    private void getTemplate(int index) {
        // Highlights the chosen template and shows its full text in edit_sms. sMsString receives
        // only the template's own string, not the web and shop parts, and edits made in edit_sms
        // do not change it. Any index other than 1, 2 or 3 changes nothing.
        switch (index){
            case 1:
                template_first.setSelected(true);
                template_two.setSelected(false);
                template_three.setSelected(false);
                template_first.setBackgroundColor(getResources().getColor(R.color.btn_text_blue));
                template_two.setBackgroundColor(getResources().getColor(R.color.lightslategray));
                template_three.setBackgroundColor(getResources().getColor(R.color.lightslategray));
                edit_sms.setText(txtContent);
                sMsString = getString(R.string.addmember_template1_sms);
                break;
            case 2:
                template_first.setSelected(false);
                template_two.setSelected(true);
                template_three.setSelected(false);
                template_first.setBackgroundColor(getResources().getColor(R.color.lightslategray));
                template_two.setBackgroundColor(getResources().getColor(R.color.btn_text_blue));
                template_three.setBackgroundColor(getResources().getColor(R.color.lightslategray));
                edit_sms.setText(txtContent2);
                sMsString = getString(R.string.addmember_template2_sms);
                break;
            case 3:
                template_first.setSelected(false);
                template_two.setSelected(false);
                template_three.setSelected(true);
                template_first.setBackgroundColor(getResources().getColor(R.color.lightslategray));
                template_two.setBackgroundColor(getResources().getColor(R.color.lightslategray));
                template_three.setBackgroundColor(getResources().getColor(R.color.btn_text_blue));
                edit_sms.setText(txtContent3);
                sMsString = getString(R.string.addmember_template3_sms);
                break;
        }

    }
	
	/**
	 * Measures each row unconstrained, sums the heights and adds one divider between each pair of
	 * rows. Example: 6 rows of 50 px with a 1 px divider give 300 + 5 = 305, and the header height
	 * is then added. It also writes that value into the list's layout params. A null adapter
	 * returns 0, and an empty list returns just the header height.
	 */
	private int getListViewHeightBasedOnChildren(ListView listView) {
		int result = 0;
		// 获取ListView对应的Adapter
		 ListAdapter listAdapter  = listView.getAdapter();		
		    if (listAdapter == null) {  
		        return result;  
		    }  
		
		    int totalHeight = 0;  
		    for (int i = 0; i < listAdapter.getCount(); i++) {  
		        // listAdapter.getCount()返回数据项的数目  
		        View listItem = listAdapter.getView(i, null, listView);
		        // 计算子项View 的宽高  
		        listItem.measure(0, 0);  
		        // 统计所有子项的总高度  
		        totalHeight += listItem.getMeasuredHeight();  
		    }  
		
		    ViewGroup.LayoutParams params = listView.getLayoutParams();  
		    // listView.getDividerHeight()获取子项间分隔符占用的高度  
		    // params.height最后得到整个ListView完整显示需要的高度  
		    if(listAdapter.getCount() == 0){
		    	params.height = 0;
		    }
		    else {
		    	params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		    }
		    
		    Log.i(TAG, "params.height = " + params.height + " relativeLayout_select_group.getHeight() = " + relativeLayout_select_group.getHeight());
		    return params.height + relativeLayout_select_group.getHeight();
	}
	
	/**
	 * 选择生日字段
	 */
	private void setBirthday(){
		// 日期选择，默认设置今天的值
		// 获取当前日期
		final Calendar calendar = Calendar.getInstance();
		// The dialog opens on today's date, and the captured calendar is updated when the user
		// confirms.
		int currentYear = calendar.get(Calendar.YEAR); // 年
		int currentMonth = calendar.get(Calendar.MONTH); // 月
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH); // 天
		DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				// Both DatePicker and Calendar count months from 0, so the value is stored
				// unchanged.
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate(calendar);
			}
		}, currentYear, currentMonth, currentDay);
		datePicker.setCanceledOnTouchOutside(true);
		datePicker.show();
	}
	
	/**
	 * 更新值
	 */
	private void updateDate(Calendar cal) {
        // Example output: 7 March 1990 becomes "1990-03-07".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        txtBirthday.setText(df.format(cal.getTime()));
	}
	
	/**
	 * 添加会员中性别选择框
	 */
	private void setGender() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Index 0 (man) is always preselected, whatever the field currently shows.
		builder.setSingleChoiceItems(new String[]{getResources().getString(R.string.sex_man), getResources().getString(R.string.sex_woman)},0,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					txtGender.setText(getResources().getString(R.string.sex_man));
					break;
				case 1:
					txtGender.setText(getResources().getString(R.string.sex_woman));
					break;
				}
				// A choice closes the dialog right away, so there is no confirm button.
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialog.show();
	}
	
	/**
	 * 设置本次点击的选项
	 * @param key	内容对应在SelectGroupAdapter的GetView中的位置
	 */
	private void setSelectGroup(Integer key){
		// -1 means "no choice yet" and falls back to index 0.
		if (key == -1)
			key = 0;
		// Only positions 0 to 6 are tracked. A key outside that range leaves all seven false, and
		// getSelectGroup then returns -1.
		for (int i = 0; i < 7; i++) {
			if (key != i)
				selectGroupState.put(i, false);
			else
				selectGroupState.put(i, true);
		}
	}
	
	/**
	 * 获取当前点击的选项
	 * @return
	 */
	private int getSelectGroup(){
		// Returns the first true position, or -1 when all are false.
		for (int i=0; i<7; i++) {
			if (selectGroupState.get(i))
				return  i;
		}
		return -1;
	}

	/**
	 * Draws each group row with its name, image and a checkbox whose state comes from
	 * selectGroupState at that row's position. Row views are reused through ViewHolder.
	 */
	private class SelectGroupAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> data;

		public SelectGroupAdapter(Context context,
				List<Map<String, Object>> data) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.data = data;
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.member_spiner, parent, false);
				holder.tv_group_name = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.iv_group_img = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.cb_group_sel = (CheckBox) convertView
						.findViewById(R.id.cb_group_sel);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Each map must carry "memberGroup" and an Integer drawable id under "memberImage". A
			// null or empty map leaves the reused row's old content in place.
			if ((null != map) && (map.size() > 0)) {
				holder.tv_group_name.setText(map.get("memberGroup").toString());
				holder.iv_group_img.setBackgroundResource((Integer) map
						.get("memberImage"));
				holder.cb_group_sel.setChecked(selectGroupState.get(position));
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_group_name;
			ImageView iv_group_img;
			CheckBox cb_group_sel;
		}

	}
	
	@Override
	void backClicked() {
		// Sets the inherited isBackAllowed flag whenever the base class reports a back click.
		isBackAllowed = true;
	}

	@Override
	public void reloadData() {

	}
	
	/**
	 * 获取返回数据更新
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the all-members screen (request 2) needs the badge redrawn, since its counts may
		// have changed there.
		if (requestCode == 2) {
			updateMemberBadge();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 手动发送短信后回到此界面时重置变量
	 */
	@Override
	protected void onResume() {
		// Runs once per local send: the flag is cleared so later resumes leave
		// isBackIntoTheFrontDesk alone.
		if (isSendPhoneSms) {
			isSendPhoneSms = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

    @Override
    public void onDestroy() {
        // The guard covers the case where registerNotice never ran.
        if (mLocalBroadcastManager!=null && mReceiver!=null)
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }	
}
