/*
 * Lists branches fetched from BranchService and keeps the list in step with the results returned
 * by NewBranchActivity. prepareView creates branchList and gives that same instance to the
 * adapter, so all later code changes the list in place and calls notifyDataSetChanged rather than
 * replacing it. Tapping a row opens the editor with the branch id, and the add button opens it
 * without one; both use INTENT_BRANCH. A RESULT_OK carrying an id updates that row; one without an
 * id reloads the whole list. A RESULT_CANCELED removes the row with the returned id.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.BranchAdapter;
import com.fennonor.app.entity.BranchResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.BranchService;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店管理
 * 
 */
public class BranchActivity extends BaseActivity implements View.OnClickListener {


	private Button btn_back;
	private Button btn_add;

	private BranchService service;
	private List<BranchResp> branchList;
	private BranchAdapter adapter;
	private TextView txt_no_data;

	private ListView branch_list;

	public static final int INTENT_BRANCH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_activity);

		prepareView();
		prepareData();
	}

	/**
	 * 获取view
	 */
	private void prepareView() {
		// Must exist before the adapter is built, since the adapter is given this list.
		branchList = new ArrayList<BranchResp>();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);

		txt_no_data = (TextView) findViewById(R.id.txt_no_data);
		adapter = new BranchAdapter(this, branchList);
		branch_list = (ListView) findViewById(R.id.branch_list);
		branch_list.setAdapter(adapter);

		branch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BranchResp b = branchList.get(position);
				Intent intent = new Intent(BranchActivity.this,
						NewBranchActivity.class);
				intent.putExtra("id", b.getId());
				startActivityForResult(intent, INTENT_BRANCH);
			}

		});

	}

	private void prepareData() {
		// The loading indicator is hidden in both the success and the failure callback.
		showLoading(getResources().getString(R.string.loading_data));
		getBranchList();
	}

	/**
	 * 获取门店列表
	 */
	private void getBranchList() {
		if (service == null) {
			service = new BranchService(this);
		}

		service.getBranchList(new GetOneRecordCodeListenr<List<BranchResp>>() {
			@Override
			public void onFinish(List<BranchResp> data) {
				hideLoading();
				// Null data keeps the previous rows, and the empty label then follows whatever the
				// list still holds.
				if (data != null) {
					BranchActivity.this.branchList.clear();
					BranchActivity.this.branchList.addAll(data);

					adapter.notifyDataSetChanged();
				}
				if (BranchActivity.this.branchList.size() > 0) {
					txt_no_data.setVisibility(View.GONE);
				} else {
					txt_no_data.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed(String Message, String errorCode) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:
			Intent intent = new Intent(this, NewBranchActivity.class);
			startActivityForResult(intent, INTENT_BRANCH);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int REQUEST_CODE = requestCode;

		// Results without an Intent are ignored, so nothing changes when the editor returns no
		// data.
		if (data != null) {
			switch (REQUEST_CODE) {
			case INTENT_BRANCH:
				// 新增或编辑门店
				if (resultCode == RESULT_OK) {
					String id = data.getStringExtra("id");
					String name = data.getStringExtra("name");
					String addr = data.getStringExtra("addr");
					String tel = data.getStringExtra("tel");
					if (id != null) {
						// Ids are matched ignoring case; when nothing matches, the list is left as
						// it is.
						for (BranchResp branchResp : branchList) {
							if (id.equalsIgnoreCase(branchResp.getId())) {
								branchResp.setName(name);
								branchResp.setAddr(addr);
								branchResp.setTel(tel);
								adapter.notifyDataSetChanged();
								return;
							}
						}
					} else {
						getBranchList();
					}

				} else if (resultCode == RESULT_CANCELED) {
					// 删除门店
					String id = data.getStringExtra("id");
					// The method returns right after the remove, so the loop never goes on over
					// the list it has just changed.
					for (BranchResp b : branchList) {
						if (id.equalsIgnoreCase(b.getId())) {
							branchList.remove(b);
							adapter.notifyDataSetChanged();
							if (branchList.size() > 0) {
								txt_no_data.setVisibility(View.GONE);
							} else {
								txt_no_data.setVisibility(View.VISIBLE);
							}
							return;
						}
					}
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any branch request still pending when the screen goes away.
		if (service != null) {
			service.cancel();
		}
	}
}
