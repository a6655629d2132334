/*
 * Sets the payer from the intent (ordercid first, then a non-zero int cid), from the find button
 * (local lookup, else a server search), or as a guest. All figures come from compute, which
 * combines three inputs: the typed amount, the member's discount and the chosen coupons.
 * showNeedPay reruns after every change to the amount, the balance box, the member or the coupons.
 * submit and requestQR both read compute and store their service in pending before showing the
 * loading dialog, which back uses to cancel the request. Coupon lists go to ReceiptCouponActivity
 * as copies and come back whole, replacing both lists here.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.fennonor.app.adapter.ReceiNewCouponAdapter;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.CardMemberResp;
import com.fennonor.app.entity.RateDetailsResp;
import com.fennonor.app.entity.ReceiptCouponResp;
import com.fennonor.app.entity.SMSCardMemberResp;
import com.fennonor.app.entity.SearchContent;
import com.fennonor.app.entity.SearchPerson;
import com.fennonor.app.entity.SendSMSResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.SMSHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.views.ui.QRDialog;
import com.fennonor.app.views.ui.SpaceTokenizer;
import com.fennonor.app.wcf.BaseService;
import com.fennonor.app.wcf.DelBtnOnClickListener;
import com.fennonor.app.wcf.HomeTransactionService;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.ReceiCouponService;
import com.fennonor.app.wcf.TransactionService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordCodeListenr;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.zxing.encoding.EncodingHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收款: takes a payment from a guest, from a member found by card number or mobile or scanned
 * ({@code cid}, with a scanned coupon {@code sn}), or for an order ({@code ordercid},
 * {@code totalprice}; returns RESULT_FIRST_USER + {@code tid}). The member's discount and the
 * chosen coupons lower the amount; the rest is paid from the card balance, then in cash. Or the
 * amount due becomes a transaction request whose number is shown as a QR code for the customer to
 * scan and pay.
 */
