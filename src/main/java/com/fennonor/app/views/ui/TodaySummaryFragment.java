/*
 * Shows account-book statistics for two days side by side: slot 1 starts at today and slot 2 at
 * yesterday. Each slot has its own Calendar, the day string sent to HomeAccountBookService, and a
 * set of TextViews that prepareData fills from the AccountBookResp reply. The arrow buttons, the
 * date picker and a lock toggle on the first date move the slots, and each move re-formats the day
 * and calls getTodayStat for every slot it changed. While the lock is on, only slot 2 moves, so
 * one fixed day can be compared against any other.
 */
package com.fennonor.app.views.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.app.entity.AccountBookResp;
import com.fennonor.app.entity.Admin;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.HomeAccountBookService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.mycardtoon.activity.AccountBookDiscountDetailsActivity;
import com.fennonor.mycardtoon.activity.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TodaySummaryFragment extends BaseFragment implements
		View.OnClickListener {

	public HomeAccountBookService homeAccountBookService;
	private LinearLayout lin_calendar, lin_balance_total;
	private TextView tv_select_day;
	private ImageButton img_btn_down, img_btn_up;
	private ImageView iv_time1;
	private Button btn_back;
	/**
	 * False at start, so both slots move together. Tapping the first date or its icon toggles it,
	 * and the icon's selected state mirrors it.
	 */
	private boolean lockstate1;
	private TextView tv_time1, tv_time2, number_transaction1, amount_receivable_txt1,

	official_receipts_txt1, expense_balance_txt1, rate_txt1,

	expense_amount_txt1, privilege_txt1, number_coupon1,

	recharge_money_txt1, recharge_balance_total_txt1,

	number_transaction2, amount_receivable_txt2,

	official_receipts_txt2, expense_balance_txt2, rate_txt2,

	expense_amount_txt2, privilege_txt2, number_coupon2,

	recharge_money_txt2, recharge_balance_total_txt2;
	/**
	 * Loaded from shared preferences in prepareView and used only to decide whether the
	 * balance-total panel is shown.
	 */
	private Admin admin;

	// 记录当前年月日
	private int YEAR, MONTH, DAY_OF_MONTH;

	/**
	 * Day strings in DATE_FORMAT_DAY. They are both the request key passed to getStat and the
	 * value a reply's day must still match before it is shown.
	 */
	private String todaytime1, todaytime2;
	private Calendar calendar1 = new GregorianCalendar();
	private Calendar calendar2 = new GregorianCalendar();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.today_summary_fragment, container, false);
		prepareView(view);
		// 得到当前的calendar
		calendar1.setTime(new Date());
		todaytime1 = DateUtils.getStringDate(calendar1.getTime(),
				DateUtils.DATE_FORMAT_DAY);

		calendar2.setTime(new Date());
		// Slot 2 starts one day before slot 1. Calendar.add rolls across months, so if today is
		// the 1st, slot 2 shows the last day of the previous month.
		calendar2.add(Calendar.DAY_OF_MONTH, -1);
		todaytime2 = DateUtils.getStringDate(calendar2.getTime(),
				DateUtils.DATE_FORMAT_DAY);

		tv_time1.setText(DateUtils.getStringDate(calendar1.getTime(),
				DateUtils.DATE_FORMAT_DAY2));
		tv_time2.setText(DateUtils.getStringDate(calendar2.getTime(),
				DateUtils.DATE_FORMAT_DAY2));

		// Both requests go out together, and each reply fills only the slot number passed with it.
		getTodayStat(todaytime1, 1);
		getTodayStat(todaytime2, 2);

		return view;
	}

	/**
	 * Steps both slots one day in the same direction, so whatever gap they have is kept. While
	 * lockstate1 is set, slot 1, its label and its request are left alone.
	 */
	private void upOrDownChangeDate(boolean isupdown) {
		// true is up
		if (!lockstate1) {
			if (isupdown) {
				calendar1.add(Calendar.DAY_OF_MONTH, -1);
			} else {
				calendar1.add(Calendar.DAY_OF_MONTH, 1);
			}

			todaytime1 = DateUtils.getStringDate(calendar1.getTime(),
					DateUtils.DATE_FORMAT_DAY);
			tv_time1.setText(DateUtils.getStringDate(calendar1.getTime(),
					DateUtils.DATE_FORMAT_DAY2));
			getTodayStat(todaytime1, 1);
		}

		// Slot 2 moves and is re-fetched in every case, locked or not.
		if (isupdown) {
			calendar2.add(Calendar.DAY_OF_MONTH, -1);
		} else {
			calendar2.add(Calendar.DAY_OF_MONTH, 1);
		}

		todaytime2 = DateUtils.getStringDate(calendar2.getTime(),
				DateUtils.DATE_FORMAT_DAY);
		tv_time2.setText(DateUtils.getStringDate(calendar2.getTime(),
				DateUtils.DATE_FORMAT_DAY2));
		getTodayStat(todaytime2, 2);
	}

	private void prepareView(View view) {
		btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		lin_calendar = (LinearLayout) view.findViewById(R.id.lin_calendar);
		lin_calendar.setOnClickListener(this);
		tv_select_day = (TextView) view.findViewById(R.id.tv_select_day);
		img_btn_down = (ImageButton) view.findViewById(R.id.img_btn_down);
		img_btn_down.setOnClickListener(this);
		img_btn_up = (ImageButton) view.findViewById(R.id.img_btn_up);
		img_btn_up.setOnClickListener(this);

		tv_time1 = (TextView) view.findViewById(R.id.tv_time1);
		iv_time1 = (ImageView) view.findViewById(R.id.iv_time1);
		tv_time1.setOnClickListener(this);
		iv_time1.setOnClickListener(this);

		tv_time2 = (TextView) view.findViewById(R.id.tv_time2);

		number_transaction1 = (TextView) view
				.findViewById(R.id.number_transaction1);
		amount_receivable_txt1 = (TextView) view
				.findViewById(R.id.amount_receivable_txt1);
		official_receipts_txt1 = (TextView) view
				.findViewById(R.id.official_receipts_txt1);
		expense_balance_txt1 = (TextView) view
				.findViewById(R.id.expense_balance_txt1);

		rate_txt1 = (TextView) view.findViewById(R.id.rate_txt1);

		expense_amount_txt1 = (TextView) view.findViewById(R.id.expense_amount_txt1);
		privilege_txt1 = (TextView) view.findViewById(R.id.privilege_txt1);
		number_coupon1 = (TextView) view.findViewById(R.id.number_coupon1);
		number_coupon1.setOnClickListener(this);

		recharge_money_txt1 = (TextView) view
				.findViewById(R.id.recharge_money_txt1);
		recharge_balance_total_txt1 = (TextView) view
				.findViewById(R.id.recharge_balance_total_txt1);

		number_transaction2 = (TextView) view
				.findViewById(R.id.number_transaction2);
		amount_receivable_txt2 = (TextView) view
				.findViewById(R.id.amount_receivable_txt2);
		official_receipts_txt2 = (TextView) view
				.findViewById(R.id.official_receipts_txt2);
		expense_balance_txt2 = (TextView) view
				.findViewById(R.id.expense_balance_txt2);
		rate_txt2 = (TextView) view.findViewById(R.id.rate_txt2);

		expense_amount_txt2 = (TextView) view.findViewById(R.id.expense_amount_txt2);
		privilege_txt2 = (TextView) view.findViewById(R.id.privilege_txt2);
		number_coupon2 = (TextView) view.findViewById(R.id.number_coupon2);
		number_coupon2.setOnClickListener(this);

		recharge_money_txt2 = (TextView) view
				.findViewById(R.id.recharge_money_txt2);
		recharge_balance_total_txt2 = (TextView) view
				.findViewById(R.id.recharge_balance_total_txt2);

		lin_balance_total = (LinearLayout) view
				.findViewById(R.id.lin_balance_total);

		admin = SharePreferenceHelper.GetAdmin(getActivity());
		// The panel is visible when "1" ends with the stored role id, e.g. role id "1"; an id such
		// as "2" hides it.
		if ("1".endsWith(admin.getRoleid())) {
			lin_balance_total.setVisibility(View.VISIBLE);
		} else {
			lin_balance_total.setVisibility(View.GONE);
		}
	}

	/**
	 * A null reply changes nothing, and a slot number other than 1 or 2 falls to the default
	 * branch and is ignored. Values are shown as the strings the reply holds.
	 */
	private void prepareData(AccountBookResp bookresp,int whitch) {
			if (bookresp != null) {
				Log.i("prepareData", "");
				switch (whitch) {
				case 1:
					expense_amount_txt1.setText(bookresp.getTotalmoney());
					// The transaction count is followed by the localized bill label.
					number_transaction1.setText(bookresp.getAmount() + getResources().getString(R.string.bill));
					recharge_money_txt1.setText(bookresp.getRecharge());
					recharge_balance_total_txt1.setText(bookresp.getBanlance_total());
					// Shows used over total coupons, e.g. coupon_amount 3 and coupon 5 give "3/5"
					// followed by the coupon_total label.
					number_coupon1.setText(bookresp.getCoupon_amount() + "/" + bookresp.getCoupon() + getResources().getString(R.string.coupon_total));
					rate_txt1.setText(bookresp.getRate_amount());
					privilege_txt1.setText(bookresp.getSaving_amount());
					amount_receivable_txt1.setText(bookresp.getNeed_pay());
					official_receipts_txt1.setText(bookresp.getCharge_amount());
					expense_balance_txt1.setText(bookresp.getUser_balance());
					break;
				case 2:
					expense_amount_txt2.setText(bookresp.getTotalmoney());
					number_transaction2.setText(bookresp.getAmount() + getResources().getString(R.string.bill));
					recharge_money_txt2.setText(bookresp.getRecharge());
					recharge_balance_total_txt2.setText(bookresp.getBanlance_total());
					number_coupon2.setText(bookresp.getCoupon_amount() + "/" + bookresp.getCoupon() + getResources().getString(R.string.coupon_total));
					rate_txt2.setText(bookresp.getRate_amount());
					privilege_txt2.setText(bookresp.getSaving_amount());
					amount_receivable_txt2.setText(bookresp.getNeed_pay());
					official_receipts_txt2.setText(bookresp.getCharge_amount());
					expense_balance_txt2.setText(bookresp.getUser_balance());
					break;
				default:
					break;
				}
			}
	}

	/**
	 * The service is created lazily on first use and reused afterwards. A reply that arrives after
	 * the fragment is detached is dropped, as it has no activity to show in.
	 */
	private void getTodayStat(String theday,final int whitch) {
		if (homeAccountBookService == null) {
			homeAccountBookService = new HomeAccountBookService(getActivity()
					.getApplicationContext());
		}
		homeAccountBookService
				.getStat(theday, new GetOneRecordListener<AccountBookResp>() {

					@Override
					public void onFinish(AccountBookResp data) {
						if (!isAdded())
							return;
						hideLoading();
						// A reply for a day that its slot has since left is not shown.
						if (theday.equals(whitch == 1 ? todaytime1 : todaytime2))
							prepareData(data,whitch);
					}

					@Override
					public void onFailed(String Message) {
						if (!isAdded())
							return;
						// On failure the message is shown as a toast and the slot keeps whatever
						// values it showed before.
						hideLoading();
						ToastHelper.showMsg(getActivity()
								.getApplicationContext(), Message, false);
					}
				});
	}

	/**
	 * Opens a date picker seeded from the slot a pick will change: slot 2 while locked, slot 1
	 * otherwise.
	 */
	private void setCheckDate() {
		if (lockstate1) {
			YEAR = calendar2.get(Calendar.YEAR);
			MONTH = calendar2.get(Calendar.MONTH);
			DAY_OF_MONTH = calendar2.get(Calendar.DAY_OF_MONTH);
		} else {
			YEAR = calendar1.get(Calendar.YEAR);
			MONTH = calendar1.get(Calendar.MONTH);
			DAY_OF_MONTH = calendar1.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Locked: only slot 2 takes the picked date and is re-fetched.
						if (lockstate1) {
							calendar2.set(Calendar.YEAR, year);
							calendar2.set(Calendar.MONTH, monthOfYear);
							calendar2
									.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							todaytime2 = DateUtils.getStringDate(calendar2
									.getTime(), DateUtils.DATE_FORMAT_DAY);
							tv_time2.setText(DateUtils.getStringDate(calendar2
									.getTime(), DateUtils.DATE_FORMAT_DAY2));
							getTodayStat(todaytime2, 2);
						} else {
							// Unlocked: slot 1 takes the picked date, and any earlier gap between
							// the slots is dropped.
							calendar1.set(Calendar.YEAR, year);
							calendar1.set(Calendar.MONTH, monthOfYear);
							calendar1
									.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							todaytime1 = DateUtils.getStringDate(calendar1
									.getTime(), DateUtils.DATE_FORMAT_DAY);
							// Slot 2 is reset to the picked date and then moved back one day, so
							// picking the 1st of a month puts slot 2 on the last day of the
							// previous month.
							calendar2.set(Calendar.YEAR, year);
							calendar2.set(Calendar.MONTH, monthOfYear);
							calendar2
									.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							calendar2.add(Calendar.DAY_OF_MONTH, -1);
							todaytime2= DateUtils.getStringDate(calendar2.getTime(),
									DateUtils.DATE_FORMAT_DAY);
							tv_time1.setText(DateUtils.getStringDate(calendar1
									.getTime(), DateUtils.DATE_FORMAT_DAY2));
							tv_time2.setText(DateUtils.getStringDate(calendar2
									.getTime(), DateUtils.DATE_FORMAT_DAY2));
							getTodayStat(todaytime1, 1);
							getTodayStat(todaytime2, 2);
						}
					}
				}, YEAR, MONTH, DAY_OF_MONTH);
		// Tapping outside the dialog dismisses it without changing either slot.
		datePickerDialog.setCanceledOnTouchOutside(true);
		datePickerDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 返回键
			getActivity().onBackPressed();
			break;

		case R.id.lin_calendar:
			setCheckDate();
			break;

		// The up arrow moves back one day and the down arrow moves forward one day.
		case R.id.img_btn_up:
			upOrDownChangeDate(true);
			break;

		case R.id.img_btn_down:
			upOrDownChangeDate(false);
			break;

		// The first date's text and its icon both flip the lock. The dates shown stay as they are.
		case R.id.tv_time1:
		case R.id.iv_time1:
			if (lockstate1) {
				lockstate1 = false;
				iv_time1.setSelected(false);
			} else {
				lockstate1 = true;
				iv_time1.setSelected(true);
			}
			break;
		// Both coupon counts open the same details screen. The intent carries no day or slot, and
		// it is built from the application context.
		case R.id.number_coupon1:
		case R.id.number_coupon2:
			Intent intent = new Intent(getActivity().getApplicationContext(),
					AccountBookDiscountDetailsActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}

	/**
	 * Does nothing here. Statistics are fetched from onCreateView and from the date controls.
	 */
	@Override
	public void reloadData() {
		
	}

}
