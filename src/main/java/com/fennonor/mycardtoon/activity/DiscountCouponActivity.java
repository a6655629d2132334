/*
 * Shows the shop's coupon list in a pull-to-refresh list that is fetched 20 rows at a time, using
 * the lastid/lasttime cursor kept in this activity. Pull-down and a finished delete both reset the
 * cursor, so the next fetch replaces the list, while pull-up appends the next page. The edit
 * button toggles the adapter's per-row delete buttons, and a delete button opens a confirmation
 * dialog that calls the service. Tapping a row opens the coupon details screen for a result, and
 * the count it returns is added to that row's use count without refetching.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennonor.app.adapter.DiscountCouponAdapter;
import com.fennonor.app.entity.DiscountCouponListResp;
import com.fennonor.app.wcf.DelBtnOnClickListener;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * NAME：DiscountCouponActivity
 * DESC：优惠券列表
 * 
 */
public class DiscountCouponActivity extends BaseActivity implements
		View.OnClickListener {
	
	private static final String TAG = "DiscountCouponActivity";
	// 返回按钮
	private Button btnBack;
	// 编辑
	private Button btnEdit;
	// 列表
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private DiscountCouponAdapter adapter;
	
	private List<DiscountCouponListResp> discountCoupons;
	private DiscountCouponService discountCouponService;
	// 图片设置
	private DisplayImageOptions options;

	/**
	 * Paging cursor passed to the service; "0" for both means the first page, and loadData's
	 * onFinish treats an id of "0" as the signal to clear the list.
	 */
	private String lastid = "0";
	private String lasttime = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_activity);
		this.prepareView();
		this.prepareData();
	}
	
	/**
	 * Name : prepareView Description : 准备View
	 * 
	 */
	private void prepareView() {
		// 返回按钮
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		// 编辑按钮
		btnEdit = (Button) findViewById(R.id.button_edit);
		btnEdit.setOnClickListener(this);
		
		// 图片设置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.placeholder)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.placeholder) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 创建配置过得DisplayImageOption对象
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.book_current_list);
		// The adapter and row-click listener are set on the inner ListView, not on the
		// pull-to-refresh wrapper.
		listView = mPullRefreshListView.getRefreshableView();
		
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting the cursor makes the coming onFinish clear the list, so
						// pull-down reloads from the top instead of appending duplicates.
						lastid = "0";
						lasttime = "0";
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The cursor is kept, so this asks for the page after the last row already
						// loaded.
						loadData();
					}
				});
		
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20.f);
		// Shown in place of the list whenever the adapter has no rows, such as after an empty
		// first page.
		mPullRefreshListView.setEmptyView(tv);
		
		discountCoupons = new ArrayList<DiscountCouponListResp>();
		adapter = new DiscountCouponAdapter(getApplicationContext(),
				discountCoupons, options, imageLoader);
		// The adapter's delete callback passes an index straight into discountCoupons, unlike row
		// clicks, which are shifted by one.
		adapter.delBtnClick(new DelBtnOnClickListener() {
			@Override
			public void delFinsh(int position) {
				popDelDialog(position);// 删除操作
			}
		});
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "position = " + position);
				Intent intent = new Intent(DiscountCouponActivity.this,
						DiscountCouponDetailsActivity.class);
				// The code treats list position 0 as a row ahead of the data, so row 1 maps to
				// discountCoupons index 0.
				intent.putExtra("biz_coupon_id", discountCoupons.get(
						position - 1).getBiz_coupon_id());
				Log.i(TAG, "biz_coupon_id = " + discountCoupons.get(
						position - 1).getBiz_coupon_id());
				// Request code 1 is the one onActivityResult checks before applying the returned
				// send count.
				startActivityForResult(intent, 1);
			}
		});
		
	}
	
	/**
	 * Name : prepareData Description : 准备数据
	 * 
	 */
	private void prepareData() {
		showLoading(getResources().getString(R.string.being_load));
		this.loadData();
	}
	
	/**
	 * Name : loadData Description : 加载数据
	 * 
	 */
	private void loadData() {
		
		// Created on first use and shared by list fetches and deletes; backClicked cancels its
		// requests.
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(
					getApplicationContext());
		}
		discountCouponService.getDiscountCouponList(lasttime, lastid, "20",
				new GetListListener<DiscountCouponListResp>() {
					@Override
					public void onFinish(List<DiscountCouponListResp> data,
							String lastTime, String lastID) {
						hideLoading();
						// Only a first-page load (cursor still "0") replaces the list, an empty
						// one too (its last coupon deleted); a later page appends. The cursor
						// advances only when rows arrive, so an empty page leaves it unchanged
						// and a repeat pull-up asks for the same page again.
						if (lastid.equalsIgnoreCase("0")) {
							discountCoupons.clear();
						}
						if (data != null) {
							if (data.size() > 0) {
								lastid = lastID;
								lasttime = lastTime;
								discountCoupons.addAll(data);
							}
						}
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						Toast.makeText(DiscountCouponActivity.this, Message,
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	

	/**
	 * Looks up the coupon before the dialog opens so the title can show its name and the confirm
	 * button can send its id.
	 */
	private void popDelDialog(int position) {
		final DiscountCouponListResp resp = discountCoupons.get(position);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.isdelete)
								+ resp.getTitle() + "？")
				.setPositiveButton(
						getResources().getString(R.string.vision_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (resp != null) {
									delDiscountCoupon(resp.getBiz_coupon_id());
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.vision_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();

	}

	/**
	 * Name : delDiscountCoupon Description : 删除优惠券
	 * 
	 * @param biz_coupon_id
	 */
	private void delDiscountCoupon(String biz_coupon_id) {
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(
					getApplicationContext());
		}
		showLoading(getResources().getString(R.string.bein_delete));
		discountCouponService.removeDiscountCoupon(biz_coupon_id,
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						hideLoading();
						// After a successful delete the cursor is reset and the list is fetched
						// again from the first page, so the removed row disappears even if it was
						// the last one.
						lastid = "0";
						lasttime = "0";
						loadData();
						Toast.makeText(DiscountCouponActivity.this,
								succString, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						Toast.makeText(DiscountCouponActivity.this,
								failString, Toast.LENGTH_SHORT).show();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
		case R.id.button_edit:
			// The mode is read from the button's current label: "complete" hides the delete
			// buttons and relabels to "edit", "edit" shows them and relabels to "complete"; any
			// other label changes nothing.
			if ((getResources().getString(R.string.iscomplete))
					.equals(btnEdit.getText().toString())) {
				adapter.setShowBtnDelFlag(false);
				btnEdit.setText(getResources().getString(R.string.btn_compile));
			} else if ((getResources().getString(R.string.btn_compile))
					.equals(btnEdit.getText().toString())) {
				adapter.setShowBtnDelFlag(true);
				btnEdit.setText(getResources().getString(R.string.iscomplete));
			}
			// Redraws the rows so each one picks up the new delete-button flag.
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The details screen returns the number of coupons sent during that visit under "nums",
		// along with the coupon id.
		if (requestCode == 1
				&& resultCode == RESULT_OK && data != null) {
			String biz_coupon_id = data.getStringExtra("biz_coupon_id");
			int nums = data.getIntExtra("nums", 0);
			if (nums > 0) {
				// 更新优惠券使用数
				for (DiscountCouponListResp listResp : discountCoupons) {
					// Adds the returned count to the matching row's use count, kept as a string:
					// use_nums "5" plus nums 3 becomes "8".
					if (listResp.getBiz_coupon_id().equalsIgnoreCase(
							biz_coupon_id)) {
						listResp.setUse_nums((Integer.parseInt(listResp
								.getUse_nums()) + nums) + "");
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// While the loading indicator is showing, back only hides it and cancels the service's
		// requests; isBackAllowed is set only when nothing is loading.
		if (isShowingLoading()) {
			Log.e("DiscountCouponActivity", "hideLoading");
			this.hideLoading();
			if (discountCouponService != null) {
				discountCouponService.cancel();
			}
		} else {
			isBackAllowed = true;
		}
	}

}
