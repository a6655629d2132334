/*
 * Settings menu for a shop account. It wires each row to open another screen, check for updates,
 * share the shop, or log out, with backup and privacy limited by the stored admin role. Unread
 * feedback and order badges are drawn from static counts kept in CheckMsgService, refreshed when a
 * local broadcast arrives while this screen is the current one. onCreate must run prepareView
 * before checkShopSwitch and updateBadgeCount, because those use the views and badges it creates.
 * onDestroy undoes the ShareSDK start and the receiver registration made in onCreate.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fennonor.android.viewbader.BadgeView;
import com.fennonor.app.constant.Constant;
import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.helper.LanguageHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.helper.UpdateVersionHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.DeviceService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.OnGroupChangedListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "MoreActivity";

	private Button backBtn;
	private ImageView iv_guidance;
	private TextView txtTitle;
	
	private RelativeLayout setting_info_layout;
	private RelativeLayout setting__account_info_layout;
	private RelativeLayout card_design_layout;// 卡片设计
	private RelativeLayout card_share_layout;// 分享卡券
	
	
	private RelativeLayout contact_us_layout;// 联系我们
	private RelativeLayout feedback_record_layout;//问题反馈
	
	private RelativeLayout conversion_rate_layout;// 汇率查询
	private RelativeLayout testing_newversion_layout;// 检测新版本
	private RelativeLayout information_backups_layout;// 信息备份
	private RelativeLayout merchants_privacy_layout;//商户隐私
	private RelativeLayout change_password_layout;// 修改密码
	private RelativeLayout language_layout;// 语言
	private RelativeLayout user_agreement_layout;// 用户协议
	private TextView txtVersion;// 版本号
	private Button loginOutButton;// 登出按钮
	/**
	 * Loaded lazily from SharePreferenceHelper on the first share tap and then reused; it stays
	 * null if nothing is stored.
	 */
	private Shop shop;
	/**
	 * Loaded lazily on the first backup or privacy tap; its role id decides whether those screens
	 * open.
	 */
	private Admin admin;
	
	/**
	 * Created only when the user confirms logout, then kept for later use.
	 */
	private DeviceService deviceService;// 注销设备 deviceToken
	
	/**
	 * Both badges attach to a row label and show a count only when the matching CheckMsgService
	 * count is nonzero.
	 */
	private BadgeView feedbackBadge;
	private BadgeView orderBadge;
	
	private TextView tv_feedback;
	private TextView tv_order;
	
	private RelativeLayout order_list_layout;//订单
	
	/**
	 * Reused by every tap in onClick, so it only ever holds the most recently built navigation
	 * intent.
	 */
	private Intent intent;
	
	private TextView is_privacy;// 隐私密码
	
	/**
	 * Request codes that let onActivityResult tell which child screen returned; each is paired
	 * with one startActivityForResult call in onClick.
	 */
	private final static int INTENT_ACTION_TO_FEEDBACK = 1;
	private final static int INTENT_ACTION_TO_LANGUAGE = 2;
	private final static int INTENT_ACTION_TO_BIZ_PRIVACY=3;
	private final static int INTENT_ACTION_TO_ORDER_LIST = 4;
	
	/**
	 * Both are replaced on every registerNotice call and unregistered in onDestroy.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;
	
	private CheckMsgService checkMsgService;
	
	/**
	 * Set by the share listener and consumed in onResume, so returning from an external sharing
	 * app is treated differently from a normal resume.
	 */
	private boolean isJumpOutOfAppSharing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		ShareSDK.initSDK(this);
		prepareView();
		checkShopSwitch();
		updateBadgeCount();
		isShowGuidancePage();
		registerNotice();
	}

	@Override
	void reloadData() {

	}

	private void prepareView() {

		// back
		backBtn = (Button) this.findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		
		tv_feedback = (TextView) findViewById(R.id.tv_feedback);
		feedbackBadge = new BadgeView(this, tv_feedback);
		// Both badges use position 5, so they sit at the same place on their row labels.
		feedbackBadge.setBadgePosition(5);
		
		tv_order = (TextView) findViewById(R.id.tv_order);
		orderBadge = new BadgeView(this, tv_order);
		orderBadge.setBadgePosition(5);
		
		loginOutButton = (Button) findViewById(R.id.login_out_Button);
		

		txtVersion = (TextView) findViewById(R.id.versionNumber);
		// Falls back to an empty label when the package lookup fails.
		txtVersion.setText(getCurrentVersion());
		
		is_privacy  = (TextView) findViewById(R.id.is_privacy);
		// Sets the privacy label from stored settings before any tap; onActivityResult calls it
		// again after the privacy screen returns.
		isPrivacy();

		// 登出
		loginOutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Dialog d = new AlertDialog.Builder(MoreActivity.this)
						.setMessage(
								getResources().getString(
										R.string.notarize_exit))
						.setTitle(getResources().getString(R.string.warning))
						.setPositiveButton(
								getResources().getString(R.string.vision_sure),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0,
											int arg1) {

										// The service is created only on first use and then reused
										// if logout is confirmed again.
										if (deviceService == null) {
											deviceService = new DeviceService(
													getApplicationContext());
										}

										// The unregister call's result is only logged; the local
										// clearing below runs at once without waiting for it.
										deviceService.unregisterDeviceToken(new PostRecordResponseListener() {

											@Override
											public void onFinish(
													String succString) {
												Log.i("Logout",
														"un register device suc");
											}

											@Override
											public void onFailed(
													String failString) {
												Log.e("Logout",
														"un register device failed");
											}
										});

										MobclickAgent.onEvent(getApplicationContext(), "more_exit");
										
										// Clears the stored admin, shop and token so the next
										// launch sees no signed-in account.
										SharePreferenceHelper.saveAdmin(
												getApplicationContext(), null);
										SharePreferenceHelper.saveShop(
												getApplicationContext(), null);
										SharePreferenceHelper.updateToken(null,
												getApplicationContext());
										// RESULT_OK tells the caller the user logged out, unlike
										// the back button, which returns RESULT_CANCELED.
										setResult(RESULT_OK);
										finish();
									}
								})

						.setNegativeButton(
								getResources().getString(
										R.string.vision_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								}).create();
				// The reflection below needs the dialog already shown so its title view exists.
				d.show();
				// 通过反射将对话框标题居中
				try {
					// Reads the private mAlert controller, then its mTitleView field; if either
					// field is absent, the exception is caught and logged and the title keeps its
					// default gravity.
					Field mAlert = AlertDialog.class
							.getDeclaredField("mAlert");
					mAlert.setAccessible(true);
					Object alertController = mAlert.get(d);
					Field mTitleView = alertController.getClass()
							.getDeclaredField("mTitleView");
					mTitleView.setAccessible(true);
					TextView title = (TextView) mTitleView.get(alertController);
					title.setGravity(Gravity.CENTER);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

			}
		});
		
		setting_info_layout = (RelativeLayout) findViewById(R.id.setting_info_layout);// 商户信息
		setting_info_layout.setOnClickListener(this);
		
		setting__account_info_layout = (RelativeLayout) findViewById(R.id.setting__account_info_layout);// 管理员帐号设置
		setting__account_info_layout.setOnClickListener(this);
		
		card_design_layout = (RelativeLayout) findViewById(R.id.card_design_layout);// 卡片设计
		card_design_layout.setOnClickListener(this);
		
		feedback_record_layout = (RelativeLayout)findViewById(R.id.feedback_record_layout);// 问题反馈
		feedback_record_layout.setOnClickListener(this);
		
		conversion_rate_layout = (RelativeLayout) findViewById(R.id.conversion_rate_layout);// 汇率查询
		conversion_rate_layout.setOnClickListener(this);
		
		card_share_layout = (RelativeLayout) findViewById(R.id.card_share_layout);// 分享卡券
		card_share_layout.setOnClickListener(this);
		
		merchants_privacy_layout = (RelativeLayout) findViewById(R.id.merchants_privacy_layout);// 商户隐私
		merchants_privacy_layout.setOnClickListener(this);
		
		change_password_layout = (RelativeLayout) findViewById(R.id.change_password_layout);// 修改密码
		change_password_layout.setOnClickListener(this);
		
		language_layout = (RelativeLayout) findViewById(R.id.language_layout);// 多语言
		language_layout.setOnClickListener(this);
		
		contact_us_layout = (RelativeLayout)findViewById(R.id.contact_us_layout);// 联系我们
		contact_us_layout.setOnClickListener(this);
		
		testing_newversion_layout = (RelativeLayout) findViewById(R.id.testing_newversion_layout);// 检测新版本
		testing_newversion_layout.setOnClickListener(this);
		
		user_agreement_layout = (RelativeLayout) findViewById(R.id.user_agreement_layout);// 用户协议
		user_agreement_layout.setOnClickListener(this);
		
		information_backups_layout = (RelativeLayout) findViewById(R.id.information_backups_layout);// 信息备份
		information_backups_layout.setOnClickListener(this);
		
		order_list_layout = (RelativeLayout) findViewById(R.id.order_list_layout);// 订单
		order_list_layout.setOnClickListener(this);
		
		
	}
	
	/**
	 * 根据开关设置订单列表的显示，目前订单列表始终隐藏
	 */
	private void checkShopSwitch() {
		
		// A missing switch object, a missing production key, or any value of that key all lead to
		// the same result.
		JSONObject switchObj = SharePreferenceHelper.getSwitch(getApplicationContext());
		
		if (switchObj != null) {
			
			Log.i(TAG, "checkShopSwitch production = " + switchObj.toString());
			
			try {
				if ("1".equals(switchObj.getString("production"))) {
					//订单暂时屏蔽
					order_list_layout.setVisibility(View.GONE);
				} else {
					//订单默认不开
					order_list_layout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				order_list_layout.setVisibility(View.GONE);
				Log.i(TAG, "checkShopSwitch JSONException " + e.toString());
			}
		} else {
			order_list_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断是否显示引导页
	 */
	private void isShowGuidancePage() {
		// The guidance_more flag is saved before the image is shown, so the overlay appears at
		// most once even if the user never taps it.
		if (! SharePreferenceHelper.getGuidancePage(getApplicationContext(), "guidance_more")) {
			// 设置标记，下次进入不再显示
			SharePreferenceHelper.setGuidancePage(getApplicationContext(), "guidance_more");
			iv_guidance = (ImageView)findViewById(R.id.iv_guidance);
			iv_guidance.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the overlay only hides it; the flag was already stored above.
					iv_guidance.setVisibility(View.GONE);
				}
			});
			iv_guidance.setBackgroundResource(R.drawable.guidance_more);
			iv_guidance.setVisibility(View.VISIBLE);
		}
	}

	private void isPrivacy() {
		// With no stored privacy response, the label falls back to the not_privacy text.
		PrivacyResp privacyResp = SharePreferenceHelper.GetPrivacyResp(getApplicationContext());
		
		if (privacyResp != null) {
			// Only the value "1" (any case) counts as password protection on; any other value
			// shows not_privacy.
			if (privacyResp.getIsopenpsw().equalsIgnoreCase("1")) {
				is_privacy.setText(getResources().getString(R.string.is_privacy));
			} else {
				is_privacy.setText(getResources().getString(R.string.not_privacy));
			}
		} else {
			is_privacy.setText(getResources().getString(R.string.not_privacy));
		}
		
	}

	private String getCurrentVersion() {

		String new_version = "";
		PackageManager pkgmanager = getPackageManager();

		try {
			// Looks up this package's own versionName. For example, versionName "2.1" gives the
			// current_version text followed by "2.1".
			PackageInfo pi = pkgmanager.getPackageInfo(
					"com.fennonor.mycardtoon.activity", 0);
			new_version = getResources()
					.getString(R.string.current_version)
					+ pi.versionName;
			// On NameNotFoundException the stack trace is printed and the empty initial value is
			// returned.
			return new_version;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return new_version;

	}
	
	private void checkMsg() {
		if (checkMsgService == null) {
			checkMsgService = new CheckMsgService(getApplicationContext());
		}
		
		// A null response is ignored, so the existing badge counts stay as they were.
		checkMsgService.checkMsg(new GetOneRecordListener<CheckMsgResp>() {

			@Override
			public void onFinish(CheckMsgResp data) {
				
				if (data != null) {
					afterCheckMsg(data);
				}
			}

			@Override
			public void onFailed(String Message) {
				Log.e(TAG, Message);
			}
		});
	}
	
	private void afterCheckMsg(CheckMsgResp msgResp) {
		
		// B5 holds the feedback count and B12 the order count, matching the ACTION_B5 and
		// ACTION_B12 broadcasts that trigger the check.
		CheckMsgService.FEEDBACK_BADGE_COUNT = msgResp.getB5();
		CheckMsgService.ORDER_BADGE_COUNT = msgResp.getB12();
		
		updateBadgeCount();
	}
	
	private void registerNotice() {
		// Drops any earlier receiver first, so a second call to onCreate does not leave two
		// receivers handling each notice.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B5");
        filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B12");
        filter.addAction("com.fennonor.cardtoon.notice.ACTION_LANGUAGE");
        
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Feedback and order notices trigger a server check only while ScreenManager
                // reports this activity as the current one; notices received while another screen
                // is in front are ignored here.
                if(intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B5")){
                	// 反馈信息
                	if (MoreActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
                		CheckMsgService.isMoreUIDownload = true;
						Log.e(TAG, "new feedback in notice");
						if (CheckMsgService.isMoreUIDownload) {
							// The shared flag is cleared before checkMsg runs.
							CheckMsgService.isMoreUIDownload = false;
							checkMsg();
						}
					}
                } else if(intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B12")) {
                	// 订单信息
                	if (MoreActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
                		CheckMsgService.isMoreUIDownload = true;
						Log.e(TAG, "new order in notice");
						if (CheckMsgService.isMoreUIDownload) {
							CheckMsgService.isMoreUIDownload = false;
							checkMsg();
						}
					}
                } else if(intent.getAction().equals("com.fennonor.cardtoon.notice.ACTION_LANGUAGE")) {
                	// A language change closes this screen so it can be rebuilt with the new
                	// strings.
                	finish();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	public void checkNewVersion() {
		// The loading indicator is hidden in both callbacks; only a failure also shows the message
		// as a toast.
		showLoading(getResources().getString(R.string.examine_version));
		UpdateVersionHelper updateVersionHelper = new UpdateVersionHelper(
				this);
		updateVersionHelper.checkUpdate(new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				hideLoading();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(MoreActivity.this, failString, true);
			}
		});
	};

	/**
	 * 选择语言
	 */

	private void chooseLanguage() {
		// The checked item starts from the shared Constant.selectedLaguageIndex, and each tap
		// writes it back before the user confirms.
		Dialog d = new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.more_contact_language_title))
				.setSingleChoiceItems(R.array.more_setLanguage_list,
						Constant.selectedLaguageIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								Constant.selectedLaguageIndex = i;
							}
						})
				.setPositiveButton(
						getResources().getString(
								R.string.more_contact_language_set),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 1 selects "en"; any other index, including the initial
								// one, falls back to "zh".
								String language = "zh";
								if (Constant.selectedLaguageIndex == 1) {
									language = "en";
								}
								// 调用本地语言切换辅助类来切换语言
								LanguageHelper.setLanguage(language,
										MoreActivity.this);

								// The choice is saved under the "Language" key. The reloadData
								// called next has an empty body in this class.
								SharePreferenceHelper.setStringValue(
										MoreActivity.this, "Language", language);

								reloadData();
							}
						})
				.setNegativeButton(
						getResources().getString(
								R.string.more_contact_language_cancel), null)
				.create();
		d.show();
	}
	
	/**
	 * 更新未读反馈数量和未读订单数量
	 */
	private void updateBadgeCount() {
		
		// Badges are updated only while the application holds a main activity; otherwise they keep
		// their current state.
		if (MyCardToonApplication.getInstance().mainActivity != null) {
			if (feedbackBadge != null) {
				// 默认隐藏BadgeView
				if (CheckMsgService.FEEDBACK_BADGE_COUNT == 0) {
					feedbackBadge.hide();
				} else {
					feedbackBadge.setText("" + CheckMsgService.FEEDBACK_BADGE_COUNT);
					feedbackBadge.show();
				}
			}
			
			if (orderBadge != null) {
				// 默认隐藏BadgeView
				if (CheckMsgService.ORDER_BADGE_COUNT == 0) {
					orderBadge.hide();
				} else {
					orderBadge.setText("" + CheckMsgService.ORDER_BADGE_COUNT);
					orderBadge.show();
				}
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.setting_info_layout://商户信息
			MobclickAgent.onEvent(getApplicationContext(), "more_shopDetail");
			intent = new Intent(MoreActivity.this,MoreShopInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.setting__account_info_layout://管理员
			intent = new Intent(MoreActivity.this,MoreSetingAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.order_list_layout://订单
			intent = new Intent(MoreActivity.this,MoreOrderlistActivity.class);
			startActivityForResult(intent, INTENT_ACTION_TO_ORDER_LIST);
			break;
		case R.id.card_design_layout://卡片设计
			MobclickAgent.onEvent(getApplicationContext(), "more_cardDesign");
			intent = new Intent(MoreActivity.this,MoreDesignCardActivity.class);
			startActivity(intent);
			break;
		case R.id.card_share_layout://分享卡券
			// Sharing needs the stored shop; if none is stored, the tap does nothing.
			if (shop == null) {
				shop = SharePreferenceHelper.GetShop(getApplicationContext());
			}
			
			if (shop != null) {
				showShare(false, null);
			}
			break;
		case R.id.feedback_record_layout: //问题反馈
			MobclickAgent.onEvent(getApplicationContext(), "more_feedBack");
			intent = new Intent(MoreActivity.this, MoreFeedbackActivity.class);
			startActivityForResult(intent, INTENT_ACTION_TO_FEEDBACK);
			break;
		case R.id.conversion_rate_layout://汇率查询
			intent = new Intent(MoreActivity.this, MoreRateActivity.class);
			startActivity(intent);
			break;
		case R.id.information_backups_layout: //信息备份
			// Role "1" may open backup, which also requires CheckIfPaid to return true. Role "3"
			// gets a no-permission toast, and any other role id gets no response.
			if (admin == null) {
				admin = SharePreferenceHelper.GetAdmin(getApplicationContext());
			}
			// 判断是否有操作权限
			if (admin != null) {
				if ("1".equals(admin.getRoleid())) {
					MobclickAgent.onEvent(getApplicationContext(), "more_backup");
					if (SharePreferenceHelper.CheckIfPaid(this)) {
						intent = new Intent(MoreActivity.this, MoreBackupActivity.class);
						startActivity(intent);
					}
				} else if ("3".equals(admin.getRoleid())) {
					// 店员权限不够
					ToastHelper.showMsg(
							MoreActivity.this,
							getResources().getString(R.string.you_have_no_legal_power_operation),
							false);
				}
			}
			
			break;
		case R.id.merchants_privacy_layout://商户隐私
			// Same role rule as backup, without the payment check; the screen is opened for a
			// result so the privacy label can refresh.
			if (admin == null) {
				admin = SharePreferenceHelper.GetAdmin(getApplicationContext());
			}
			// 判断是否有操作权限
			if (admin != null) {
				if ("1".equals(admin.getRoleid())) {
					MobclickAgent.onEvent(getApplicationContext(), "more_privacy");
					intent = new Intent(MoreActivity.this,MoreBizPrivacyActivity.class);
					startActivityForResult(intent, INTENT_ACTION_TO_BIZ_PRIVACY);
				} else if ("3".equals(admin.getRoleid())) {
					// 店员权限不够
					ToastHelper.showMsg(
							MoreActivity.this,
							getResources().getString(R.string.you_have_no_legal_power_operation),
							false);
				}
			}
			break;
		case R.id.change_password_layout://修改密码
			MobclickAgent.onEvent(getApplicationContext(), "more_modifyPwd");
			intent = new Intent(MoreActivity.this, MoreChangePswActivity.class);
			startActivity(intent);
			break;
		case R.id.language_layout://多语言
			MobclickAgent.onEvent(getApplicationContext(), "more_language");
			intent = new Intent(MoreActivity.this,MultiLanguageActivity.class);
			// Opened for a result; a RESULT_OK return makes onActivityResult rebuild this screen
			// in the chosen language.
			startActivityForResult(intent, INTENT_ACTION_TO_LANGUAGE);
			break;
		case R.id.contact_us_layout://联系我们
			MobclickAgent.onEvent(getApplicationContext(), "more_contactUs");
			intent = new Intent(MoreActivity.this,MoreContactActivity.class);
			startActivity(intent);
			break;
		case R.id.user_agreement_layout: //用户协议
			MobclickAgent.onEvent(getApplicationContext(), "more_agreement");
			intent = new Intent(MoreActivity.this, MorePolicyActivity.class);
			startActivity(intent);
			break;
		case R.id.testing_newversion_layout://检测新版本
			MobclickAgent.onEvent(getApplicationContext(), "more_checkUpdate");
			// Does not wait for the check; the result comes back through the update helper's
			// listener.
			checkNewVersion();
			break;
		}
	}
	
	/**
	 * 进入分享页面
	 */
	private void showShare(boolean silent, String platform) {
		// Called only after onClick has confirmed shop is non-null; every text below uses its name
		// or bid.
		OnekeyShare oks = new OnekeyShare();
		oks.setShareListener(new OnGroupChangedListener<Boolean>() {

			@Override
			public void onFinish(Boolean t) {
				// Records whether sharing left the app; onResume reads and clears this flag.
				isJumpOutOfAppSharing = t;
				
				Log.i(TAG, "isJumpOutOfAppSharing = " + isJumpOutOfAppSharing);
			}
		});
		oks.setNotification(R.drawable.ic_launcher,getResources().getString(R.string.app_name));
		oks.setAddress("");
		oks.setTitle(shop.getName() + getResources().getString(R.string.social_share_copy1));
		// Each link is the social_share_link string with the shop bid appended, so a bid of 42
		// gives that link followed by "42".
		oks.setTitleUrl(getResources().getString(R.string.social_share_link) + shop.getBid());
		oks.setText(shop.getName() + getResources().getString(R.string.social_share_copy1) 
				+ "！" + getResources().getString(R.string.social_share_copy2)
				+ shop.getName() 
				+ getResources().getString(R.string.social_share_copy3) 
				+ getResources().getString(R.string.social_share_link) 
				+ shop.getBid());
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(getResources().getString(R.string.social_share_link) + shop.getBid());
		oks.setSilent(silent);
		// A null platform leaves the platform unset on the share object.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		
		oks.show(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Returns without RESULT_OK skip all four branches, and only the call to super runs.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == INTENT_ACTION_TO_FEEDBACK) {
				Log.e(TAG, "Clear feedback badge " + CheckMsgService.FEEDBACK_BADGE_COUNT);
				// No new server check runs here; the badges are redrawn from the current static
				// counts.
				updateBadgeCount();
			} else if (requestCode == INTENT_ACTION_TO_LANGUAGE) {
				finish();
				// Calling onCreate again inflates the layout, starts ShareSDK, and registers the
				// receiver again with the new language strings; registerNotice drops the earlier
				// receiver first.
				onCreate(null);
			} else if (requestCode==INTENT_ACTION_TO_BIZ_PRIVACY) {
				isPrivacy();
			} else if (requestCode == INTENT_ACTION_TO_ORDER_LIST) {
				Log.e(TAG, "Clear order badge " + CheckMsgService.ORDER_BADGE_COUNT);
				updateBadgeCount();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the SDK started in onCreate and unregisters the receiver so no broadcast reaches a
		// destroyed activity.
		ShareSDK.stopSDK(this);
		
		if(null != mLocalBroadcastManager && null != mReceiver){
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// After an external share, both the share flag and the inherited isBackIntoTheFrontDesk
		// flag are cleared before the base onResume runs.
		if (isJumpOutOfAppSharing) {
			isJumpOutOfAppSharing = false;
			isBackIntoTheFrontDesk = false;
		}
		
		super.onResume();
	}
	
	@Override
	void backClicked() {
		// Allows the base class to handle back, and reports RESULT_CANCELED, the same result as
		// the on-screen back button.
		isBackAllowed = true;
		setResult(RESULT_CANCELED);
	}

}