public class ReceiptNewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult tells apart; each screen answers with its own result
	 * code (2, RESULT_OK, 3).
	 */
	static final int CHOOSE_COUPON = 1, RECHARGE = 2, PUSH_COUPON = 3;
	private EditText etMember, etAmount;
	private TextView tvMember, tvNeedPay;
	private Button btnCoupon;
	private CheckBox cbBalance;
	private View layoutMember;
	private MultiAutoCompleteTextView txtMemo;
	private MemberBLL memberBLL;
	/**
	 * Null means a guest, or a payer known only by payerCid.
	 */
	private SyncMember member;
	/**
	 * Non-null means an order payment: the amount is fixed, and a successful submit returns the
	 * tid.
	 */
	private String ordercid;
	/** The paying member's cid from the order or the scan, used when the member isn't stored here. */
	private String payerCid;
	/** Chosen coupons, and the member's other coupons that ReceiptCouponActivity lists. */
	private ArrayList<ReceiptCouponResp> snlist = new ArrayList<ReceiptCouponResp>();
	/**
	 * The member's coupons not chosen; deleting a chosen coupon moves it from snlist back here.
	 */
	private ArrayList<ReceiptCouponResp> list = new ArrayList<ReceiptCouponResp>();
	private ReceiNewCouponAdapter couponAdapter;
	private List<String> autoDatas = new ArrayList<String>();
	private ArrayAdapter<String> autoAdapter;
	private TransactionService transactionService;
	private ReceiCouponService couponService;
	private HomeTransactionService requestService;
	private MemberService memberService;
	/** The service whose reply the loading dialog waits for; back cancels it. */
	private BaseService pending;
	/**
	 * Up to two decimals with no trailing zeros: 12.5 prints "12.5", 12.0 prints "12".
	 */
	private DecimalFormat df = new DecimalFormat("0.##");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_new_activity);
		memberBLL = new MemberBLL(getApplicationContext());
		prepareView();
		prepareAutoCompletion();
		Intent intent = getIntent();
		ordercid = intent.getStringExtra("ordercid");
		// 0 stands for "no cid given".
		int cid = intent.getIntExtra("cid", 0);
		// Order: ordercid wins, then a non-zero cid as text, else null, e.g. no ordercid and cid
		// 57 give "57".
		payerCid = ordercid != null ? ordercid : cid != 0 ? cid + "" : null;
		if (ordercid != null) {
			etAmount.setText(intent.getStringExtra("totalprice"));
			// The order total is fixed; editing it would break the order's amount.
			etAmount.setEnabled(false);
		}
		if (payerCid != null) {
			// The payer may not be stored here; setMember(null) then shows a guest, but payerCid
			// still makes submit pay as a soft card.
			setMember(memberBLL.getSoftMemberDetail(payerCid));
		}
		String sn = intent.getStringExtra("sn");
		if (StringUtils.isNotEmpty(sn)) {
			// Runs after setMember because setMember clears the coupon lists when the member
			// changes.
			addScannedCoupon(sn);
		}
	}

	private void prepareView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_find_member).setOnClickListener(this);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
		findViewById(R.id.btn_push_coupon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_qr).setOnClickListener(this);
		btnCoupon = (Button) findViewById(R.id.btn_coupon);
		btnCoupon.setOnClickListener(this);
		etMember = (EditText) findViewById(R.id.et_member);
		etAmount = (EditText) findViewById(R.id.et_amount);
		tvMember = (TextView) findViewById(R.id.tv_member);
		tvNeedPay = (TextView) findViewById(R.id.tv_need_pay);
		layoutMember = findViewById(R.id.layout_member);
		cbBalance = (CheckBox) findViewById(R.id.cb_balance);
		// Each toggle recomputes the shown amount through showNeedPay.
		cbBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showNeedPay();
			}
		});
		txtMemo = (MultiAutoCompleteTextView) findViewById(R.id.txt_memo);
		etAmount.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				showNeedPay();
			}
		});
		couponAdapter = new ReceiNewCouponAdapter(this, snlist);
		couponAdapter.onDelBtnClick(new DelBtnOnClickListener() {
			@Override
			public void delFinsh(int position) {
				// A removed coupon goes back to the ones the chooser offers.
				list.add(snlist.remove(position));
				// Redraws the list and the amount, since the coupon total just dropped.
				couponAdapter.notifyDataSetChanged();
				showNeedPay();
			}
		});
		((ListView) findViewById(R.id.coupon_list)).setAdapter(couponAdapter);
	}

	/** @ members and # topics typed in earlier memos are offered again, as in the member screens. */
	private void prepareAutoCompletion() {
		autoAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.simple_dropdown_item_1line, autoDatas);
		txtMemo.setAdapter(autoAdapter);
		txtMemo.setTokenizer(new SpaceTokenizer());
		// The suggestions are read off the UI thread; only onPostExecute touches the adapter.
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> all = new ArrayList<String>();
				for (SearchPerson p : memberBLL.getSearchPersonList()) {
					// Blank names and contents are skipped so no bare "@" or "##" is offered.
					if (!StringUtils.isEmpty(p.getName().trim()))
						all.add("@" + p.getName());
				}
				for (SearchContent c : memberBLL.getSearchContentList()) {
					if (!StringUtils.isEmpty(c.getContent().trim()))
						all.add("#" + c.getContent() + "#");
				}
				return all;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				autoDatas.clear();
				autoDatas.addAll(result);
				autoAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/** Saves the memo's @ and # words as later suggestions; needs the stored shop's bid. */
	private void addKeywordsToDB(String memo) {
		Shop shop = SharePreferenceHelper.GetShop(getApplicationContext());
		if (shop == null)
			return;
		// Split on single spaces. Example: "@buyer #vip# paid" saves person "buyer" and content
		// "vip"; a word with both marks is saved as both.
		for (String item : memo.trim().split(" ")) {
			if (item.contains("@")) {
				SearchPerson person = new SearchPerson();
				person.setBid(shop.getBid());
				person.setCreationtime(System.currentTimeMillis() + "");
				person.setName(item.replace("@", ""));
				memberBLL.saveSearchPerson(person);
			}
			if (item.contains("#")) {
				SearchContent content = new SearchContent();
				content.setBid(shop.getBid());
				content.setCreationtime(System.currentTimeMillis() + "");
				content.setContent(item.replace("#", ""));
				memberBLL.saveSearchContent(content);
			}
		}
	}

	private void setMember(SyncMember syncMember) {
		// The lists are cleared when switching to or from a guest, or to another card number; the
		// same card number, as after a recharge reload, keeps the chosen coupons.
		if (member == null || syncMember == null || member.getCardnum() != syncMember.getCardnum()) {
			// Another member's coupons don't apply.
			snlist.clear();
			// Both lists are cleared together, so the chooser never offers another member's
			// coupons.
			list.clear();
			couponAdapter.notifyDataSetChanged();
		}
		member = syncMember;
		if (member == null) {
			tvMember.setText(getResources().getString(R.string.receipt_guest));
			layoutMember.setVisibility(View.GONE);
		} else {
			tvMember.setText(getResources().getString(R.string.receipt_member_info,
					member.getClientname(), member.getAmounts(), discountText()));
			layoutMember.setVisibility(View.VISIBLE);
			// The coupon count is fetched only for a member; a guest hides the member row.
			loadCouponCount();
		}
		showNeedPay();
	}

	/** The member's discount in percent; 0 or 100 and above mean none. */
	private double discount() {
		double d = member == null ? 0 : parse(member.getDiscounts());
		// Example: discounts "85" gives 85 (pay 85%); "0", "", unparsable or "100" gives 100,
		// meaning no discount.
		return d <= 0 || d >= 100 ? 100 : d;
	}

	private String discountText() {
		double d = discount();
		// Example: 85 shows as "8.5" plus the discount suffix; 100 shows the no-discount text.
		return d == 100 ? getResources().getString(R.string.member_discount)
				: df.format(d / 10) + getResources().getString(R.string.add_member_discount);
	}

	private static double parse(String s) {
		try {
			// Null, empty or non-numeric text all give 0, because the catch also covers the null
			// trim.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static double round(double d) {
		// Rounds to cents, e.g. 12.344 becomes 12.34.
		return Math.round(d * 100) / 100.0;
	}

	private double couponAmount() {
		double sum = 0;
		for (ReceiptCouponResp coupon : snlist) {
			// Coupons without coupon info add nothing.
			if (coupon.getCoupon_info() != null)
				sum += parse(coupon.getCoupon_info().getAmount());
		}
		return sum;
	}

	/** [amount, discount amount, need pay, from balance, cash] */
	private double[] compute() {
		double amount = parse(etAmount.getText().toString());
		// Example: amount 100 at 85 gives a discount amount of 15; with a 10 coupon, need pay is
		// 75.
		double discountAmount = round(amount * (100 - discount()) / 100);
		// Clamped at 0, so coupons worth more than the rest never give a negative amount.
		double needPay = Math.max(0, round(amount - discountAmount - couponAmount()));
		double balance = 0;
		if (member != null && cbBalance.isChecked()) {
			// Continuing the example: a balance of 30 pays 30 and leaves 45 cash; a balance of 200
			// pays 75 and leaves 0; a negative balance counts as 0.
			balance = Math.min(needPay, Math.max(0, parse(member.getAmounts())));
		}
		return new double[] { amount, discountAmount, needPay, balance, round(needPay - balance) };
	}

	private void showNeedPay() {
		double[] v = compute();
		// Only need pay is shown; the balance and cash split is used at submit.
		tvNeedPay.setText(getResources().getString(R.string.member_details_expense) + df.format(v[2]));
	}

	private String cardnum() {
		return member.getCardnum() + "";
	}

	private void loadCouponCount() {
		if (couponService == null)
			couponService = new ReceiCouponService(getApplicationContext());
		couponService.getCouponCounts(cardnum(), new GetOneRecordListener<Integer>() {
			@Override
			public void onFinish(Integer data) {
				// The label shows the server count; a failure leaves the label as it was.
				btnCoupon.setText(getResources().getString(R.string.discount) + "(" + data + ")");
			}

			@Override
			public void onFailed(String Message) {
			}
		});
	}

	private void addScannedCoupon(String sn) {
		if (couponService == null)
			couponService = new ReceiCouponService(getApplicationContext());
		couponService.getSingleDiscountCouponInfo(sn, "1", new GetOneRecordListener<ReceiptCouponResp>() {
			@Override
			public void onFinish(ReceiptCouponResp data) {
				// The scanned coupon joins the chosen ones directly, so it lowers need pay at
				// once.
				snlist.add(data);
				couponAdapter.notifyDataSetChanged();
				showNeedPay();
			}

			@Override
			public void onFailed(String Message) {
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_find_member:
			final String key = etMember.getText().toString().trim();
			// First a local lookup by the typed key.
			SyncMember found = memberBLL.getMemberCardDetail(key);
			// Resetting to ordercid drops a cid that came with the intent, so after a manual
			// search only an order payer remains.
			payerCid = ordercid;
			if (found == null) {
				// The server search is asynchronous; setMember(null) below shows a guest until its
				// reply calls setMember again.
				searchMember(key);
			}
			setMember(found);
			break;
		case R.id.btn_coupon:
			intent = new Intent(this, ReceiptCouponActivity.class);
			intent.putExtra("cardnum", cardnum());
			// Copies, as a device parcels them: the chooser changes the lists it is given.
			intent.putExtra("list", new ArrayList<ReceiptCouponResp>(list));
			// Both lists go as fresh copies, so what the chooser does to them only reaches this
			// screen through its result.
			intent.putExtra("snlist", new ArrayList<ReceiptCouponResp>(snlist));
			startActivityForResult(intent, CHOOSE_COUPON);
			break;
		case R.id.btn_recharge:
			intent = new Intent(this, ReceiptRechargeActivity.class);
			intent.putExtra("cardnum", cardnum());
			startActivityForResult(intent, RECHARGE);
			break;
		case R.id.btn_push_coupon:
			intent = new Intent(this, ReceiptPushCouponActivity.class);
			intent.putExtra("cardnum", member.getCardnum());
			startActivityForResult(intent, PUSH_COUPON);
			break;
		case R.id.btn_submit:
			submit();
			break;
		case R.id.btn_qr:
			requestQR();
			break;
		}
	}

	/** The chosen coupons' serial numbers, comma-separated. */
	private String sns() {
		StringBuilder sns = new StringBuilder();
		for (ReceiptCouponResp coupon : snlist) {
			// Example: coupons with sn A1 and B2 give "A1,B2"; no coupons give "".
			sns.append(sns.length() > 0 ? "," : "").append(coupon.getSninfo().getSn());
		}
		return sns.toString();
	}

	private void submit() {
		final double[] v = compute();
		// A zero, negative or unparsable amount stops the submit before any request.
		if (v[0] <= 0) {
			ToastHelper.showMsg(this, getResources().getString(R.string.input_number_consumption), false);
			return;
		}
		// Guest defaults: object id "0", member type "0", no mobile.
		String objectId = "0", memberType = "0", mobile = "";
		if (member != null) {
			mobile = member.getMobile();
			// As in the member screens: a hard card goes by tcid (type 2), a soft card by cid (type 1).
			if (member.getTcid() > 0) {
				// A positive tcid wins, so a member with both ids pays as a hard card.
				objectId = member.getTcid() + "";
				memberType = "2";
			} else {
				objectId = member.getCid() + "";
				memberType = "1";
			}
		} else if (payerCid != null) {
			// The payer known only by cid pays as a soft card.
			objectId = payerCid;
			memberType = "1";
		}
		// is_rate "1" is cash back at rate percent; otherwise points accrue at point_rate.
		RateDetailsResp rate = SharePreferenceHelper.getRate(getApplicationContext());
		// With no stored rate, is_rate "0" and rate "0" are sent.
		String isRate = rate == null ? "0" : rate.getIs_rate();
		String rateValue = rate == null ? "0" : "1".equals(isRate) ? rate.getRate() : rate.getPoint_rate();
		// Example: is_rate "1", rate "5" and need pay 75 give 3.75 cash back; otherwise 0 is sent
		// and the point rate goes as the rate value.
		double rateAmount = "1".equals(isRate) ? round(v[2] * parse(rateValue) / 100) : 0;
		final String memo = txtMemo.getText().toString();
		if (transactionService == null)
			transactionService = new TransactionService(getApplicationContext());
		pending = transactionService;
		showLoading(getResources().getString(R.string.issubmitted));
		// Amounts in order: amount, need pay, from balance, cash, total reduction (amount minus
		// need pay), discount percent, discount amount.
		transactionService.submitTransactionV3(memberType, objectId, "-1", memo, df.format(v[0]),
				df.format(v[2]), df.format(v[3]), df.format(v[4]), df.format(v[0] - v[2]), df.format(discount()),
				df.format(v[1]), isRate, rateValue, df.format(rateAmount), sns(), couponAmount(),
				mobile, new GetOneRecordCodeListenr<SMSCardMemberResp>() {
					@Override
					public void onFinish(SMSCardMemberResp data) {
						hideLoading();
						// Memo keywords are stored only once the payment succeeded.
						addKeywordsToDB(memo);
						// The new balance and points from the reply are written to the local
						// store, so other screens see them.
						if (member != null && data.getCardMemberResp() != null) {
							member.setAmounts(data.getCardMemberResp().getAmounts());
							member.setPoints(data.getCardMemberResp().getPoints());
							memberBLL.updateMember(member);
						}
						ToastHelper.showMsg(getApplicationContext(),
								getResources().getString(R.string.trading_success), false);
						// When the reply carries a message, it is sent by SMS from this device.
						if (data.getSmsMessageResp() != null) {
							SendSMSResp smsResp = new SendSMSResp();
							smsResp.setMsg(data.getSmsMessageResp().getMsg());
							smsResp.setPhone(Arrays.asList(data.getSmsMessageResp().getPhone()));
							new SMSHelper(ReceiptNewActivity.this).SendMsg(smsResp);
						}
						// Only order payments return a result; others just close.
						if (ordercid != null) {
							Intent result = new Intent();
							result.putExtra("tid", data.getTid());
							setResult(RESULT_FIRST_USER, result);
						}
						finish();
					}

					@Override
					public void onFailed(String reason, String result) {
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), reason, false);
					}
				});
	}

	/** A member not synced here yet is looked up on the server and stored, as the member sync does. */
	private void searchMember(final String key) {
		if (memberService == null)
			memberService = new MemberService(getApplicationContext());
		memberService.searchMember(key, new GetListListener<CardMemberResp>() {
			@Override
			public void onFinish(List<CardMemberResp> data, String lastID, String LastTime) {
				// Every returned member is stored first, then the key is looked up locally again,
				// so the shown member always comes from the local store.
				for (CardMemberResp resp : data) {
					memberBLL.SaveMemberWithCardMemberResp(resp);
				}
				// If the stored results still don't match the key, the payer stays a guest and a
				// toast says so.
				SyncMember found = memberBLL.getMemberCardDetail(key);
				if (found == null) {
					ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.member_nodetail), false);
				}
				setMember(found);
			}

			@Override
			public void onFailed(String Message) {
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	/** Asks for a transaction request of the amount due and shows its number as a QR code. */
	private void requestQR() {
		final double[] v = compute();
		// Checks need pay, not the amount, so an amount fully covered by discount and coupons gets
		// no QR code.
		if (v[2] <= 0) {
			ToastHelper.showMsg(this, getResources().getString(R.string.input_number_consumption), false);
			return;
		}
		if (requestService == null)
			requestService = new HomeTransactionService(getApplicationContext());
		pending = requestService;
		showLoading(getResources().getString(R.string.issubmitted));
		// The request carries the chosen coupon numbers and need pay as text, with "2" and "-1"
		// passed through as they are.
		requestService.transactionRequest(sns(), "2", df.format(v[2]), txtMemo.getText().toString(), "-1",
				new PostRecordResponseListener() {
					@Override
					public void onFinish(String transactionNo) {
						hideLoading();
						final QRDialog dialog = new QRDialog(ReceiptNewActivity.this, R.style.qr_dialog);
						dialog.show();
						ImageView imageView = (ImageView) dialog.findViewById(R.id.qrimg);
						try {
							Bitmap qrBitmap = EncodingHandler.createQRCode(transactionNo, dialog.QRImageWidth,
									dialog.QRImageWidth);
							imageView.setImageBitmap(qrBitmap);
						} catch (Exception e) {
							ToastHelper.showMsg(getApplicationContext(), e.toString(), false);
						}
						// The transaction number is also kept as the image's content description.
						imageView.setContentDescription(transactionNo);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the code closes the dialog; the screen stays open.
								dialog.dismiss();
							}
						});
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), Message, false);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Chooser result 2 replaces both lists wholesale with the returned copies.
		if (requestCode == CHOOSE_COUPON && resultCode == 2) {
			snlist.clear();
			snlist.addAll((ArrayList<ReceiptCouponResp>) data.getSerializableExtra("snlist"));
			list.clear();
			list.addAll((ArrayList<ReceiptCouponResp>) data.getSerializableExtra("list"));
			couponAdapter.notifyDataSetChanged();
			showNeedPay();
		} else if (requestCode == RECHARGE && resultCode == RESULT_OK) {
			// The recharge screen saved the new balance locally.
			setMember(memberBLL.getMemberDetail(cardnum()));
		} else if (requestCode == PUSH_COUPON && resultCode == 3) {
			// New coupons: the chooser fetches the member's list again.
			list.clear();
			// Only the count is refreshed here; the cleared list lets the chooser fetch the
			// member's coupons again.
			loadCouponCount();
		}
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		if (isShowingLoading()) {
			hideLoading();
			// Cancels whichever service, transaction or QR request, opened the dialog.
			pending.cancel();
		} else {
			isBackAllowed = true;
		}
	}
}
