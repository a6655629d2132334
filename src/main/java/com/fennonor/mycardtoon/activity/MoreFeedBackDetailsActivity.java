/*
 * Shows one feedback entry, passed in as the serializable "feedback" extra, and lets the user
 * reply to it, call or message its contact, or open the sender's card. A reply is posted through
 * FeedbackService; on success the entry's local reply text is updated, RESULT_OK is set and the
 * screen closes. Leaving by the back button or backClicked sets RESULT_CANCELED. If the entry
 * already has a reply, the input is locked and the reply button is hidden.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.entity.UserInfo;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.FeedbackService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class MoreFeedBackDetailsActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "MoreFeedBackDetailsActivity";

	private Button btnBack;
	private Button btnCall;
	private Button btnReply;
	private Button btnSms;
	private Button btnDetail;
	private TextView txtName;
	private TextView txtContent;
	private EditText txtReply;
	private FeedbackService feedbackService;
	private FeedbackResp feedbackResp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback_details);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// feedbackResp stays null when there are no extras, and every action below then does
			// nothing.
			feedbackResp = (FeedbackResp) bundle.getSerializable("feedback");
		}

		prepareView();
		prepareData();
	}

	private void prepareView() {
		txtName = (TextView) findViewById(R.id.txt_name);
		txtContent = (TextView) findViewById(R.id.txt_content);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		txtReply = (EditText) findViewById(R.id.txt_reply);
		btnCall = (Button) findViewById(R.id.btn_call);
		btnCall.setOnClickListener(this);
		btnReply = (Button) findViewById(R.id.btn_reply);
		btnReply.setOnClickListener(this);
		btnSms = (Button) findViewById(R.id.btn_sms);
		btnSms.setOnClickListener(this);
		btnDetail = (Button) findViewById(R.id.btn_detail);
		btnDetail.setOnClickListener(this);
	}

	private void prepareData() {
		if (feedbackResp != null) {
			UserInfo userInfo = feedbackResp.getUserinfo();
			if (userInfo != null) {
				// The name line reads login(realname) followed by the creation time, and is
				// skipped entirely when the entry has no user info.
				String creationTime = DateUtils.phpToTimeString(feedbackResp.getCreationtime());
				txtName.setText(userInfo.getLoginname() + "(" + userInfo.getRealname() + ") " + creationTime);
			}
			txtContent.setText(feedbackResp.getContent());
			// An existing reply makes the screen read-only, so each entry is replied to at most
			// once from here.
			if (!StringUtils.isEmpty(feedbackResp.getReplycontent())) {
				txtReply.setText(feedbackResp.getReplycontent());
				txtReply.setBackgroundResource(R.drawable.input_unedit_bg);
				txtReply.setEnabled(false);
				btnReply.setVisibility(View.GONE);
			}
		}

	}

	// 隐私号码模式
	private String maskedPhone(String phone) {
		String isprivaty_Phone;
		PrivacyResp phoneset = SharePreferenceHelper.GetPrivacyResp(getApplicationContext());

		if (phoneset != null) {
			// 判断是否开启密码输入模式和隐私模式
			if (phoneset.getIsopenpsw().equalsIgnoreCase("1") && phoneset.getIsshowphone().equalsIgnoreCase("1")) {
				// 第4到第7位替换成*
				if (phone != null && phone.length() >= 7) {
					// The 4th to 7th characters become asterisks, so "13812345678" turns into
					// "138****5678" and a 7-character "1234567" into "123****"; shorter or null
					// values pass through.
					isprivaty_Phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
				} else {
					isprivaty_Phone = phone;
				}
			} else {
				isprivaty_Phone = phone;
			}
		} else {
			isprivaty_Phone = phone;
		}

		return isprivaty_Phone;
	}

	private void callMember() {
		if (feedbackResp != null) {
			// The real contact number is dialled, since privacy masking only applies to display.
			String mobile = feedbackResp.getContact();
			if (StringUtils.isEmpty(mobile)) {
				ToastHelper.showMsg(this, this.getResources().getString(R.string.nocall), false);
			} else {
				PhoneCallHelper.makePhoneCall(mobile, this);
			}
		}
	}

	private void submitReply() {
		if (feedbackResp != null) {
			final String fid = feedbackResp.getId();
			// Kept final so the success callback can copy it into feedbackResp.
			final String content = txtReply.getText().toString();
			if (StringUtils.isEmpty(content)) {
				ToastHelper.showMsg(this, this.getResources().getString(R.string.fill_feedback), false);
			} else {
				if (feedbackService == null) {
					feedbackService = new FeedbackService(getApplicationContext());
				}
				showLoading(this.getResources().getString(R.string.issubmitted));
				feedbackService.replyFeedback(fid, content, new PostRecordResponseListener() {
					@Override
					public void onFinish(String succString) {
						hideLoading();
						ToastHelper.showMsg(MoreFeedBackDetailsActivity.this, succString, false);
						MobclickAgent.onEvent(getApplicationContext(), "more_feedBack_detail_restore");
						// The local entry is updated so the caller sees the reply text without
						// reloading.
						feedbackResp.setReplycontent(content);
						setResult(Activity.RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						ToastHelper.showMsg(MoreFeedBackDetailsActivity.this, failString, false);
					}
				});

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_call:
				callMember();
				break;
			case R.id.btn_reply:
				submitReply();
				break;
			case R.id.btn_sms:
				sendSms();
				break;
			case R.id.btn_detail:
				intentData();
				break;
			default:
				break;
		}
	}

	// 查看详细资料
	private void intentData() {
		if (feedbackResp != null) {
			Intent intent = new Intent();
			// The sender is identified by cid for both the detail screen and the SMS screen.
			intent.putExtra("cid", feedbackResp.getCid());
			intent.setClass(getApplicationContext(), MemberSoftcardDetailsActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	// 发送短信
	private void sendSms() {
		if (feedbackResp != null) {
			MobclickAgent.onEvent(getApplicationContext(), "more_feedBack_detail_contactMem", "发信息");
			Intent intent = new Intent(this, SendSmsActivity.class);
			intent.putExtra("cid", feedbackResp.getCid());
			startActivity(intent);
		}
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While a reply is being submitted, back cancels the request instead of leaving; otherwise
		// the screen may close with RESULT_CANCELED.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (feedbackService != null) {
				feedbackService.cancel();
			}
		} else {
			isBackAllowed = true;
			setResult(Activity.RESULT_CANCELED);
		}
	}
}
