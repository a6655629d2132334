/*
 * Composes and sends a message to selected members in one of three modes, plain text, vote or
 * event, which are tracked in msgType. The recipients live in the static
 * SelectMemberActivity.staticMap, shared with the member picker. An incoming tcid or cid extra
 * seeds that map with a single member. onClick switches the mode through setVoteView and
 * setTxtContent, which also reshape the layout. preSendSMS validates the input and joins card
 * numbers, then sendMsg hands everything to MessageService and reacts to its listener.
 * onActivityResult brings back a template, a photo or an updated selection, and onDestroy clears
 * the shared selection.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.AnimCommon;
import com.fennonor.app.helper.ImageDialogHelper;
import com.fennonor.app.helper.SMSHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessageService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendSmsActivity extends BaseActivity implements View.OnClickListener  {

	private static final String TAG = "SendSmsActivity";

	/**
	 * Request codes for startActivityForResult; onActivityResult also accepts the literal 2 for
	 * camera and album results.
	 */
	private static final int INTENT_ACTION_TO_SMS_MODEL = 1;
	private static final int INTENT_ACTION_TO_SELECT_MEMBER = 3;

	private Button btnBack;
	private Button btnSend;
	private Button btnSmsModel;
	private Button btnSmsList;
	private EditText txtContent;
	private Button btn_select_contact;
	private CheckBox cb_multiple_choice;// 是否支持多选

	private Shop shop;
	/**
	 * Passed unchanged as the billing argument of sendMessage3.
	 */
	private String CheckBilling = "0";

	private ImageDialogHelper imageDialogHelper;

	private MessageService messageService;
	private MemberBLL memberBLL;
	/**
	 * Built once in initData from external storage, a resource path and a timestamped name;
	 * ImageDialogHelper receives it.
	 */
	private String _path;// 照相生成文件路径

	private String cardnums;
	/**
	 * An empty string means no image is attached; imageDel resets it to that.
	 */
	private String savePath = "";
	private boolean isSelectPhoto = false;

	private ImageView send_image;
	private ImageView send_image_del;
	private Button btn_sms, btn_vote, btn_active;
	private Button btn_add_vote1, btn_add_vote2, btn_add_vote3;
	private LinearLayout vote_view_layout;// 投票父布局
	private RelativeLayout vote_layout1, vote_layout2, vote_layout3, is_check_layout;// 投票布局
	private EditText et_vote1, et_vote2, et_vote3;// 投票内容
	private RelativeLayout images_layout;// 图片布局
	private String optionType = "";
	private ScrollView scrollView;

	/**
	 * Holds one of "msg", "vote" or "event"; setTxtContent and the mode branches compare against
	 * these literals.
	 */
	private String msgType = "msg";
	/**
	 * False only when the screen was opened with a tcid and no cid; it hides the layout for
	 * choosing offline members.
	 */
	private boolean isSupportAll = true;// 是否支持全选(是否支持选择离线用户)
	private LinearLayout radiolayout;

	private SyncMember currentMember;

	private List<String> voteItem;// 存放投票的条目
	String vote1, vote2, vote3;
	int[] index = new int[7];
	private boolean isvote_item1 = false;
	private boolean isvote_item2 = false;
	private boolean isvote_item3 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_sms);

		// The order matters: initData sets isSupportAll and seeds staticMap, which prepareView
		// reads for visibility and the selected count, and prepareData needs txtContent found by
		// prepareView.
		initData();
		prepareView();
		prepareData();
	}

	private void initData() {
		_path = Environment.getExternalStorageDirectory() + getResources().getString(R.string.dcim_path) + getPhotoFileName();
		imageDialogHelper = new ImageDialogHelper(this, _path);
		memberBLL = new MemberBLL(getApplicationContext());

		Intent _intent = this.getIntent();
		// A tcid selects an offline ("hard") member. If the lookup fails, the method returns
		// before the cid check and seeds nothing.
		String tcid = _intent.getStringExtra("tcid");
		if (StringUtils.isNotEmpty(tcid)) {
			isSupportAll = false;
			Log.e(TAG, "tcid = " + tcid);
			// 添加给指定会员发消息功能,添加离线会员所选取的会员
			currentMember = memberBLL.getHardMemberDetail(tcid);
			if (currentMember == null) {
				return;
			}
		}

		// A cid is checked after tcid, so when both extras are present the online member and
		// isSupportAll true win.
		String cid = _intent.getStringExtra("cid");
		if (StringUtils.isNotEmpty(cid)) {
			isSupportAll = true;
			Log.e(TAG, "cid = " + cid);
			// 添加给指定会员发消息功能,添加在线会员所选取的会员
			currentMember = memberBLL.getSoftMemberDetail(cid);
			if (currentMember == null) {
				return;
			}
		}
		// Every run replaces the lists at keys -1 and 1 to 6 with fresh empty ones, discarding any
		// earlier selection. The member's tag then picks the list it is added to.
		if (currentMember != null) {
			int tag = currentMember.getTag();
			// 将单个会员加入已选会员列表
			for (int i = 0; i < 7; i++) {
				ArrayList<SyncMember> dmember = new ArrayList<SyncMember>();
				if (i == 0) {
					SelectMemberActivity.staticMap.put(-1, dmember);// 表示全部会员
				} else {
					SelectMemberActivity.staticMap.put(i, dmember);// 表示会员等级
				}
			}
			SelectMemberActivity.staticMap.get(tag).add(currentMember);
		}
	}

	/**
	 * 使用当前系统时间作为图片名称
	 */
	private String getPhotoFileName() {
		// The quoted IMG is literal text, so the name is IMG_, eight date digits, an underscore,
		// six time digits and .jpg; seconds resolution means two calls in the same second give the
		// same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void prepareView() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		images_layout = (RelativeLayout) findViewById(R.id.send_images_layout);
		vote_view_layout = (LinearLayout) findViewById(R.id.send_vote_layout);
		vote_layout1 = (RelativeLayout) findViewById(R.id.send_sms_layout7);
		vote_layout2 = (RelativeLayout) findViewById(R.id.send_sms_layout8);
		vote_layout3 = (RelativeLayout) findViewById(R.id.send_sms_layout9);

		is_check_layout = (RelativeLayout) findViewById(R.id.send_sms_layout10);

		et_vote1 = (EditText) findViewById(R.id.et_vote1);
		et_vote2 = (EditText) findViewById(R.id.et_vote2);
		et_vote3 = (EditText) findViewById(R.id.et_vote3);

		btn_add_vote1 = (Button) findViewById(R.id.btn_add_vote1);
		btn_add_vote1.setOnClickListener(this);

		btn_add_vote2 = (Button) findViewById(R.id.btn_add_vote2);
		btn_add_vote2.setOnClickListener(this);

		btn_add_vote3 = (Button) findViewById(R.id.btn_add_vote3);
		btn_add_vote3.setOnClickListener(this);

		btn_sms = (Button) findViewById(R.id.btn_sms);
		btn_sms.setOnClickListener(this);
		btn_sms.setSelected(true);

		btn_vote = (Button) findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(this);

		btn_active = (Button) findViewById(R.id.btn_active);
		btn_active.setOnClickListener(this);

		txtContent = (EditText) findViewById(R.id.send_sms_content);

		// The parent listener re-enables interception, while the child listener disables it
		// whenever the text box is touched. This lets the multi-line EditText scroll its own text
		// inside the ScrollView. Both return false so normal touch handling still runs.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "PARENT TOUCH");
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		txtContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "CHILD TOUCH");
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		btnSmsList = (Button) findViewById(R.id.send_sms_btnList);
		btnSmsList.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.send_sms_btnBack);
		btnBack.setText(getResources().getString(R.string.btn_Back));
		btnBack.setOnClickListener(this);

		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);

		btnSmsModel = (Button) findViewById(R.id.send_sms_model);
		btnSmsModel.setOnClickListener(this);

		btn_select_contact = (Button) findViewById(R.id.btn_select_contact);
		btn_select_contact.setOnClickListener(this);
		// The label is the prefix string, the count from SelectMemberActivity, then the suffix
		// string; removeHardMember and onActivityResult rebuild it the same way.
		btn_select_contact.setText(getResources().getString(R.string.bein_choose)+ getSelectedMemberCount()+ getResources().getString(R.string.bein_member));

		send_image_del = (ImageView) findViewById(R.id.send_image_del);
		send_image_del.setOnClickListener(this);

		send_image = (ImageView) findViewById(R.id.send_image);
		send_image.setOnClickListener(this);

		cb_multiple_choice = (CheckBox) findViewById(R.id.cb_multiple_choice);
		radiolayout = (LinearLayout) findViewById(R.id.send_sms_layout11);

		// 是否支持选择离线会员
		if (isSupportAll) {
			radiolayout.setVisibility(View.VISIBLE);
		} else {
			radiolayout.setVisibility(View.GONE);
		}

	}

	private void prepareData() {
		shop = SharePreferenceHelper.GetShop(getApplicationContext());
		voteItem = new ArrayList<String>();

		String preMsg=SharePreferenceHelper.getMessageDraft(getApplicationContext());
		// Plain mode starts with the last draft, which sendMsg saves only after a plain message
		// finishes sending.
		txtContent.setText(preMsg);
	}

	/**
	 * Case 1 restores the saved draft for plain mode. Cases 2 and 3 clear the text and set a
	 * mode-specific hint. Offline members are dropped only when leaving plain mode, so switching
	 * between vote and event skips that work.
	 */
	private void setTxtContent(int index) {
		switch (index) {
		case 1:
			String preMsg=SharePreferenceHelper.getMessageDraft(getApplicationContext());
			txtContent.setText(preMsg);
			msgType = "msg";
			break;
		case 2:
			txtContent.setText("");
			txtContent.setHint(getResources().getString(R.string.input_vote_content));
			if ("msg".equals(msgType)) {
				removeHardMember();
			}
			msgType = "vote";
			break;
		case 3:
			txtContent.setText("");
			txtContent.setHint(getResources().getString(R.string.input_events_content));
			if ("msg".equals(msgType)) {
				removeHardMember();
			}
			msgType = "event";
			break;
		default:
			break;
		}
	}

	// 当切换发送方式时，去除离线用户
	private void removeHardMember() {
		// Each list is copied before iterating so that removing from the original list does not
		// disturb the loop. Members with a tcid above 0 are treated as offline and removed from
		// every key.
		if (SelectMemberActivity.staticMap.size() > 0) {
			for (int i = 0; i < 7; i++) {
				List<SyncMember> dmember = new ArrayList<SyncMember>();
				if (i == 0) {
					dmember.addAll(SelectMemberActivity.staticMap.get(-1));
					for (SyncMember sync : dmember) {
						if (sync.getTcid() > 0) {
							SelectMemberActivity.staticMap.get(-1).remove(sync);
						}
					}
				} else {
					dmember.addAll(SelectMemberActivity.staticMap.get(i));
					for (SyncMember sync : dmember) {
						if (sync.getTcid() > 0) {
							SelectMemberActivity.staticMap.get(i).remove(sync);
						}
					}
				}
			}
		}
		btn_select_contact.setText(getResources().getString(R.string.bein_choose)+ getSelectedMemberCount()+ getResources().getString(R.string.bein_member));
	}

	@Override
	public void onClick(View v) {
		// Plain and event buttons act only when their mode is not already active. The vote button
		// always calls setVoteView(0), which either resets the options or switches mode.
		switch (v.getId()) {
		case R.id.send_image:// 图片按钮点击事件
			imageDialogHelper.popupSectionDialog();// 选择来自照相机还是图库
			break;
		case R.id.send_image_del:// 图片删除按钮
			imageDel();
			break;
		case R.id.btn_sms:// 普通消息发送模式
			if (!("msg".equals(msgType))) {
				btn_sms.setSelected(true);
				btn_vote.setSelected(false);
				btn_active.setSelected(false);
				images_layout.setVisibility(View.VISIBLE);
				vote_view_layout.setVisibility(View.GONE);
				setVoteView(1);
				setTxtContent(1);
			}
			break;
		case R.id.btn_select_contact:
			Intent tintent = new Intent(this, SelectMemberActivity.class);
			// Plain mode opens the picker with isSoftMember false; vote and event modes pass true.
			if ("msg".equals(msgType)) {
				tintent.putExtra("isSoftMember", false);
			} else {
				tintent.putExtra("isSoftMember", true);
			}
			startActivityForResult(tintent, INTENT_ACTION_TO_SELECT_MEMBER);
			break;
		case R.id.btn_send:// 发送按钮点击事件
			preSendSMS();
			break;
		case R.id.send_sms_btnBack:
			onBackPressed();
			break;
		case R.id.send_sms_btnList:
			Intent iintent = new Intent(this, SmsListActivity.class);
			startActivity(iintent);
			break;
		case R.id.btn_vote:// 投票发送模式
			setVoteView(0);
			break;
		case R.id.btn_active:// 活动发送模式
			if (!("event".equals(msgType))) {
				btn_sms.setSelected(false);
				btn_vote.setSelected(false);
				btn_active.setSelected(true);
				images_layout.setVisibility(View.GONE);
				vote_view_layout.setVisibility(View.GONE);
				setVoteView(1);
				setTxtContent(3);
			}
			break;
		case R.id.btn_add_vote1:// 投票新增按钮事件一
			setVoteView(2);
			break;
		case R.id.btn_add_vote2:// 投票新增按钮事件二
			setVoteView(3);
			break;
		case R.id.btn_add_vote3:// 投票新增按钮事件三
			setVoteView(4);
			break;
		case R.id.send_sms_model:// 点击进入短信模板
			Intent sintent = new Intent(this, SmsModelActivity.class);
			startActivityForResult(sintent,INTENT_ACTION_TO_SMS_MODEL);
			AnimCommon.set(R.anim.activity_pushtotop, R.anim.activity_noanim);
			break;
		default:
			break;
		}
	}

	/**
	 * 图片删除按钮事件
	 */
	private void imageDel() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.attention))
				.setMessage(getResources().getString(R.string.image_del))
				.setPositiveButton(
						getResources().getString(R.string.vision_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Restores the add-image placeholder; clearing savePath keeps the
								// old file from being sent.
								send_image.setImageResource(R.drawable.msg_add_iv);
								send_image_del.setVisibility(View.GONE);
								savePath = "";
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.vision_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Case 0 enters vote mode or resets it, case 1 hides the vote views when leaving, and cases 2
	 * to 4 are the three add/remove buttons. Row 1 is always shown inside the vote view.
	 * isvote_item1 tracks whether row 2 is shown, and isvote_item2 whether row 3 is shown.
	 */
	private void setVoteView(int index) {
		switch (index) {
		case 0: // 投票
			// Pressing vote while already in vote mode clears the options and collapses to one row
			// but keeps the question text; otherwise the mode switches and setTxtContent(2) clears
			// the text.
			if ("vote".equals(msgType)) {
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
			} else {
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
			}

			break;
		case 1:// 切换模式时，要重置
			// Only rows 2 and 3 are cleared and the flags stay as they are; case 0 resets them the
			// next time vote mode is entered.
			vote_view_layout.setVisibility(View.GONE);
			is_check_layout.setVisibility(View.GONE);
			et_vote2.setText("");
			et_vote3.setText("");
			break;
		case 2:// 第一个按钮事件
			// The first press shows row 2 and the multiple-choice layout and turns button 1 into a
			// remove button.
			if (!isvote_item1) {
				isvote_item1 = true;
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_reduce);
				vote_layout2.setVisibility(View.VISIBLE);
				is_check_layout.setVisibility(View.VISIBLE);
			} else {
				// With three rows, removing row 1 shifts the rest up: "A","B","C" becomes
				// "B","C","" and row 3 is hidden while row 2 stays.
				if (isvote_item2 && !isvote_item3) {// 按钮2可见
					isvote_item1 = true;
					isvote_item2 = false;
					vote1 = et_vote2.getText().toString();
					vote2 = et_vote3.getText().toString();
					vote3 = "";

					btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
					vote_layout3.setVisibility(View.GONE);
				} else {
					// With two rows, row 1 takes row 2's text, so "A","B" becomes "B" and the
					// multiple-choice layout hides again.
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
		case 3:// 第二个按钮事件
			// Adding shows row 3 and turns both earlier buttons into remove buttons.
			if (!isvote_item2) {
				btn_add_vote1.setBackgroundResource(R.drawable.msg_option_reduce);
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_reduce);
				vote_layout3.setVisibility(View.VISIBLE);
				isvote_item2 = true;
				isvote_item3 = false;
			} else {
				// Removing row 2 pulls row 3 up when isvote_item3 is false: "A","B","C" becomes
				// "A","C","" with row 3 hidden.
				btn_add_vote2.setBackgroundResource(R.drawable.msg_option_add);
				isvote_item2 = false;
				vote1 = et_vote1.getText().toString();
				vote3 = "";
				if (isvote_item3) {// 按钮3可见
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
		case 4: // 第三个按钮事件
			// Clears and hides row 3 and marks isvote_item3. Further presses do nothing until
			// button 2 or case 0 clears the flag.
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
		default:
			break;
		}
	}

	/**
	 * 返回选择会员的总数
	 */
	private int getSelectedMemberCount() {
		return SelectMemberActivity.getStaticCount();
	}

	private void preSendSMS() {
		if ("msg".equals(msgType)) {
			// Each send is logged as the same analytics event, labelled by mode.
			MobclickAgent.onEvent(getApplicationContext(),"extend-sendMsg-send", "普通信息");
		} else if ("vote".equals(msgType)) {
			MobclickAgent.onEvent(getApplicationContext(),"extend-sendMsg-send", "投票");
		} else {
			MobclickAgent.onEvent(getApplicationContext(),"extend-sendMsg-send", "活动");
		}
		String title = getResources().getString(R.string.send_message);
		if (shop != null) {
			// The title is the shop name followed by the send-message string, or just that string
			// when no shop is stored.
			title = shop.getName() + title;
		}
		final String content = txtContent.getText().toString();
		// Whitespace-only content is rejected in every mode before any member or vote checks.
		if (content.trim().length() == 0) {
			ToastHelper.showMsg(getApplicationContext(),getResources().getString(R.string.input_sms), false);
		} else {
			// 如果是投票模式那么就得判断投票内容
			if ("vote".equals(msgType)) {
				// optionType is set only here, so in plain and event modes it keeps its last vote
				// value, or "" if no vote was sent.
				if (cb_multiple_choice.isChecked()) {
					optionType = "checkbox";
				} else {
					optionType = "radio";
				}
				if (voteItem != null) {
					voteItem.clear();
					String voteitem1 = et_vote1.getText().toString();
					String voteitem2 = et_vote2.getText().toString();
					String voteitem3 = et_vote3.getText().toString();
					// Blank options are skipped, so "A", " ", "C" gives two items and passes,
					// while only one non-blank option triggers the two-options toast.
					if (voteitem1.trim().length() > 0) {
						voteItem.add(voteitem1);
					}
					if (voteitem2.trim().length() > 0) {
						voteItem.add(voteitem2);
					}
					if (voteitem3.trim().length() > 0) {
						voteItem.add(voteitem3);
					}

					if (voteItem.size() < 2) {
						ToastHelper.showMsg(getApplicationContext(),getResources().getString(R.string.input_twevote_message),false);
						return;
					}
					for (String voteitem : voteItem) {
						if (voteitem.trim().length() == 0) {
							ToastHelper.showMsg(getApplicationContext(),getResources().getString(R.string.vote_message_isnull), false);
							return;
						}
					}
				}
			}
			if (getSelectedMemberCount() > 0) {
				StringBuffer cardbuffer = new StringBuffer();
				// Index 0 reads key -1 and indexes 1 to 6 read the grade keys, matching how
				// initData seeds the map. Card numbers are joined with commas and the trailing
				// comma is removed: members 1001 and 1002 give "1001,1002".
				for (int i = 0; i < 7; i++) {
					List<SyncMember> dmember = new ArrayList<SyncMember>();
					if (i == 0) {
						dmember.addAll(SelectMemberActivity.staticMap.get(-1));
					} else {
						dmember.addAll(SelectMemberActivity.staticMap.get(i));
					}
					if (dmember.size() > 0) {
						for (SyncMember sync : dmember) {
							cardbuffer.append(sync.getCardnum()).append(",");
						}
					}
				}
				cardnums = "";
				if (cardbuffer.length() > 0) {
					cardbuffer.deleteCharAt(cardbuffer.length() - 1);
					cardnums = cardbuffer.toString();
					cardbuffer.delete(0, cardbuffer.length());
				}
				Log.e(TAG, "cardnum = " + cardnums);
				sendMsg(title, content);
			} else {
				ToastHelper.showMsg(getApplicationContext(),getResources().getString(R.string.choose_send_discount_coupon),false);
			}
		}
	}

	private void sendMsg(String title, final String content) {
		// The service is created lazily on the first send and reused, so backClicked can cancel
		// the request in flight.
		if (messageService == null)
			messageService = new MessageService(getApplicationContext().getApplicationContext());

		showLoading(getResources().getString(R.string.bein_send));
		messageService.sendMessage3(title, content, CheckBilling, cardnums,
				savePath, "", voteItem, optionType, msgType,
				new GetOneRecordListener<SendSMSResp>() {
					@Override
					public void onFinish(SendSMSResp record) {
						hideLoading();
						// The draft is saved after any finished send in plain mode, whether or not
						// a record came back.
						if("msg".equals(msgType)){
							SharePreferenceHelper.updateMessageDraft(content,getApplicationContext());
						}
						// A null record is shown as success. A non-null record goes to SMSHelper,
						// and isSelectPhoto is set so that onResume clears isBackIntoTheFrontDesk
						// when this screen returns.
						if (record == null) {
							ToastHelper.showMsg(SendSmsActivity.this,getResources().getString(R.string.send_sms_succeed), false);
						} else {
							isSelectPhoto = true;
							SMSHelper smsHelper = new SMSHelper(SendSmsActivity.this);
							smsHelper.SendMsg(record);
						}
						// After a vote is sent, msgType is still "vote", so case 0 clears the
						// options and leaves the question text.
						if (msgType.equals("vote")) {
							setVoteView(0);
						}
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(SendSmsActivity.this, Message,false);
					}
				});
	}

	/**
	 * data是返回的Intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_ACTION_TO_SMS_MODEL) {// 短信模板
			if (resultCode == RESULT_OK && null != data) {
				String template = data.getExtras().getString("template");
				txtContent.setText(template);
				Log.e(TAG, "template: " + template);
			}
		} else if (requestCode == 2) {// 照相机，图库
			switch (resultCode) {
			case RESULT_OK:
				Log.i(TAG, "User choose");
				Bitmap bitMap = null;
				// An album pick resolves the media DATA column through the content resolver;
				// otherwise the camera result is read through the helper, which was created with
				// _path.
				if (imageDialogHelper.isAlbum() && data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);

					if (cursor != null) {
						bitMap = imageDialogHelper.onImagePicked(cursor,filePathColumn);
					}
				} else {
					bitMap = imageDialogHelper.sendImage();
				}
				// savePath comes from the helper in both branches, and the delete icon appears
				// only when it is non-null.
				savePath = imageDialogHelper.getSavePath();
				send_image.setImageBitmap(bitMap);
				if (savePath != null) {
					send_image_del.setVisibility(View.VISIBLE);
				}
				break;
			case RESULT_CANCELED:
				Log.i(TAG, "User cancelled");
				break;
			}
		} else if (requestCode == INTENT_ACTION_TO_SELECT_MEMBER) {
			if (resultCode == RESULT_OK) {
				// The label is refreshed only for a RESULT_OK return with a non-empty map.
				if (SelectMemberActivity.staticMap.size() > 0) {
					btn_select_contact.setText(getResources().getString(R.string.bein_choose)+ getSelectedMemberCount()+ getResources().getString(R.string.bein_member));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// The helper's photo flag is consumed here and folded into isSelectPhoto. Either source
		// clears isBackIntoTheFrontDesk once, and then the flag resets.
		if (imageDialogHelper.isSelectPhoto()) {
			isSelectPhoto = true;
			imageDialogHelper.setSelectPhoto(false);
		}
		if (isSelectPhoto) {
			isSelectPhoto = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The selection is static and shared, so clearing it here keeps the next compose screen
		// from inheriting recipients.
		SelectMemberActivity.staticMap.clear();
		super.onDestroy();
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While a send is running, a back press hides the loading view and cancels the request,
		// leaving isBackAllowed unchanged; only when nothing is loading does it set isBackAllowed.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (messageService != null) {
				messageService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}
}
