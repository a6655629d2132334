/*
 * Shows one coupon's details, fetched by the biz_coupon_id passed in the intent, and decides from
 * its type, owner shop, end date, status and remaining count whether the send and stop buttons are
 * active. Send opens the send screen for a result, and the counts it returns pile up in sendNums
 * to lower the shown remaining count locally. Stop asks for confirmation, then calls the service
 * through a separate service field and greys out both buttons. On back, unless a load is showing,
 * the activity returns sendNums and the coupon id with RESULT_OK, so the list screen can raise
 * that coupon's use count.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.DiscountCouponInfoResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 优惠券详情
 */
public class DiscountCouponDetailsActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private Button already_send_coupon;//已领取该优惠券按钮
	private TextView txtTitle;//标题
	private TextView txtContent;//内容
	private TextView txtNums;//剩余数量
	private TextView txtAllnums;//总数
	private TextView effective_data;//开始日期
	private TextView enddata;//结束日期
	private TextView txt_expire;//到期后继续使用
	private TextView txt_amount;//满多少可以用
	private TextView txt_type;//优惠券类型
	private TextView txt_Status;

	private Button add_coupons;
	private Button stop_coupons;
	private DiscountCouponService discountCouponService;
	/**
	 * Read in initData from the intent; the detail fetch, the send and already-sent screens, and
	 * the stop request all use it.
	 */
	private String biz_coupon_id;
	private ImageView imageView;
	private DiscountCouponInfoResp discountCouponInfoResp;
	/**
	 * Screen width in pixels; it sizes the image box at first and again when a bitmap loads.
	 */
	private int width;
	private int height;
	private DisplayImageOptions options;

	public static final int INTENT_ACTION_TO_SEND_COUPON = 1;
	/**
	 * Running total of coupons sent across every return from the send screen on this visit;
	 * backClicked reports it to the caller.
	 */
	private int sendNums = 0;

	/**
	 * Separate from discountCouponService: it is created only by setStopCoupons, and it is the one
	 * backClicked cancels.
	 */
	private DiscountCouponService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_details_activity);
		// initData must run first because loadData sends the id it reads; prepareView must run
		// before loadData fills the views.
		this.initData();
		this.prepareView();
		this.loadData();
	}

	/**
	 * Name : initData Description : 初始化数据
	 * 
	 */
	private void initData() {
		// 获取上个页面传递过来的biz_coupon_id
		biz_coupon_id = getIntent().getStringExtra("biz_coupon_id");
	}

	/**
	 * Name : prepareView Description : 准备View
	 * 
	 */
	private void prepareView() {
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		//已领取该优惠券按钮
		already_send_coupon = (Button) findViewById(R.id.already_send_coupon);
		already_send_coupon.setOnClickListener(this);

		// 发送优惠券
		add_coupons = (Button) findViewById(R.id.add_coupons);
		add_coupons.setOnClickListener(this);

		// 停止发送
		stop_coupons = (Button) findViewById(R.id.stop_coupons);
		stop_coupons.setOnClickListener(this);

		// 大图
		imageView = (ImageView) findViewById(R.id.imageView);
		// Holds a placeholder box half as tall as it is wide until ImageLoadingListener resizes it
		// to the bitmap's shape.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(width,
				width * 1 / 2));
		imageView.setOnClickListener(this);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.placeholder)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.placeholder) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 创建配置过得DisplayImageOption对象

		// 短信内容
		txtContent = (TextView) findViewById(R.id.send_sms_content);
		// 标题
		txtTitle = (TextView) findViewById(R.id.title);
		// 剩余数量
		txtNums = (TextView) findViewById(R.id.txtNums);
		// 总量
		txtAllnums = (TextView) findViewById(R.id.nums);
		// 开始日期
		effective_data = (TextView) findViewById(R.id.effective_data);
		// 结束日期
		enddata = (TextView) findViewById(R.id.enddata);
		// 到期后继续使用
		txt_expire = (TextView) findViewById(R.id.txt_expire);
		// 满多少可以用
		txt_amount = (TextView) findViewById(R.id.txt_amount);
		// 状态
		txt_Status = (TextView) findViewById(R.id.txt_Status);
		// 类型
		txt_type = (TextView) findViewById(R.id.txt_type);
	}

	/**
	 * Name : loadData Description : 请求优惠券详情数据
	 * 
	 */
	private void loadData() {
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(
					getApplicationContext());
		}
		showLoading(getResources().getString(R.string.being_load));
		discountCouponService.getDiscountCouponInfo(biz_coupon_id,
				new GetOneRecordListener<DiscountCouponInfoResp>() {
					@Override
					public void onFinish(DiscountCouponInfoResp data) {
						hideLoading();
						if (data != null) {
							discountCouponInfoResp = data;
							txtTitle.setText(data.getTitle());
							txtContent.setText(data.getContents());
							// Remaining count is total minus used: nums "50" and use_nums "12"
							// give 38. Both strings must parse as integers, or valueOf throws.
							int surplusnums = Integer.valueOf(data.getNums())
									- Integer.valueOf(data.getUse_nums());
							int allNums = Integer.valueOf(data.getNums());
							// A total above 100000000 is shown as "无限制" for both counts instead of
							// the numbers.
							if (allNums > 100000000) {
								txtNums.setText("无限制");
								txtAllnums.setText("无限制");
							} else {
								txtNums.setText(surplusnums + "");
								txtAllnums.setText(allNums + "");
							}
							effective_data.setText(data.getStart_date());
							enddata.setText(data.getEnd_date());
							txt_expire.setText(data.getExpire());
							txt_amount.setText(data.getAmount());
							// Alliance coupon ("1"): sending is disabled when no shop is stored or
							// the coupon's bid equals the stored shop's bid; otherwise send is
							// enabled but stop stays greyed.
							if ("1".equals(data.getIsalliance())) {
								txt_type.setText(getResources().getString(
										R.string.alliance_coupon));
								Shop shop = SharePreferenceHelper
										.GetShop(getApplicationContext());
								if (shop == null
										|| data.getBid().equals(shop.getBid())) {
									setSendCouponButtonIsUse(false);
								} else {
									setSendCouponButtonIsUse(true);
									stop_coupons.setClickable(false);
									stop_coupons
											.setBackgroundResource(R.drawable.button_red_gray);
								}
							} else {
								if ("2".equals(data.getIsalliance())) {
									txt_type.setText(getResources().getString(
											R.string.ticket_coupon));
								} else {
									txt_type.setText(getResources().getString(
											R.string.common_coupon));
								}
								// Appending 23:59:59 makes the end date count through the whole
								// last day.
								long currentTime = DateUtils.getCurrentDate();
								long end_data = DateUtils
										.getLongDateString(data.getEnd_date()
												+ " 23:59:59");
								// Sending is enabled only if all three hold: the end date has not
								// passed, cstatus is "1", and some coupons remain. For example,
								// nums 50 with use_nums 50 gives 0 remaining and disables it.
								if (currentTime <= end_data
										&& "1".equals(data.getCstatus())
										&& surplusnums != 0) {
									setSendCouponButtonIsUse(true);
								} else {
									setSendCouponButtonIsUse(false);
								}
							}
							// The image is shown only when the URL passes StringUtils.isImageUrl;
							// otherwise the view is removed from the layout.
							if (StringUtils.isImageUrl(data.getImageurl())) {
								imageView.setVisibility(View.VISIBLE);
								imageLoader.displayImage(data.getImageurl(),
										imageView, options,
										new ImageLoadingListener());
							} else {
								imageView.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						// A failed detail fetch closes the screen with RESULT_CANCELED, so the
						// list applies no count change.
						setResult(RESULT_CANCELED);
						finish();
						ToastHelper.showMsg(getApplicationContext(), Message,
								false);
					}
				});
	}

	/**
	 * Name : setSendCouponButtonIsUse Description : 设置发放优惠券按钮是否被使用
	 * 
	 * @param isUse
	 *            true：可发放 false：不可发放
	 */
	private void setSendCouponButtonIsUse(boolean isUse) {
		// Toggles both buttons together: clickable with colored backgrounds plus the "can issue"
		// status, or unclickable with grey backgrounds plus the "stopped" status.
		if (isUse) {
			stop_coupons.setClickable(true);
			add_coupons.setClickable(true);
			stop_coupons.setBackgroundResource(R.drawable.button_red);
			add_coupons.setBackgroundResource(R.drawable.button_green);
			txt_Status.setText(getResources().getString(
					R.string.coupon_newdetails_canissun));
		} else {
			stop_coupons.setClickable(false);
			add_coupons.setClickable(false);
			stop_coupons.setBackgroundResource(R.drawable.button_red_gray);
			add_coupons.setBackgroundResource(R.drawable.button_green_gray);
			txt_Status.setText(getResources().getString(
					R.string.coupon_newdetails_stopissun));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;

		// 已领优惠券按钮
		case R.id.already_send_coupon:
			Intent data = new Intent(this,AlreadySendCouponActivity.class);
			data.putExtra("biz_coupon_id", biz_coupon_id);
			startActivity(data);
			break;
		case R.id.imageView: {
			Intent intent2 = new Intent(this, ImageViewZoomActivity.class);

			if (discountCouponInfoResp != null
					&& discountCouponInfoResp.getImageurl() != null
					&& discountCouponInfoResp.getImageurl().trim().length() > 0) {
				intent2.putExtra("imageurl",
						discountCouponInfoResp.getImageurl());
				startActivity(intent2);
			}

			break;
		}

		case R.id.add_coupons:
			Intent intent = new Intent(this, SendDiscountCouponActivity.class);
			intent.putExtra("biz_coupon_id", biz_coupon_id);
			// Result code INTENT_ACTION_TO_SEND_COUPON brings back the number just sent, which
			// onActivityResult applies.
			startActivityForResult(intent, INTENT_ACTION_TO_SEND_COUPON);
			break;

		case R.id.stop_coupons:

			setStopCoupons();
			break;
		}
	}

	private void setStopCoupons() {
		if (service == null) {
			service = new DiscountCouponService(getApplicationContext());
		}
		Dialog dialog = new AlertDialog.Builder(this)
				.setMessage("是否停止发送？")
				.setTitle("提示")
				.setPositiveButton(
						getResources().getString(R.string.btn_Ensure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								// Sends the stop request for this coupon; the dialog is dismissed
								// right after the call is made, without waiting for the response.
								service.getUpdateCoupon(biz_coupon_id, "10",
										new PostRecordResponseListener() {
									@Override
											public void onFinish(
													String succString) {
												// On success the screen shows the same disabled
												// state as setSendCouponButtonIsUse(false), without
												// fetching the details again.
												stop_coupons.setClickable(false);
												stop_coupons
														.setBackgroundResource(R.drawable.button_red_gray);
												add_coupons.setClickable(false);
												add_coupons
														.setBackgroundResource(R.drawable.button_green_gray);
												txt_Status.setText(getResources()
														.getString(
																R.string.coupon_newdetails_stopissun));
												ToastHelper
														.showMsg(
																getApplicationContext(),
																succString,
																false);
											}

									@Override
											public void onFailed(
													String failString) {
												// On failure only the stop button is made clickable
												// again; the send button keeps whatever state it
												// had.
												stop_coupons.setClickable(true);
												stop_coupons
														.setBackgroundResource(R.drawable.button_red);
												ToastHelper
														.showMsg(
																getApplicationContext(),
																failString,
																false);
											}
										});
								arg0.dismiss();
							}

						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								stop_coupons.setClickable(true);
								dialog.dismiss();
							}
						}).create();
		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_ACTION_TO_SEND_COUPON
				&& resultCode == RESULT_OK && data != null) {
			// Requires discountCouponInfoResp from a successful detail fetch; the fetch is the
			// only place it is set.
			int allNums = Integer.parseInt(discountCouponInfoResp.getNums());
			int nums = data.getIntExtra("nums", 0);
			// Counts pile up across sends, while used stays as first fetched: nums 100 and used
			// 40, then sends of 10 and 5, give sendNums 15 and 100 − 55 = 45 remaining.
			sendNums += nums;
			if (allNums < 100000000) {
				int usedNums = Integer.parseInt(discountCouponInfoResp
						.getUse_nums());
				// 扣除本页面累计发放的数量
				int surplusnums = allNums - (usedNums + sendNums);
				txtNums.setText(surplusnums + "");
				// Once nothing remains, both buttons are greyed out and the status shows stopped,
				// as if the coupon had been stopped.
				if (surplusnums == 0) {
					stop_coupons.setClickable(false);
					stop_coupons
							.setBackgroundResource(R.drawable.button_red_gray);
					add_coupons.setClickable(false);
					add_coupons
							.setBackgroundResource(R.drawable.button_green_gray);
					txt_Status.setText(getResources().getString(
							R.string.coupon_newdetails_stopissun));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// While loading is showing, back hides it and cancels requests made through the
		// stop-request service, and it does not set isBackAllowed.
		if (isShowingLoading()) {
			this.hideLoading();
			if (service != null) {
				service.cancel();
			}
		} else {
			isBackAllowed = true;
			// Hands back the send total and coupon id, which the list screen adds to that row's
			// use count; the total is 0 if nothing was sent.
			Intent intent = new Intent();
			intent.putExtra("nums", sendNums);
			intent.putExtra("biz_coupon_id", biz_coupon_id);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * NAME：ImageLoadingListener DESC：加载图片成功,改变ImageView的高度，使图片能完全展示出来
	 * 
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				float bmHeight = loadedImage.getHeight();
				float bmWidth = loadedImage.getWidth();
				// Scales the height by the same ratio as the width so the box keeps the bitmap's
				// shape: an 800×400 bitmap on a 1080-pixel-wide screen gets 400 × 1080 / 800 =
				// 540.
				float ivHeight = bmHeight * (width / bmWidth);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(width,
						(int) ivHeight));
				// FIT_XY fills the resized box exactly; the box already has the bitmap's aspect
				// ratio, so nothing is distorted.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(loadedImage);
			}
		}
	}
}
