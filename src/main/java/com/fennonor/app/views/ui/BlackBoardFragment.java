/*
 * Posts the shop's notice through BizBlackBoardService.updateBlackBoard, with the loading dialog
 * shown from submit until either callback runs. The template and history buttons launch their
 * pickers for a result, and whichever returns OK with a "template" string replaces the typed text.
 * The service is created on the first post from the application context.
 */
package com.fennonor.app.views.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.BizBlackBoardService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.BlackBoardListActivity;
import com.fennonor.mycardtoon.activity.BlackBoardModelActivity;
import com.fennonor.mycardtoon.activity.R;

/**
 * 小黑板: the promotion hub's second tab. Posts the shop's notice; the text can come from a
 * template (BlackBoardModelActivity) or an earlier notice (BlackBoardListActivity), both of which
 * return OK + {@code template}.
 */
public class BlackBoardFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request codes for the two pickers; onActivityResult does not check them, because both return
	 * the same extra.
	 */
	private static final int TEMPLATE = 1, HISTORY = 2;
	/**
	 * Public and created only when still null, so an instance set from outside before the first
	 * post is the one used.
	 */
	public BizBlackBoardService bizBlackBoardService;
	private EditText etContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.blackboard_fragment, container, false);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.btn_template).setOnClickListener(this);
		view.findViewById(R.id.btn_history).setOnClickListener(this);
		view.findViewById(R.id.btn_release).setOnClickListener(this);
		etContent = (EditText) view.findViewById(R.id.et_content);
		return view;
	}

	@Override
	public void reloadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		case R.id.btn_template:
			startActivityForResult(new Intent(getActivity(), BlackBoardModelActivity.class), TEMPLATE);
			break;
		case R.id.btn_history:
			startActivityForResult(new Intent(getActivity(), BlackBoardListActivity.class), HISTORY);
			break;
		case R.id.btn_release:
			release();
			break;
		}
	}

	private void release() {
		String content = etContent.getText().toString().trim();
		// Trimmed first, so text made only of spaces is refused with a toast and sends no request.
		if (content.length() == 0) {
			ToastHelper.showMsg(getActivity(), getResources().getString(R.string.input_content), false);
			return;
		}
		if (bizBlackBoardService == null) {
			bizBlackBoardService = new BizBlackBoardService(getActivity().getApplicationContext());
		}
		showLoading(getResources().getString(R.string.issubmitted));
		bizBlackBoardService.updateBlackBoard(content, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				// Both outcomes hide the loading dialog before the toast; the text box keeps its
				// content after a successful post.
				hideLoading();
				ToastHelper.showMsg(getActivity(), succString, false);
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getActivity(), Message, false);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK alone is not enough; without a "template" extra the text stays as it was.
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("template") != null) {
			etContent.setText(data.getStringExtra("template"));
		}
	}
}
