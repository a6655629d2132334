/*
 * Shows a fixed list of industry names and returns the tapped one to the calling activity.
 * onCreate builds the views and adapter around an empty list, then setInduster fills that same
 * list and notifies the adapter, so the adapter and the click handler read one shared list. A tap
 * puts the name and a numeric id into the result and finishes; backClicked reports RESULT_CANCELED
 * instead.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fennonor.app.adapter.MoreShopInfoIndustryAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreShopInfoIndustryActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "MoreShopInfoIndustryActivity";
	private Button btn_back;
	private MoreShopInfoIndustryAdapter adapter;
	private List<String> industrys;
	private ListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_shop_info_indurstry_activity);
		prepareView();
		setInduster();
	}

	private void prepareView() {
		industrys = new ArrayList<String>();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview1);
		// The adapter is given the list object itself, so entries added later in setInduster show
		// up after notifyDataSetChanged without building a new adapter.
		adapter = new MoreShopInfoIndustryAdapter(this, industrys);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position indexes the shared list directly; for example, tapping the third row
				// (position 2) returns that row's name with id 3.
				String industryname = industrys.get(position);
				// industry ids are the 1-based list positions
				int industryid = position + 1;
				Intent intent = new Intent();
				intent.putExtra("industryname", industryname);
				intent.putExtra("industryid", industryid);
				Log.i(TAG, "industryname = " + industryname + " industryid = "
						+ industryid);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Order matters: the ids returned are positions plus one, so the eleven entries map to ids 1
	 * to 11, and inserting or reordering an entry changes the id sent for every entry after it.
	 */
	private void setInduster() {
		industrys.add("餐饮美食");
		industrys.add("美容健身");
		industrys.add("娱乐休闲");
		industrys.add("旅游酒店");
		industrys.add("教育培训");
		industrys.add("数码电脑");
		industrys.add("购物服饰");
		industrys.add("超市卖场");
		industrys.add("生活服务");
		industrys.add("汽车");
		industrys.add("其他");
		adapter.notifyDataSetChanged();
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// The cancelled result carries no extras, so the caller can tell that no industry was
		// chosen.
		setResult(RESULT_CANCELED);
		isBackAllowed = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
