/*
 * Feedback screen: the user types a message and submits it through CommentService along with the
 * mobile number of the stored admin. It also offers a phone call, an email and a page opened in
 * MorePolicyActivity. While the submit request runs, a loading view is shown; success closes the
 * screen and failure keeps the text. The touch listeners let the multi-line input scroll its own
 * text inside the outer ScrollView.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.helper.EmailHelper;
import com.fennonor.app.helper.PhoneCallHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CommentService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: MoreContactActivity
 * @Description:用户反馈
 */
public class MoreContactActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "MoreContactActivity";
	private Button btnBack, btnSubmit;
	private TextView txtSina, txtMail, txtTel;
	private EditText txtContent;
	private ScrollView scrollView;
	private CommentService commentService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_contact);

		prepareView();
	}

	private void prepareView() {
		scrollView =(ScrollView) findViewById(R.id.scrollview);
		txtContent = (EditText) findViewById(R.id.txt_content);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "PARENT TOUCH");
				// A touch on the outer area lets the ScrollView intercept touches again, undoing
				// the child listener's request.
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		txtContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "CHILD TOUCH");
				// A touch inside the input asks the parent not to intercept, so the drag scrolls
				// the text instead of the page. Returning false keeps normal EditText handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		txtSina = (TextView) findViewById(R.id.txtSina);
		txtSina.setOnClickListener(this);
		txtMail = (TextView) findViewById(R.id.txtMail);
		txtMail.setOnClickListener(this);
		txtTel = (TextView) findViewById(R.id.txtTel);
		txtTel.setOnClickListener(this);
	}

	private void submitData() {
		// With no stored admin, submitData does nothing: no message and no request.
		Admin admin = SharePreferenceHelper
				.GetAdmin(getApplicationContext());
		if (admin != null) {
			String mobileString = admin.getMobile();
			String name = txtContent.getText().toString();
			// Text made only of spaces passes this check only if StringUtils.isEmpty does not
			// trim. The mobile number is not checked at all.
			if (StringUtils.isEmpty(name)) {
				ToastHelper.showMsg(
						MoreContactActivity.this,
						getResources().getString(R.string.input_content), false);
				return;
			}
			
			if (commentService == null) {
				commentService = new CommentService(
						getApplicationContext());
			}
			// The loading view is shown before the request, so backClicked can cancel it while it
			// is pending.
			this.showLoading(getResources().getString(R.string.issubmitted));
			commentService.addComment(
					mobileString,
					name, new PostRecordResponseListener() {
						
						@Override
						public void onFinish(String succString) {
							MoreContactActivity.this.hideLoading();
							MobclickAgent.onEvent(
									getApplicationContext(),
									"more_contactUs_submit");
							ToastHelper.showMsg(
									MoreContactActivity.this,
									succString,
									false);
							// Leaves the screen only on success; on failure the typed text stays
							// for another try.
							onBackPressed();
						}
						
						@Override
						public void onFailed(String failString) {
							MoreContactActivity.this.hideLoading();
							ToastHelper.showMsg(
									MoreContactActivity.this,
									failString, true);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnSubmit:
			submitData();
			break;
		case R.id.txtTel:
			PhoneCallHelper.makePhoneCall("4001234567", this);
			break;
		case R.id.txtMail:
			EmailHelper.sendEmail(this, "contact@mail.example",
					getResources().getString(R.string.idea_feedback), "");
			break;
		case R.id.txtSina:
			intent = new Intent(this, MorePolicyActivity.class);
			// MorePolicyActivity is opened with a "title" and a "website" extra.
			intent.putExtra("title", getResources().getString(R.string.kakatool_microblogging));
			intent.putExtra("website", "http://microblog.example/cardapp");
			startActivity(intent);
			break;
			
		}

	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// Back first cancels a pending submit and hides the loading view; only when nothing is
		// loading is back allowed to close the screen.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
			if (commentService != null) {
				commentService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}

}
