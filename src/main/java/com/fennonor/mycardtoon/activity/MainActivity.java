/*
 * The merchant's home screen. It shows the shop name, the account, the card background image and a
 * QR code for the shop, sends taps to the feature screens, and keeps badge counts and local member
 * data up to date. With a session, onCreate runs a fixed chain: device check, account re-login,
 * shop data refresh, then the background loads in loadBaseNeedLoginMethod, which end by starting a
 * repeating member sync timer. backendBecomeActive runs the same chain again after the app returns
 * from the background. Local broadcasts handled in registerNotice re-sync members, refresh badges
 * through checkMsg and updateBadge, or clear the session and ask for login. Login is started with
 * request code 1 and the scanner with 7, and onActivityResult continues the startup chain or
 * decodes scanned links in handleScan.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.constant.Constant;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.db.MemberLoader;
import com.fennonor.app.db.SyncHelper;
import com.fennonor.app.entity.AclResp;
import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.BizCardResp;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.RateDetailsResp;
import com.fennonor.app.entity.RememberEntity;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.entity.TicketCouponInfoResp;
import com.fennonor.app.helper.AnimCommon;
import com.fennonor.app.helper.AppOnForegroundHelper;
import com.fennonor.app.helper.BitmapHelper;
import com.fennonor.app.helper.NetworkUtil;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.helper.UpdateVersionHelper;
import com.fennonor.app.helper.VersionHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.BizCardService;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.DeviceService;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.RateService;
import com.fennonor.app.wcf.SettingPaymentService;
import com.fennonor.app.wcf.SwitchService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordCodeListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements Serializable,View.OnClickListener {
	private static final String TAG = "MainActivity";

	private static final long serialVersionUID = -4568210993917664234L;
	private CheckMsgService checkMsgService;
	private MemberService memberService;
	private SettingPaymentService settingPaymentService;
	private SwitchService switchService;
	private RateService rateService;

	NotificationManager notiManager;
	
	private TextView txtBizName;// 店铺名
	private TextView txtAccountName;// 账号名
	
	private Button btnMore;// 更多

	private ImageView iv_cardbg;// cardbg
	private ImageView iv_qrcode;// qrcode

	/**
	 * Screen width in pixels, read once in prepareView. It sizes the card background (full width,
	 * half as tall) and the small QR code (a sixth of the width).
	 */
	private int width;
	/**
	 * Measured height of the card background, set by a one-shot layout listener in prepareView. It
	 * stays 0 until the first layout pass. generateCode uses it as the size of the large QR code.
	 */
	private int height;
	private Display display;

	private UpdateVersionHelper updateVersionHelper;
	private AccountService accountService;
	/**
	 * Delay between timer-driven member syncs, in the milliseconds that Handler.postDelayed takes,
	 * so 300000 is five minutes.
	 */
	private static int syncInterval = 300000;
	/**
	 * Picks the size for the next generateCode call: false draws the small width/6 code, true the
	 * large code sized by height. Each call flips it.
	 */
	private boolean scaleflag;

	private MemberLoader memberLoader;

	public SyncHelper syncHelper;
	private MemberBLL memberBLL;

	private Shop shop;
	private Admin admin;
	/**
	 * Permission data read from preferences. onClick reads its extend and bill URLs, and
	 * prepareData uses it to show or hide the extend button.
	 */
	private AclResp aclResp;
	/**
	 * Last card detail returned by updateShopCard. It is replaced on every successful fetch,
	 * including with null.
	 */
	private BizCardResp cardResp;

	private Button btn_scan;// 扫码
	private Button btn_extend;// 拓展
	private Button btn_member;// 用户管理
	private Button btn_statistics;// 交易统计
	private Button btn_transaction;// 收款
	private Button btn_book;// 预订
	private Button btn_market;// 营销

	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	private DisplayImageOptions options;

	private Handler timerHandler;
	private Runnable synRunnable;
	/**
	 * True while a delayed sync run is posted on timerHandler. syncMemberTimer and
	 * cancelSyncMemberTimer keep it in step with the posted runnable, so at most one chain is
	 * scheduled.
	 */
	public Boolean isSyncMemberRunning = false;
  
	private BadgeView memberBadge;
	private BadgeView bookBadge;
	private BadgeView moerBadge;
	private BadgeView transactionBadge;

	/**
	 * Set by the first back press and cleared again in onResume. A second press while it is set
	 * goes to the normal back handling.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	
	private DeviceService deviceService;
	
	private DiscountCouponService discountCouponService ;

	private RelativeLayout rel_member;
	private RelativeLayout rel_market;
	private RelativeLayout rel_statistics;
	private RelativeLayout rel_scan;
	private RelativeLayout rel_book;
	private RelativeLayout rel_transaction;
	
	private ImageView iv_guidance;
	
	/**
	 * Registers itself as the application's mainActivity only if none is set yet, wires the views,
	 * then runs the session-dependent startup chain. The language-change broadcast also calls this
	 * method again, which is why registerNotice unregisters any earlier receiver first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		if (MyCardToonApplication.getInstance().mainActivity == null) {
			MyCardToonApplication.getInstance().mainActivity = this;
		}
		 Log.e(TAG, "onCreate");
		notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		prepareView();
		
		isShowGuidancePage();
		
		checkLanguague();
		
		// The receiver is registered whether or not a session exists, so the forced-logout and
		// push broadcasts are handled in both states.
		registerNotice();
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			 //检查设备是否被登出或者停用
			 checkDevice();
			 
			 //1.检查账号工作站还是否存在
			 doubleCheckAccount();
			 //2.更新商店信息
			 prepareData();
			 //3.运行启动所需要的后台方法
			 loadBaseNeedLoginMethod();
		}
	}
	
	/**
	 * 运行启动所需要的后台方法
	 */
	private void loadBaseNeedLoginMethod(){
		 //4.同步会员
		 showSycnMember();
		 //5.Member Group
		 memberGroup();
		 //6.得到是否开启隐私密码
		 getPrivacy();
		 //7.获取费率
		 getRate();
		 //8.获取switch
		 getSwitch();
		 //9.检查消息
		 checkMsg();
		 //10.检查更新
		 checkNewVersion();
		 //11.同步会员计时器
		 syncMemberTimer();
	}
	
	/**
	 * Stores LanguageType from the locale's country code: 2 for JP or ja, 1 for CN or zh. Any
	 * other country, for example US, leaves whatever value was stored before.
	 */
	private void checkLanguague(){
		 String LanCountry = getResources().getConfiguration().locale.getCountry();
		if(LanCountry.equalsIgnoreCase("JP")||LanCountry.equalsIgnoreCase("ja")){
			SharePreferenceHelper.setIntValue(getApplicationContext(), "LanguageType", 2);
		}else if(LanCountry.equalsIgnoreCase("CN")||LanCountry.equalsIgnoreCase("zh")){
			SharePreferenceHelper.setIntValue(getApplicationContext(), "LanguageType", 1);
		} 
	}
	
	/**
	 * Shows the full-screen guidance overlay until the user taps it. The tap in onClick hides it
	 * and saves the guidance_main flag, so later launches skip it.
	 */
	private void isShowGuidancePage(){
		boolean guidancePageIsShow = SharePreferenceHelper.getGuidancePage(getApplicationContext(),"guidance_main");
		if(!guidancePageIsShow){
			Log.i(TAG, "guidancePageIsShow");
			iv_guidance = (ImageView) findViewById(R.id.iv_guidance);
			iv_guidance.setOnClickListener(this);
			iv_guidance.setBackgroundResource(R.drawable.guidance_main);
			iv_guidance.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * MemberGroup
	 */
	private void memberGroup(){
		// The outcome is ignored, since both callbacks are empty. The service object is built on
		// first use and reused by later startup runs.
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			if(memberService == null){
				memberService = new MemberService(getApplicationContext());
			}
			memberService.memberGroup(new PostRecordResponseListener() {
				
				@Override
				public void onFinish(String succString) {
				}
				
				@Override
				public void onFailed(String failString) {
				}
			});
		}
	}
	/**
	 * 得到是否开启隐私密码
	 */
	private void getPrivacy(){
		// The outcome is ignored, since both callbacks are empty. The service is created on the
		// first call.
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			if(settingPaymentService == null){
				settingPaymentService = new SettingPaymentService(getApplicationContext());
			}
			settingPaymentService.getPrivacyPwd(new GetOneRecordListener<String>() {
				
				@Override
				public void onFinish(String data) {
				}
				
				@Override
				public void onFailed(String Message) {
				}
			});
		}
	}
	/**
	 * 获取switch
	 */
	private void getSwitch(){
		// The outcome is ignored, since both callbacks are empty. The service is built lazily and
		// kept for later runs.
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			if(switchService == null){
				switchService = new SwitchService(getApplicationContext());
			}
			switchService.getSwitchDetail(new PostRecordResponseListener() {
				
				@Override
				public void onFinish(String succString) {
				}
				
				@Override
				public void onFailed(String failString) {
				}
			});
		}
	}
	/**
	 * 获取费率
	 */
	private void getRate(){
		// Only logs the outcome. The returned rate details are not used on this screen.
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			if(rateService == null){
				rateService = new RateService(getApplicationContext());
			}
			rateService.getRateDetails(new GetOneRecordListener<RateDetailsResp>() {
				
				@Override
				public void onFinish(RateDetailsResp data) {
					Log.e(TAG, "getRateDetails onFinish ");
				}
				
				@Override
				public void onFailed(String Message) {
					Log.e(TAG, "getRateDetails onFailed reason = "+Message);
				}
			});
		}
	}
	
	/**
	 * Fetches the badge counters. A null response is ignored and a failure is only logged, so the
	 * previous counts stay on screen.
	 */
	private void checkMsg(){
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			if(checkMsgService == null){
				checkMsgService = new CheckMsgService(getApplicationContext());
			}
			checkMsgService.checkMsg(new GetOneRecordListener<CheckMsgResp>() {
				
				@Override
				public void onFinish(CheckMsgResp data) {
					if(data!=null){
						afterCheckMsg(data);
					}
				}
				
				@Override
				public void onFailed(String Message) {
					Log.e(TAG, Message);
				}
			});
		}
	}
	
	/** 解析checkMsg返回了值之后调用
	 * @param msgResp
	 */
	private void afterCheckMsg(CheckMsgResp msgResp){
		// Copies B1 to B5 and B12 into CheckMsgService's static badge fields. updateBadge reads
		// only those statics, so it has to run after all the assignments.
		CheckMsgService.MEMBER_NEW_BADGE_COUNT = msgResp.getB1();
		CheckMsgService.MEMBER_EXIT_BADGE_COUNT = msgResp.getB2();
		CheckMsgService.QRCODE_TRANSACTION_BADGE_COUNT = msgResp.getB3();
		CheckMsgService.BOOK_BADGE_COUNT = msgResp.getB4();
		CheckMsgService.FEEDBACK_BADGE_COUNT = msgResp.getB5();
		msgResp.getB6();//强制登出
		msgResp.getB7();
		msgResp.getB8();
		msgResp.getB9();
		CheckMsgService.ORDER_BADGE_COUNT = msgResp.getB12();
		updateBadge();
	}

	/**
	 * Looks up every view and sets this activity as its click listener, attaches the badges, fixes
	 * the card size and sets up the image options. It has to run before anything that touches the
	 * views, such as prepareData or updateBadge.
	 */
	private void prepareView() {
		// Read here so aclResp is already set for onClick. prepareData, which runs only with a
		// session, reloads it.
		aclResp = SharePreferenceHelper.GetAcl(getApplicationContext());
		txtBizName = (TextView) findViewById(R.id.txt_bizname);
		txtAccountName = (TextView) findViewById(R.id.txt_account);

		btnMore = ((Button) findViewById(R.id.btnMore));
		btnMore.setOnClickListener(this);

		btn_extend = ((Button) findViewById(R.id.btn_extend));
		btn_extend.setOnClickListener(this);
		btn_member = ((Button) findViewById(R.id.btn_member));
		btn_member.setOnClickListener(this);
		btn_market = ((Button) findViewById(R.id.btn_market));
		btn_market.setOnClickListener(this);
		btn_statistics = ((Button) findViewById(R.id.btn_statistics));
		btn_statistics.setOnClickListener(this);
		btn_transaction = ((Button) findViewById(R.id.btn_transaction));
		btn_transaction.setOnClickListener(this);
		btn_book = ((Button) findViewById(R.id.btn_book));
		btn_book.setOnClickListener(this);
		btn_scan = ((Button) findViewById(R.id.btn_scan));
		btn_scan.setOnClickListener(this);

		rel_member = ((RelativeLayout) findViewById(R.id.rel_member));
		rel_member.setOnClickListener(this);
		rel_market = ((RelativeLayout) findViewById(R.id.rel_market));
		rel_market.setOnClickListener(this);
		rel_statistics = ((RelativeLayout) findViewById(R.id.rel_statistics));
		rel_statistics.setOnClickListener(this);
		rel_transaction = ((RelativeLayout) findViewById(R.id.rel_transaction));
		rel_transaction.setOnClickListener(this);
		rel_book = ((RelativeLayout) findViewById(R.id.rel_book));
		rel_book.setOnClickListener(this);
		rel_scan = ((RelativeLayout) findViewById(R.id.rel_scan));
		rel_scan.setOnClickListener(this);

		// Each badge is pinned to an existing button. As updateBadge fills them, the statistics
		// button carries the QR-transaction count and btnMore carries the feedback count.
		memberBadge = new BadgeView(this, btn_member);
		bookBadge = new BadgeView(this, btn_book);
		moerBadge = new BadgeView(this, btnMore);
		transactionBadge = new BadgeView(this, btn_statistics);

		iv_cardbg = (ImageView) findViewById(R.id.iv_cardbg);
		iv_cardbg.setOnClickListener(this);
		iv_cardbg.setTag("iv_cardbg");
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(this);
		iv_qrcode.setTag("iv_qrcode");

		display = this.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		

	    // One option set is shared by every card image load. The placeholder shows while loading,
	    // for an empty URL and on failure, and images are cached in memory and on disk with EXIF
	    // orientation applied.
	    options =new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder)
		.showImageForEmptyUri(R.drawable.placeholder)
		.showImageOnFail(R.drawable.placeholder)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();

		// The card background takes the full screen width and half that height, so a 1080 px wide
		// screen gives 1080×540.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 1 / 2);
		iv_cardbg.setLayoutParams(params);

		// The listener removes itself on its first callback, so height is captured once and later
		// layout passes don't change it.
		ViewTreeObserver vto = iv_cardbg.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				iv_cardbg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				height = iv_cardbg.getHeight();
			}
		});
	}

	/**
	 * Does nothing without a session. The extend button is visible only when the stored ACL has a
	 * non-empty extend URL and is hidden when the ACL is missing. After that the card image and
	 * the shop header are refreshed.
	 */
	private void prepareData() {
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			aclResp = SharePreferenceHelper.GetAcl(getApplicationContext());
			if (aclResp != null) {
				if (StringUtils.isNotEmpty(aclResp.getExtendurl()))
					btn_extend.setVisibility(View.VISIBLE);
				else
					btn_extend.setVisibility(View.GONE);
			} else {
				btn_extend.setVisibility(View.GONE);
			}
			updateShopCard();
			updateShopInfo();
		}
	}

	
	private BizCardService cardService;
	
	/**
	 * 更新商店背景图
	 */
	private void updateShopCard() {
		// Fetches the card detail with the fixed argument "-1". On a non-null result the response
		// is saved to preferences and its front image is loaded into iv_cardbg through
		// ImageLoadingListener, which rounds the corners. The image load is skipped while
		// imageLoader is null, and a failure is only logged.
		if (cardService == null) {
			cardService = new BizCardService(getApplicationContext());
		}
		cardService.getBizCardDetail("-1", new GetOneRecordListener<BizCardResp>() {

			@Override
			public void onFinish(BizCardResp data) {
				cardResp = data;
				if (cardResp != null) {
					SharePreferenceHelper.saveBizCardResp(getApplicationContext(), data);
					if (imageLoader!= null) {
						imageLoader.displayImage(cardResp.getFrontimageurl(), iv_cardbg,options,new ImageLoadingListener());
					}
				}
			}

			@Override
			public void onFailed(String Message) {
				Log.e(TAG, "card image downloaded error : "+Message);
			}
		});
	}

	/**
	 * 店家信息更新
	 */
	private void updateShopInfo() {
		// The header and QR code come from the stored shop. Resetting scaleflag to false makes
		// every refresh, including the one after the shop-update broadcast, draw the small code.
		// The admin's account name is set separately, so either part can appear without the other.
		shop = SharePreferenceHelper.GetShop(getApplicationContext());
		if (shop != null) {
			txtBizName.setText(shop.getName());
			scaleflag = false;
			generateCode("http://www.cardshop.example/?B=" + shop.getBid());
		}
		admin = SharePreferenceHelper.GetAdmin(getApplicationContext());
		if (admin != null) {
			txtAccountName.setText(admin.getAccount());
		}
	}

	/**
	 * checkMsgService 返回值之后更新badge
	 */
	private void updateBadge() {
		// Each badge hides at zero and otherwise shows its count as text. The book badge adds
		// bookings and orders, so BOOK_BADGE_COUNT 2 plus ORDER_BADGE_COUNT 3 shows "5". The
		// member badge adds the new and exit counts the same way.
		if (CheckMsgService.BOOK_BADGE_COUNT+CheckMsgService.ORDER_BADGE_COUNT == 0) {
			bookBadge.hide();
		} else {
			bookBadge.setText(CheckMsgService.BOOK_BADGE_COUNT+CheckMsgService.ORDER_BADGE_COUNT+"");
			bookBadge.show();
		}

		if (CheckMsgService.MEMBER_NEW_BADGE_COUNT+CheckMsgService.MEMBER_EXIT_BADGE_COUNT == 0) {
			memberBadge.hide();
		} else {
			memberBadge.setText(CheckMsgService.MEMBER_NEW_BADGE_COUNT+CheckMsgService.MEMBER_EXIT_BADGE_COUNT+"");
			memberBadge.show();
		}

		if (CheckMsgService.FEEDBACK_BADGE_COUNT == 0) {
			moerBadge.hide();
		} else {
			moerBadge.setText(CheckMsgService.FEEDBACK_BADGE_COUNT+"");
			moerBadge.show();
		}

		if (CheckMsgService.QRCODE_TRANSACTION_BADGE_COUNT == 0) {
			transactionBadge.hide();
		} else {
			transactionBadge.setText(CheckMsgService.QRCODE_TRANSACTION_BADGE_COUNT+"");
			transactionBadge.show();
		}
	}

	/**
	 * The earlier receiver is removed first because onCreate, which calls this, runs again on
	 * language change. Without that step each broadcast would reach two receivers.
	 */
	private void registerNotice() {
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);

		// Only these actions reach the receiver. The language action has a different prefix from
		// the rest, so senders must use exactly that string.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B1");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B2");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B3");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B4");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B5");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B6");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B8");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B7");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B9");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B12");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_SHOP_UPDATE_COMPLETED");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_CARD_UPDATE_COMPLETED");
		filter.addAction("com.fennonor.cardtoon.notice.ACTION_LANGUAGE");
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_PUSHMESSAGE_REG");
		
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// For B1 the members are synced incrementally. If the offline-card new-member flag
				// is set, the stored counts are only redrawn; otherwise checkMsg fetches fresh
				// counts. B2 and B9 follow the same pattern with their own flags.
				if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B1")) {// 新会员
					sycnMember(false);
					if (CheckMsgService.isOfflineCardNewMemberDownload) {
						updateBadge();
					} else {
						checkMsg();
					}
				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B2")) {// 会员退出
					sycnMember(false);
					if (CheckMsgService.isOfflineCardExitMemberDownload) {
						updateBadge();
					} else {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B3")) {// qrcode交易
					sycnMember(false);
					checkMsg();

				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B4")) {// 预约
					checkMsg();

				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B5")) {// 意见反馈
					// Feedback changes touch no member data. The badge is redrawn from the stored
					// count when isMoreUIDownload is set, and refetched otherwise.
					if (CheckMsgService.isMoreUIDownload) {
						updateBadge();
					} else {
						checkMsg();
					}

				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B6")) {// 强制登出
					// Forced logout. If another screen is on top, every screen but MainActivity is
					// popped. Then admin, shop and token are cleared, and the login screen opens
					// unless the stored ISLOGINACTIVITY value is 1.
					Log.e(TAG,"force logout");
					if(!MainActivity.this.equals(ScreenManager.getScreenManager().currentActivity())){
			    		 ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
			    	 }
					SharePreferenceHelper.saveAdmin(getApplicationContext(), null);
					SharePreferenceHelper.saveShop(getApplicationContext(), null);
					SharePreferenceHelper.updateToken(null,getApplicationContext());
					if(SharePreferenceHelper.getIntValue(getApplicationContext(), "ISLOGINACTIVITY") != 1){
						popupLogin();
					}
				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B8")) {
					sycnMember(false);

				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B7")) {
					sycnMember(false);
					checkMsg();
				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B9")) {
					sycnMember(false);
					if (CheckMsgService.isOfflineCardNewMemberDownload) {
						updateBadge();
					} else {
						checkMsg();
					}
				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B12")) {// 订单
					checkMsg();
				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_SHOP_UPDATE_COMPLETED")) {// 店铺信息更改
					updateShopInfo();
				} else if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_CARD_UPDATE_COMPLETED")) {// 店铺背景卡更新
					updateShopCard();
				} else if (intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_LANGUAGE")) { // 语言更改
					// Runs the whole setup again: setContentView, view wiring, receiver
					// registration and, with a session, the startup chain. savedInstanceState is
					// passed as null.
					onCreate(null);
				} else if(intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_PUSHMESSAGE_REG")){
					Log.i(TAG, "~~~~~~~~~~~~~ GET PUSH REGID NOTICE");
					configPushMessage();
				}
			}
		};

		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	/**
	 * checkUpdate
	 */
	public void checkNewVersion() {
		// Writes the installed version code to both LocalVersionNum and ServerVersionNum before
		// the check. The update check then starts unless the helper's dialog is already showing.
		// The helper is built on first use with this activity.
		Log.w(TAG, "checkNewVersion");
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			SharePreferenceHelper.setStringValue(getApplicationContext(), "LocalVersionNum", VersionHelper.getVersionCode(getApplicationContext())+"");
			SharePreferenceHelper.setStringValue(getApplicationContext(), "ServerVersionNum", VersionHelper.getVersionCode(getApplicationContext())+"");
			if (updateVersionHelper == null) {
				updateVersionHelper = new UpdateVersionHelper(this);
			}
			if(!updateVersionHelper.isShowing){
				updateVersionHelper.checkUpdate(new PostRecordResponseListener() {
					
					@Override
					public void onFinish(String succString) {
					}
					
					@Override
					public void onFailed(String failString) {
					}
				});
			}
		}
	}

	/**
	 * 配置推送消息
	 */
	public void configPushMessage() {
		// The device id falls back step by step: push registration ID, then the push library's
		// UDID, then the IMEI, and finally the literal "1" if all of them are empty. The id is
		// saved as mDeviceID in every case, but registration runs only with a session.
		String mDeviceID = JPushInterface.getRegistrationID(getApplicationContext());
		Log.e(TAG, "~~~~~~~~~~~~~~mDeviceID:"+mDeviceID);
		if (mDeviceID == null || StringUtils.isEmpty(mDeviceID)) {
			mDeviceID = JPushInterface.getUdid(getApplicationContext());
			if (StringUtils.isEmpty(mDeviceID))
				mDeviceID = StringUtils.getImei(getApplicationContext(),"");
			if (StringUtils.isEmpty(mDeviceID)) mDeviceID = "1";
		}
		// Builds a label such as "Android 9" from the OS release string.
		Constant.app_versionName = "Android "+Build.VERSION.RELEASE;
		SharePreferenceHelper.setStringValue(getApplicationContext(), "mDeviceID", mDeviceID);
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			if(deviceService==null){
				deviceService = new DeviceService(getApplicationContext());
			}
			deviceService.registerDeviceToken(new PostRecordResponseListener() {
				
				@Override
				public void onFinish(String succString) {
					Log.i("push message", succString);
				}
				
				@Override
				public void onFailed(String failString) {
					Log.i("push message", failString);
				}
			});
		}
	}
	

	/**
	 * 检查设备是否被登出或者停用
	 */
	private void checkDevice(){
		// Here onFinish means the device was logged out or disabled. Its message is shown, admin
		// and token are cleared (the shop stays), and popupLogin opens the login screen. onFailed
		// only logs.
		if(deviceService==null){
			deviceService = new DeviceService(getApplicationContext());
		}
		deviceService.checkDevice(new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				ToastHelper.showMsg(MainActivity.this, succString, false);
				SharePreferenceHelper.saveAdmin(getApplicationContext(), null);
				SharePreferenceHelper.updateToken(null,getApplicationContext());
				popupLogin();
			}
			
			@Override
			public void onFailed(String failString) {
				Log.i("checkDevice", failString);
			}
		});
	}
	
	/**
	 * Opens the login screen with request code 1, but only when no session exists and the top
	 * activity is not already the login screen. A null top activity counts as not being the login
	 * screen. onActivityResult continues from request code 1.
	 */
	public void popupLogin(){
		Activity activity = ScreenManager.getScreenManager().currentActivity();
		if (!SharePreferenceHelper.IsLogin(getApplicationContext())) {
			Class currentActivity = null;
			if(activity != null){
				currentActivity = activity.getClass();
			}
			if(AccountLoginActivity.class.equals(currentActivity) ==true){
				
			}else{
				Intent intent = new Intent();
				intent.setClass(this, AccountLoginActivity.class);
				startActivityForResult(intent, 1);
			}
		} 
	
	}
	
	/**
	 * 检查账号的workstation是否存在
	 */
	public void doubleCheckAccount() {
		// Logs in again with the stored offline credentials and is skipped when either one is
		// missing. On success the header is refreshed and the permission hint may show. On failure
		// with error code "-99" only the message is shown. Any other code clears admin, shop and
		// token and opens login, unless there is no top activity or it is the login screen.
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			RememberEntity localAccount = SharePreferenceHelper.GetOfflineAccount(getApplicationContext());
			
			if (localAccount != null) {
				String account = localAccount.getAdmin();
				String psw = localAccount.getPsw();
				if (account != null && psw != null) {
					Log.e(TAG, "doubleCheckAccount----");
					if (accountService == null) {
						accountService = new AccountService(getApplicationContext());
					}
					accountService.Login(account, psw, new PostRecordCodeListener() {
						
						@Override
						public void onFinish(String succString) {
							updateShopInfo();
							hintDialog();
						}
						
						@Override
						public void onFailed(String failString, String errorCode) {
							if(!errorCode.equalsIgnoreCase("-99")){
								ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.account_abnormal), false);
								if(ScreenManager.getScreenManager().currentActivity()!=null){
									if(ScreenManager.getScreenManager().currentActivity().getClass()!=AccountLoginActivity.class){
										if(!MainActivity.this.equals(ScreenManager.getScreenManager().currentActivity())){
											 ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
										}
										SharePreferenceHelper.saveAdmin(getApplicationContext(), null);
										SharePreferenceHelper.saveShop(getApplicationContext(), null);
										SharePreferenceHelper.updateToken(null,getApplicationContext());
										popupLogin();
									}
								}
								
							}else{
								ToastHelper.showMsg(getApplicationContext(), failString, false);
							}
							
						}
					});
				}
			}
		}
		
	}
	/**
	 *权限提示弹窗 
	 */
	private void hintDialog(){
		// Acts only when the build fingerprint contains one vendor string. On the first login
		// there (ISFIRSTLOGING still 0), and unless NetworkUtil reports -1, it shows a dialog
		// whose OK button opens this package's app-details settings page. The flag is then set to
		// 1 for that vendor even when the dialog was skipped.
		int hint = SharePreferenceHelper.getIntValue(getApplicationContext(), "ISFIRSTLOGING");
		if(Build.FINGERPRINT.contains("Xiaomi")){//小米
			if(hint==0&&NetworkUtil.isNetworkEnabled(this)!=-1){
				  final Dialog dialog = new Dialog(this, R.style.qr_dialog);
		        	View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.hint_dialog, null);
		        	Button dialog_button_ok = (Button)view.findViewById(R.id.dialog_button_ok);
			   			dialog_button_ok.setOnClickListener(new  View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							Uri packageURI = Uri.parse("package:com.fennonor.mycardtoon.activity");
						    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
						    startActivity(intent);
						}
					});
		   			Button dialog_button_cancel = (Button)view.findViewById(R.id.dialog_button_cancel);
		   			dialog_button_cancel.setOnClickListener(new  View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
			   				}
			   			});
					dialog.setContentView(view);
					dialog.show();
			}
			SharePreferenceHelper.setIntValue(getApplicationContext(), "ISFIRSTLOGING", 1);
		}
	}
	
	/**
	 * showSycnMember
	 */
	public void showSycnMember() {
		// Needs a stored admin. If the local member table is empty but the shop's stored modified
		// time is not "0", the user is asked to confirm a full download, and only when
		// MainActivity is the top activity. In every other case an incremental sync runs instead.
		Log.e(TAG, "showSycnMember");
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			if(memberBLL == null){
				memberBLL = new MemberBLL(getApplicationContext());
			}
			int total = memberBLL.getMemberCount();
			Log.e(TAG, "Total:" + total);
			Admin admin = SharePreferenceHelper.GetAdmin(getApplicationContext());
			if (admin != null) {
				String modifydTime = SharePreferenceHelper.getModifiedTime(getApplicationContext(), admin.getBid());
				if (total == 0 && !"0".equals(modifydTime)) {
					if(equals(ScreenManager.getScreenManager().currentActivity())){//只有当前页面为MainActivity的时候才显示
						showSycnMemberDialog();
					}else{
						sycnMember(false);
					}
				} else {
					sycnMember(false);
				}
			}
		}
		
	}

	/**
	 * The dialog cannot be cancelled by tapping outside. Confirming starts loadMembersFromWeb, and
	 * cancelling just closes it.
	 */
	private void showSycnMemberDialog() {
		AlertDialog builder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.attention))
                .setMessage(getResources().getString(R.string.sync_member_remind))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_Ensure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                        loadMembersFromWeb();
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();     
                    }
                }).create(); 		
		builder.show();
		 // Change Title Text AlignMent
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(builder);
            // Change Title
            Field mTitleView = mAlertController.getClass().getDeclaredField(
                    "mTitleView");
            mTitleView.setAccessible(true);
            TextView mTitleTextView = (TextView) mTitleView.get(mAlertController);
            mTitleTextView.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
	}

	/**
	 * sycnMember
	 */
	public void sycnMember(Boolean isfirst) {
		// Creates one SyncHelper lazily and passes the first-load flag through. Every caller in
		// this class passes false.
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			if (syncHelper == null) {
				syncHelper = new SyncHelper(getApplicationContext());
			}
			syncHelper.beginSync(isfirst);
		}
	}

 // member first load
 	private void loadMembersFromWeb() {
 		// The loading indicator is hidden on both success and failure, and failures are shown as a
 		// toast.
 		if(memberLoader == null){
 			memberLoader = new MemberLoader(getApplicationContext());
 		}
 		showLoading(getResources().getString(R.string.synchronization_data));
 		memberLoader.firstLoadFromWeb(new MemberLoader.onLoaderSucListener() {
 			
			@Override
			public void onFinish(String succString) {
				hideLoading();
			}
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
 		});
 	}

 	/**
 	 * Schedules a member sync every syncInterval on a Handler created on this thread. The runnable
 	 * re-posts itself only while isSyncMemberRunning is true and the app is in the foreground.
 	 * Once backgrounded, the chain stops at its next run but the flag stays true until the next
 	 * cancel. Cancelling before posting keeps the repeated calls from the startup chain from
 	 * stacking two chains.
 	 */
 	public void syncMemberTimer() {
 		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
 			if(timerHandler == null){
 				timerHandler = new Handler();
 			}
 			
 	 		if (synRunnable == null) {
 	 			synRunnable = new Runnable() {
 	 				@Override
 	 				public void run() {
 	 					if (isSyncMemberRunning && AppOnForegroundHelper.isAppOnForeground(MainActivity.this)) {
 	 						Log.e(TAG, "begin syncMemberTimer....");
 	 						sycnMember(false);
 	 						timerHandler.postDelayed(synRunnable, syncInterval);
 	 					}
 	 				}
 	 			};
 	 		}
 	 		cancelSyncMemberTimer();
 	 		if (isSyncMemberRunning == false) {
 	 			timerHandler.postDelayed(synRunnable, syncInterval);
 	 			isSyncMemberRunning = true;
 	 		}
 		}
 		
 	}

 	/**
 	 * Removes any pending run and clears the flag. It does nothing if no chain was started.
 	 */
 	public void cancelSyncMemberTimer() {
 		if (isSyncMemberRunning && synRunnable != null && timerHandler != null) {
 			Log.e(TAG, "end syncMemberTimer....");
 			timerHandler.removeCallbacks(synRunnable);
 			isSyncMemberRunning = false;
 		}
 	}

	/**
	 * Draws the QR for the given text at one of two sizes and flips scaleflag, so taps on the code
	 * alternate between sizes. Example: a width of 1080 gives a 180×180 code, and the next call
	 * uses the measured card height, such as 540×540. An encoding error is logged and leaves the
	 * old image, but the flag still flips.
	 */
	private void generateCode(String code) {
		Bitmap qrCodeBitmap = null;
		if (!scaleflag) {
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(code, width / 6,
						width / 6);
			} catch (WriterException e) {
				Log.e(TAG, "qrCodeBitmap :" + e.toString());
			}
			scaleflag = true;
		} else {
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(code, height, height);
			} catch (WriterException e) {
				Log.e(TAG, "qrCodeBitmap :" + e.toString());
			}
			scaleflag = false;
		}

		if (qrCodeBitmap != null) {
			iv_qrcode.setImageBitmap(qrCodeBitmap);
		}
	}

 	/**
	 * 处理扫码结果
	 * @param result
	 */
	private void handleScan(String result) {
		// Links from the shop domain are handled by their exact parameter count. Only C, or B and
		// C, go through the member lookup. B, C and SN go to the same-shop check. Four parameters
		// with TYPE "2" start a coupon lookup, and any other TYPE uses the same-shop check. Other
		// domains or counts, or a helper returning false, open the generic result screen. For
		// example, ?B=12&C=34&SN=7 has three parameters.
		Boolean isCheckLink = false;
		if (result.contains("cardshop.example")) {
			// 当链接的参数只有C的时候 直接跳转会员充值
			// 当链接的参数有B和C的时候 直接跳转会员充值
			// 当链接的参数有B,C,SN的时候,判断B是否是同商家的二维码，不是则弹出Toast,是则跳转收款页面
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
			// Unregistered parameters must be allowed, otherwise the sanitizer drops B, C, SN and
			// TYPE and every count check fails.
			sanitizer.setAllowUnregisteredParamaters(true);
			sanitizer.parseUrl(result);
			if (sanitizer.getParameterList().size() == 1 && sanitizer.getValue("C") != null) {
				String cid = sanitizer.getValue("C");
				isCheckLink = intentActionToReceiptPage(cid);
			} else if (sanitizer.getParameterList().size() == 2
					&& sanitizer.getValue("C") != null
					&& sanitizer.getValue("B") != null) {
				String cid = sanitizer.getValue("C");
				isCheckLink = intentActionToReceiptPage(cid);
			} else if (sanitizer.getParameterList().size() == 3
					&& sanitizer.getValue("B") != null
					&& sanitizer.getValue("C") != null
					&& sanitizer.getValue("SN") != null) {
				String bid = sanitizer.getValue("B");
				String cid = sanitizer.getValue("C");
				String sn = sanitizer.getValue("SN");
				isCheckLink = intentActionToReceiptPage(cid, sn, bid);
			} else if (sanitizer.getParameterList().size() == 4
					&& sanitizer.getValue("B") != null
					&& sanitizer.getValue("C") != null
					&& sanitizer.getValue("SN") != null
					&& sanitizer.getValue("TYPE") != null) {//获取优惠券详情
				String bid = sanitizer.getValue("B");
				String cid = sanitizer.getValue("C");
				String sn = sanitizer.getValue("SN");
				String type = sanitizer.getValue("TYPE");
				if("2".equals(type)){
					isCheckLink = true;
					getScanCouponInfo(sn,cid);
				}else{
					isCheckLink = intentActionToReceiptPage(cid, sn, bid);
				}
			}
		}
		if (!isCheckLink) {
			jumpToOtherQrResult(result);
		}
	}
	
	/**
	 * 获取扫描优惠券详情
	 * @param SN
	 */
	private void getScanCouponInfo(final String SN,final String cid){
		// Looks up coupon SN while showing a loading indicator. A null result just closes the
		// indicator. A non-null result opens the confirmation dialog, which passes SN and cid on
		// to checkInCoupon.
		if(discountCouponService == null){
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.reading));
		discountCouponService.getScanDiscountCouponInfo(SN, new GetOneRecordListener<TicketCouponInfoResp>() {
			
			@Override
			public void onFinish(TicketCouponInfoResp couponInfoResp) {
				hideLoading();
				if(couponInfoResp != null){
						showCouponDialog(couponInfoResp,SN,cid);
				}
			}
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});
	}
	
	/**
	 * 显示查询优惠券详情
	 * @param couponInfoResp
	 * @param SN
	 */
	private void showCouponDialog(final TicketCouponInfoResp couponInfoResp,final String SN,final String cid){
		// The dialog cannot be cancelled by tapping outside. It is titled with the coupon title
		// and shows its end date, and only the use button redeems. The title is centered with the
		// same reflection as the member-sync dialog.
		AlertDialog builder = new AlertDialog.Builder(this)
        .setTitle(couponInfoResp.getTitle())
        .setMessage(getString(R.string.end_time_to)+couponInfoResp.getEnddate())
        .setCancelable(false)
        .setPositiveButton(getResources().getString(R.string.btn_use), new DialogInterface.OnClickListener() {
        	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				checkInCoupon(SN,cid);
			}
		}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		builder.show();
		 // Change Title Text AlignMent
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(builder);
            // Change Title
            Field mTitleView = mAlertController.getClass().getDeclaredField(
                    "mTitleView");
            mTitleView.setAccessible(true);
            TextView mTitleTextView = (TextView) mTitleView.get(mAlertController);
            mTitleTextView.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
	
	}
	
	/**
	 * 执行用优惠券
	 * @param SN
	 */
	private void checkInCoupon(String SN,String cid){
		// Redeems coupon SN for member cid. The listener's message is shown as a toast on both
		// outcomes.
		if(discountCouponService == null){
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.processing));
		discountCouponService.checkInCoupon(SN,cid, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), succString, false);
			}
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});
	}
	/**
	 * Matches digits only. Because the pattern allows zero digits, the empty string also counts:
	 * "" and "0042" pass, while "12a" fails.
	 */
	public static boolean isNumeric(String cid){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(cid).matches();
	}

	/**
	 * 
	 * @param cid 之判断C存在时候的方法
	 * @return
	 */
	private boolean intentActionToReceiptPage(String cid) {
		// Returns true once a non-empty numeric C has been checked against the local members. A
		// found member opens the receipt screen with cid as an int; a missing one gets a
		// not-your-member toast. A non-numeric C shows a recognition-error toast and returns
		// false. An empty C passes isNumeric, fails the emptiness check and returns false without
		// a toast. On false, handleScan also opens the generic result page.
		boolean isHandled = true;
		if(isNumeric(cid)){
			if (cid != null && !StringUtils.isEmpty(cid)) {
				if(memberBLL == null){
					memberBLL = new MemberBLL(getApplicationContext());
				}
				SyncMember member = memberBLL.getSoftMemberDetail(cid);
				if (member != null) {
					Intent intent = new Intent();
					intent.putExtra("cid", Integer.parseInt(cid));
					intent.setClass(getApplicationContext(), ReceiptNewActivity.class);
					startActivity(intent);
				} else {
					ToastHelper.showMsg(this, getResources().getString(R.string.member_user_notyou), false);
				}
				return isHandled;
			}
		}else{
			ToastHelper.showMsg(getApplicationContext(), "二维码识别错误", false);
		}
		isHandled = false;
		return isHandled;
	}

	/**
	 * C与B存在时进行判断并且跳转会员页面的方法
	 * @param cid
	 * @param sn
	 * @param bid
	 * @return
	 */
	private boolean intentActionToReceiptPage(String cid, String sn,
			String bid) {
		// Needs numeric C and B. A non-empty C then counts as handled. The receipt screen opens
		// with cid and sn only when B equals the current shop's bid as a string, so "007" does not
		// match "7". Otherwise a toast says the code belongs to another shop. shop is the one set
		// by updateShopInfo.
		boolean isHandled = false;
		if(isNumeric(cid)&&isNumeric(bid)){
			if (cid != null && !StringUtils.isEmpty(cid)) {
				//B与当前商家一致时才跳转，否则Toast提示
				if(bid.equals(shop.getBid())){
					Intent intent = new Intent();
					intent.putExtra("cid", Integer.parseInt(cid));
					intent.putExtra("sn", sn);
					intent.setClass(getApplicationContext(), ReceiptNewActivity.class);
					startActivity(intent);
				}else{
					ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.coupon_notyou), false);
				}
				isHandled = true;
			} 
		}else{
			ToastHelper.showMsg(getApplicationContext(), "二维码识别错误", false);
		}
		return isHandled;
	}
	
	/**
	 * Passes the raw scanned text unchanged under the "result" extra.
	 */
	private void jumpToOtherQrResult(String result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setClass(getApplicationContext(), QrResultActivity.class);
		startActivity(intent);
	}

	/**
	 * Every resume redraws the badges from the static counts and re-arms the double-back exit.
	 * Without a session it asks for login and drops the return-from-background flag, since
	 * onActivityResult runs the chain after login. With a session, backendBecomeActive runs the
	 * chain only if onStop saw the app leave the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		 Log.e(TAG, "onResume");
		updateBadge();
		
		doubleBackToExitPressedOnce = false;
		if (!SharePreferenceHelper.IsLogin(getApplicationContext())) {
			popupLogin();
			isBackIntoTheFrontDesk = false;
		}else{
			backendBecomeActive();
		}
	}


	/**
	 * backendBecomeActive
	 */
	public void backendBecomeActive() {
		// Runs the same sequence as onCreate's session branch, guarded by isBackIntoTheFrontDesk.
		// The flag is cleared afterwards, so one return from the background causes one run.
		if (SharePreferenceHelper.IsLogin(getApplicationContext()) && isBackIntoTheFrontDesk) {
			 Log.e(TAG, "~~~~~~~~~~~~~~~backendBecomeActive");
			 //检查设备是否被登出或者停用
			 checkDevice();
			 //1.检查帐号工作站还存在否
			 doubleCheckAccount();
			 //2.更新数据
			 prepareData();
			 //3.运行启动所需要的后台方法
			 loadBaseNeedLoginMethod();
			 isBackIntoTheFrontDesk = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Applies the exit transition stored in AnimCommon only when both values differ from 1, then
	 * clears them, before the base pause runs.
	 */
	@Override
	public void onPause() {
		// 退出动画
		if (AnimCommon.in != 1 && AnimCommon.out != 1) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();
		// This is where the flag checked by backendBecomeActive on the next onResume is set, and
		// only when AppOnForegroundHelper reports the app as not in the foreground.
		if (!AppOnForegroundHelper.isAppOnForeground(this)) {
			Log.e(TAG, "onStop background");
			isBackIntoTheFrontDesk = true;
		}
	}

	@Override
	public void finish() {
		Log.e(TAG, "finish");
		// Clears ScreenManager's whole activity stack before finishing. A second back press or a
		// cancelled login ends up here.
		ScreenManager.getScreenManager().removeAllActivity();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		 Log.e(TAG, "onDestroy");
		// Stops ShareSDK and unregisters the receiver added in registerNotice.
		ShareSDK.stopSDK(this);
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The first press only sets the flag and shows the hint toast. A second press before the
		// next onResume leaves through super.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		}else{
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.exit_press_back_twice_message, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 OK: login finished, so push registration, the hint dialog, data refresh and
		// the background loads run. Request 2 OK: unless the login screen is on top, the other
		// screens are popped and admin, shop and token are cleared. Request 7 OK: the scanner's
		// "result" extra is parsed. A cancelled request 1 finishes this screen. super runs last in
		// every case.
		if(resultCode == RESULT_OK){
			if (requestCode == 1){
				 Log.e("login", "login completed");
				 //配置推送消息
				 configPushMessage();
				 hintDialog();
				prepareData();
				 loadBaseNeedLoginMethod();
			}else if(requestCode == 2){
				 if(ScreenManager.getScreenManager().currentActivity().getClass()==AccountLoginActivity.class){
	    			 
	    		 }else{
	    			 if(!ScreenManager.getScreenManager().currentActivity().equals(this)){
	    				 ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
	    			 }
	    			 SharePreferenceHelper.saveAdmin(getApplicationContext(), null);
	    			 SharePreferenceHelper.saveShop(getApplicationContext(), null);
	    			 SharePreferenceHelper.updateToken(null,getApplicationContext());
	    		 }
			} else if (requestCode ==7) {// 扫码返回结果
				if(data != null){
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("result");
					Log.e(TAG, "scan:" + scanResult);
					handleScan(scanResult);
				}
			}
			
		} else if (resultCode == RESULT_CANCELED) {
			if(requestCode == 1){
				Log.e(TAG, "exit by login");
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Each rel_ container falls through to its button's case, so both views share one action.
		switch (v.getId()) {
		case R.id.btn_extend:
			Intent intentExt = new Intent(this, MorePolicyActivity.class);
			// The button is visible only when this URL is non-empty, as set by prepareData.
			intentExt.putExtra("website", aclResp.getExtendurl());
			intentExt.putExtra("title",getResources().getString(R.string.extend));
			startActivity(intentExt);
			break;
		case R.id.btnMore:
			MobclickAgent.onEvent(getApplicationContext(), "home_more");
			Intent more = new Intent(this, MoreActivity.class);
			startActivityForResult(more, 101);
			break;
		case R.id.iv_cardbg:
			Intent intent = new Intent(this, MoreDesignCardActivity.class);
			startActivity(intent);
		
			break;
		case R.id.iv_qrcode:
			// Encodes the shop link again at the other size, so each tap switches between the
			// small and large code.
			generateCode("http://www.cardshop.example/?B=" + shop.getBid());
			break;
		case R.id.rel_transaction:	
		case R.id.btn_transaction: {
			MobclickAgent.onEvent(getApplicationContext(), "home_qrcodeCharge");
			Intent receipdetail = new Intent(this, ReceiptNewActivity.class);
			startActivity(receipdetail);
			break;
		}
		case R.id.rel_market:	
		case R.id.btn_market:{
			MobclickAgent.onEvent(getApplicationContext(), "home_extend");
			Intent promotion = new Intent(this, PromotionThePlatformActivity.class);
			startActivity(promotion);
			break;
		}
		case R.id.rel_member:
		case R.id.btn_member: {
			MobclickAgent.onEvent(getApplicationContext(), "home_memberManager");
			Intent member = new Intent(this, AddNewMemberActivity.class);
			startActivity(member);
			break;
	}
			
		case R.id.rel_statistics:
		case R.id.btn_statistics: {
			// When the ACL has a bill URL, it opens in the web page screen, and the break inside
			// the if skips the native statistics screen. The analytics event and the native screen
			// run only when no bill URL exists.
			if(aclResp != null){
				if (StringUtils.isNotEmpty(aclResp.getBillurl())) {
					Intent statistics = new Intent(this, MorePolicyActivity.class);
					statistics.putExtra("website", aclResp.getBillurl());
					statistics.putExtra("title",getResources().getString(R.string.homt_trade_statistic));
					startActivity(statistics);
					break;
				}
			}
			MobclickAgent.onEvent(getApplicationContext(), "home_transStatistics");
			Intent _statistics = new Intent(this, TradeStatisticsActivity.class);
			startActivity(_statistics);
			break;
		}
		case R.id.rel_scan:
		case R.id.btn_scan: {
			MobclickAgent.onEvent(getApplicationContext(), "home_scan");
			Intent scan = new Intent(this, CaptureActivity.class);
			// Request code 7 matches the scan branch in onActivityResult.
			startActivityForResult(scan, 7);
			break;
		}
		case R.id.rel_book:
		case R.id.btn_book: {
			MobclickAgent.onEvent(getApplicationContext(), "home_book");
			Intent book = new Intent(this, BookActivity.class);
			startActivity(book);
			break;
		}
		// Hides the overlay and saves the flag that isShowGuidancePage checks.
		case R.id.iv_guidance:
			iv_guidance.setVisibility(View.GONE);
			SharePreferenceHelper.setGuidancePage(getApplicationContext(), "guidance_main");
			break;
		}
	}

	/**
	 * After the card image loads, a rounded-corner copy replaces it in iv_cardbg. If the loaded
	 * bitmap is null or rounding returns null, the image the loader set stays.
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			iv_cardbg.setDrawingCacheEnabled(true);
			 if(loadedImage!= null){
				Bitmap roundBitmap= BitmapHelper.getRoundedCornerBitmap(loadedImage);
				if(roundBitmap!=null){
					iv_cardbg.setImageBitmap(roundBitmap);
				}
				
			 }
		}

	}
	
	/**
	 * While a loading indicator is showing, the back action is only logged. Otherwise it sets
	 * isBackAllowed.
	 */
	@Override
	void backClicked() {
		boolean isloading = isShowingLoading();
		if (isloading) {
			Log.e(TAG,"backClicked");
		} else {
			isBackAllowed = true;
		}

	}
	
	@Override
	public void reloadData() {
		
	}

}
