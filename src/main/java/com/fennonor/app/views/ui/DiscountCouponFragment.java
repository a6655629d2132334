/*
 * Creates a shop coupon through DiscountCouponService.addDiscountCoupon and checks a coupon number
 * through checkDiscountCoupon. The start date is prefilled with today in
 * DateUtils.DATE_FORMAT_DAY; the title, count and both dates must be present, with the dates in
 * that format, before anything is sent. A picture picked from the gallery is kept as a file path
 * in imagePath, read from the media store, and sent with the coupon. After a successful add the
 * form is reset and the coupon list screen opens.
 */
package com.fennonor.app.views.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.DiscountCouponActivity;
import com.fennonor.mycardtoon.activity.R;

import java.util.Date;

/**
 * 优惠券: the promotion hub's first tab. Creates a shop coupon (title, dates, count, amount,
 * validity note, text and an optional picture from the gallery), checks a coupon number, and
 * leads to the shop's coupon list (DiscountCouponActivity), which also opens after a coupon is
 * added.
 */
public class DiscountCouponFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Gallery request code; onActivityResult ignores results with any other code.
	 */
	private static final int PICK_IMAGE = 1;
	public DiscountCouponService discountCouponService;
	private EditText etTitle, etStart, etEnd, etNums, etAmount, etExpire, etContents, etCheckSn;
	private ImageView ivImage;
	/**
	 * Stays "" until a picture is picked, and is reset after each added coupon.
	 */
	private String imagePath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.discount_coupon_fragment, container, false);
		// The image view is in this list, so tapping it opens the gallery like the buttons.
		int[] buttons = { R.id.btn_back, R.id.btn_coupon_list, R.id.btn_add, R.id.btn_check, R.id.iv_image };
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(this);
		}
		etTitle = (EditText) view.findViewById(R.id.et_title);
		etStart = (EditText) view.findViewById(R.id.et_start_date);
		etEnd = (EditText) view.findViewById(R.id.et_end_date);
		etNums = (EditText) view.findViewById(R.id.et_nums);
		etAmount = (EditText) view.findViewById(R.id.et_amount);
		etExpire = (EditText) view.findViewById(R.id.et_expire);
		etContents = (EditText) view.findViewById(R.id.et_contents);
		etCheckSn = (EditText) view.findViewById(R.id.et_check_sn);
		ivImage = (ImageView) view.findViewById(R.id.iv_image);
		// Only the start date is prefilled; the end date must be typed.
		etStart.setText(DateUtils.getStringDate(new Date(), DateUtils.DATE_FORMAT_DAY));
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
		case R.id.btn_coupon_list:
			startActivity(new Intent(getActivity(), DiscountCouponActivity.class));
			break;
		case R.id.iv_image:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		case R.id.btn_add:
			addCoupon();
			break;
		case R.id.btn_check:
			checkCoupon();
			break;
		}
	}

	/**
	 * Shared by add and check, so both use one service instance, built on first use from the
	 * application context.
	 */
	private DiscountCouponService service() {
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getActivity().getApplicationContext());
		}
		return discountCouponService;
	}

	private void addCoupon() {
		String title = etTitle.getText().toString().trim();
		String start = etStart.getText().toString().trim();
		String end = etEnd.getText().toString().trim();
		String nums = etNums.getText().toString().trim();
		// A date that getDateString cannot read in DATE_FORMAT_DAY returns null and gets the same
		// single error toast as a blank title or count; amount, validity note and text are not
		// checked.
		if (title.length() == 0 || nums.length() == 0
				|| DateUtils.getDateString(start, DateUtils.DATE_FORMAT_DAY) == null
				|| DateUtils.getDateString(end, DateUtils.DATE_FORMAT_DAY) == null) {
			ToastHelper.showMsg(getActivity(), getResources().getString(R.string.coupon_input_error), false);
			return;
		}
		// The loading dialog stays up until one of the callbacks hides it.
		showLoading(getResources().getString(R.string.issubmitted));
		// "0": an ordinary coupon of this shop.
		service().addDiscountCoupon(title, start, end, nums, etContents.getText().toString(), imagePath, "0",
				etAmount.getText().toString().trim(), etExpire.getText().toString(),
				new PostRecordResponseListener() {
					@Override
					public void onFinish(String succString) {
						hideLoading();
						ToastHelper.showMsg(getActivity(), succString, false);
						// The start and end dates are kept for the next coupon; everything else,
						// including the picture, goes back to blank.
						etTitle.setText("");
						etNums.setText("");
						etAmount.setText("");
						etExpire.setText("");
						etContents.setText("");
						imagePath = "";
						ivImage.setImageResource(R.drawable.msg_add_iv);
						// The coupon list opens after every successful add.
						startActivity(new Intent(getActivity(), DiscountCouponActivity.class));
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(getActivity(), Message, false);
					}
				});
	}

	private void checkCoupon() {
		String sn = etCheckSn.getText().toString().trim();
		if (sn.length() == 0) {
			ToastHelper.showMsg(getActivity(), getResources().getString(R.string.input_promotion_code), false);
			return;
		}
		// No loading dialog here; the server's message in either callback is shown as a toast.
		service().checkDiscountCoupon(sn, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				ToastHelper.showMsg(getActivity(), succString, false);
			}

			@Override
			public void onFailed(String Message) {
				ToastHelper.showMsg(getActivity(), Message, false);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves the previous picture and path in place.
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			String[] column = { MediaStore.Images.Media.DATA };
			// Only the DATA column is asked for, to get a file path to upload; the preview uses
			// the uri itself.
			Cursor c = getActivity().getContentResolver().query(uri, column, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					// With a null cursor or no row, imagePath and the preview stay unchanged.
					imagePath = c.getString(0);
					ivImage.setImageURI(uri);
				}
				c.close();
			}
		}
	}
}
