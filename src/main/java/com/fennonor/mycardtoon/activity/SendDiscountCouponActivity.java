/*
 * Shows one discount coupon, lets the user pick members and a per-member quantity, and posts a
 * request to send the coupon to them. On creation the activity clears the shared member selection
 * and wires its views, then fetches the coupon by the id passed in the intent. The fetch result
 * decides whether the send controls stay visible. The selection lives in the static map and
 * counter of SelectMemberActivity, which the member picker fills and this screen reads when
 * sending and clears on create and destroy. A successful send returns RESULT_OK to the caller with
 * the total number of coupons sent.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.entity.DiscountCouponInfoResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.DiscountCouponService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 发放优惠券页面
 * **/
public class SendDiscountCouponActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "SendDiscountCouponActivity";
	/**
	 * Request code for the member picker; onActivityResult reacts only to this code together with
	 * RESULT_OK.
	 */
	private static final int INTENT_ACTION_TO_SELECT_MEMBER = 1;
	
	private DiscountCouponService discountCouponService;
	/**
	 * Coupon id from the "biz_coupon_id" intent extra, null if the extra is absent; used both to
	 * load the coupon and to send it.
	 */
	private String biz_coupon_id;
	/**
	 * Stays null until the fetch succeeds with data, so the click handlers that read it do nothing
	 * before then.
	 */
	private DiscountCouponInfoResp discountCouponInfoResp;
	
	/**
	 * Screen size in pixels; only the width is used, to size the coupon image.
	 */
	private int width;
	private int height;
	private DisplayImageOptions options;
	
	private TextView txtTitle;
	private TextView txtEffective;//有效期
	private TextView txtNums;//数量
	private TextView txtContent;
	private EditText et_count;
	private Button btn_reduce,btn_add,btn_select_contact;
	private Button btnSend;//发送按钮
	private RelativeLayout send_sms_layout;
	private Button btnBack;
	private Button already_send_coupon;//已发放
	
	private ImageView imageView;
	
	int[] index = new int[7] ;
	/**
	 * 页面加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_discount_coupon_activity);
		// initData runs before prepareView so that the member-count label built in prepareView
		// reflects the selection just cleared.
		initData();
		prepareView();
		loadData();
	}
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		biz_coupon_id = getIntent().getStringExtra("biz_coupon_id");
		Log.i(TAG, "biz_coupon_id = " + biz_coupon_id);
		// Clearing here stops members picked on an earlier visit from being sent this coupon.
		SelectMemberActivity.staticMap.clear();
		sendNotification();
	}
	/**
	 * 填充视图
	 */
	private void prepareView()
	{
		Display display = getWindowManager().getDefaultDisplay(); 
        width = display.getWidth()	;
        height = display.getHeight();
        // The placeholder is shown while loading, for an empty URI and on failure; images are
        // cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
 	   .showImageOnLoading(R.drawable.placeholder)
 	   .showImageForEmptyUri(R.drawable.placeholder)
 	   .showImageOnFail(R.drawable.placeholder)
 	   .cacheInMemory(true)
 	   .cacheOnDisc(true)
 	   .considerExifParams(true)
 	   .build();
        
        txtTitle = (TextView)findViewById(R.id.title);
        txtEffective = (TextView)findViewById(R.id.effective);
        txtNums = (TextView)findViewById(R.id.nums);
        
        et_count = (EditText)findViewById(R.id.et_count);
        // Quantity per member starts at 1, the lowest value the minus button allows.
        et_count.setText("1");
        imageView = (ImageView)findViewById(R.id.imageView);
        // Until the image loads its box is half the screen width tall, e.g. 1080 wide gives 540
        // high.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width*1/2));
        imageView.setOnClickListener(this);
        
        txtContent = (TextView)findViewById(R.id.send_sms_content);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        btnSend = (Button)findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        send_sms_layout = (RelativeLayout)findViewById(R.id.relativeLayout1);
        
        already_send_coupon = (Button)findViewById(R.id.already_send_coupon);
        already_send_coupon.setOnClickListener(this);
        btn_reduce = (Button)findViewById(R.id.btn_reduce);
        btn_reduce.setOnClickListener(this);
        btn_add = (Button)findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        btn_select_contact = (Button)findViewById(R.id.btn_select_contact);
        btn_select_contact.setOnClickListener(this);
        //显示已选择的会员数
        btn_select_contact.setText(getResources().getString(R.string.bein_choose)+getSelectedMemberCount()+getResources().getString(R.string.bein_member));
        
	}
	/**
	 * 加载数据
	 */
	private void loadData()
	{
		// Created lazily and kept in the field, so sendDiscountCoupon reuses it and backClicked
		// can cancel its request.
		if(discountCouponService == null)
		{
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.being_load));
		discountCouponService.getDiscountCouponInfo(biz_coupon_id, new GetOneRecordListener<DiscountCouponInfoResp>()
		{

			@Override
			public void onFinish(DiscountCouponInfoResp data)
			{
				hideLoading();
				if(data != null)
				{
					discountCouponInfoResp = data;
					txtTitle.setText(data.getTitle());
					txtContent.setText(data.getContents());
					// Both counts arrive as strings; Integer.valueOf throws NumberFormatException
					// if either is not a whole number.
					int allNums = Integer.valueOf(data.getNums());
					int usedNums = Integer.valueOf(data.getUse_nums());
					// A total above 100000000 is shown as unlimited wording instead of numbers;
					// otherwise available is total minus used, e.g. 50 and 12 show 38 available of
					// 50.
					if(allNums > 100000000)
						txtNums.setText("无限制"+getResources().getString(R.string.number_available)+getResources().getString(R.string.keyong)+"无限制"+getResources().getString(R.string.number_all));
					else
						txtNums.setText((allNums - usedNums)+getResources().getString(R.string.number_available)+getResources().getString(R.string.keyong)+allNums+getResources().getString(R.string.number_all));
					
					//验证券
					long currentTime = DateUtils.getCurrentDate();  
					// Appending 23:59:59 keeps the coupon valid through the whole end date.
					long end_data = DateUtils.getLongDateString(discountCouponInfoResp.getEnd_date()+" 23:59:59");
					if(currentTime <= end_data)
					{
						// For an alliance coupon the controls are enabled only when it belongs to
						// another shop than the saved one; with no saved shop they are hidden, and
						// for the same shop no call is made, so the layout's defaults stay.
						if("1".equals(data.getIsalliance()))
						{
							Shop shop = SharePreferenceHelper.GetShop(getApplicationContext());
							if(shop != null)
							{
								if(!data.getBid().equalsIgnoreCase(shop.getBid()))
								{
									setSendCouponButtonIsUse(true);
								}
							}
							else
							{
								setSendCouponButtonIsUse(false);
							}
						}else
						{
							setSendCouponButtonIsUse(true);
						}
						txtEffective.setText(data.getStart_date()+""+getResources().getString(R.string.until)+data.getEnd_date());
					}
					else
					{
						setSendCouponButtonIsUse(false);
						txtEffective.setText(data.getStart_date()+""+getResources().getString(R.string.until)+data.getEnd_date()+"("+getResources().getString(R.string.coupon_expired2)+")");
					}
					
					Log.i(TAG, "data.getImageurl() = "+data.getImageurl()	);
					// The image is shown only for URLs StringUtils.isImageUrl accepts; otherwise
					// it is removed from the layout.
					if(StringUtils.isImageUrl(data.getImageurl()))
					{
						imageView.setVisibility(View.VISIBLE);
						imageLoader.displayImage(data.getImageurl(),
								 imageView, options,new ImageLoadingListener());
					}
					else
					{
						imageView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailed(String Message)
			{
				hideLoading();
				// The caller receives RESULT_CANCELED, and the toast uses the application context
				// because the activity is already leaving.
				setResult(RESULT_CANCELED);
				onBackPressed();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
			
		});
	}
	/**
	 * 通知清空已选择的会员
	 * 
	 */
	private void sendNotification()
	{
		// A local broadcast reaches only receivers registered inside this app.
		LocalBroadcastManager  mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);  
		Intent data = new Intent();
		data.setAction("com.fennonor.mycardtoon.notice.ACTION_SELECTED_MEMBER_CLEAR");
		mLocalBroadcastManager.sendBroadcast(data);
	}
	/**
	 * 是否能够发送优惠券，界面初始显示设置
	 * 
	 * @param isUse
	 */
	private void setSendCouponButtonIsUse(boolean isUse)
	{
		// The button text also works as the send flag, since onClick sends only when it equals
		// R.string.send; the true branch does not restore the background set by the false branch.
		if(isUse)
		{
			btn_select_contact.setVisibility(View.VISIBLE);
			send_sms_layout.setVisibility(View.VISIBLE);
			btnSend.setText(getResources().getString(R.string.send));
		}
		else
		{
			btn_select_contact.setVisibility(View.GONE);
			send_sms_layout.setVisibility(View.GONE);
			btnSend.setText(getResources().getString(R.string.coupon_expired));
			btnSend.setBackgroundResource(R.drawable.button_green_gray);
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btn_add:
			if(discountCouponInfoResp != null)
			{
				reduceOrAddCount(true);
			}
			break;
		// This reads discountCouponInfoResp, so it acts only once the coupon has loaded.
		case R.id.already_send_coupon:
			if(discountCouponInfoResp != null)
			{
				MobclickAgent.onEvent(getApplicationContext(), "extend_coupon_detail_haveSended");
				Intent intent = new Intent(this,AlreadySendCouponActivity.class);
				intent.putExtra("biz_coupon_id", discountCouponInfoResp.getBiz_coupon_id());
				startActivity(intent);
			}
			break;
		case R.id.imageView:
			// The zoom screen opens only when the coupon is loaded and its image URL is not blank.
			Intent intent2 = new Intent(this,ImageViewZoomActivity.class);
			if(discountCouponInfoResp != null && discountCouponInfoResp.getImageurl() != null  && discountCouponInfoResp.getImageurl().trim().length() > 0)
			{
				intent2.putExtra("imageurl", discountCouponInfoResp.getImageurl());
				startActivity(intent2);
			}
			break;
		case R.id.btn_reduce:
			if(discountCouponInfoResp != null)
			{
				reduceOrAddCount(false);
			}
			break;
		case R.id.btn_select_contact:
				// The picker stores its choices in SelectMemberActivity.staticMap; the label is
				// refreshed in onActivityResult.
				Intent intent3 = new Intent(this,SelectMemberActivity.class);
	            intent3.putExtra("isSoftMember", false);
				startActivityForResult(intent3,INTENT_ACTION_TO_SELECT_MEMBER);
			break;
		case R.id.btn_send:
			// Comparing the label against R.string.send lets expired or disallowed coupons ignore
			// taps.
			if(btnSend.getText().equals(getResources().getString(R.string.send)))
			{
				MobclickAgent.onEvent(getApplicationContext(), "extend_coupon_detail_send");
				preSendDiscountCoupon();
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * 
	 * @param flag true为增加1张,false为减少一张
	 */
	private void reduceOrAddCount(boolean flag)
	{
		// Plus is capped at the available count, e.g. total 10 with 7 used stops at 3; minus stops
		// at 1 with a toast; an empty field is reset to 1 either way.
		String nums = et_count.getText().toString();
		if(nums.length() > 0)
		{
			// Integer.valueOf throws on text that is not a whole number.
			int count = Integer.valueOf(nums);
			if(flag)
			{
				if(count < Integer.parseInt(discountCouponInfoResp.getNums()) - Integer.parseInt(discountCouponInfoResp.getUse_nums()))
					et_count.setText((count+1)+"");
			}else
			{
				if(count > 1)
					et_count.setText((count-1)+"");
				else
					ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.send_discount_coupon), false);
			}
		}else
		{
			if(flag)
				et_count.setText("1");
			else
			{
				et_count.setText("1");
				ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.send_discount_coupon), false);
			}
		}
	}
	/**
	 * 发送优惠券前 验证
	 */
	private void preSendDiscountCoupon()
	{
		// With no members selected only a toast is shown and nothing is sent.
		int memberCount = getSelectedMemberCount();
    	if(memberCount > 0)
    	{
    		String cardnums = "";
			StringBuffer cardbuffer = new StringBuffer();
    		// Reads seven lists: key -1 for the first pass, then keys 1 through 6, appending each
    		// member's card number followed by a comma.
    		for (int i = 0; i < 7; i++) {
				ArrayList<SyncMember> cardnumList;
				if (i == 0) {
					cardnumList =  SelectMemberActivity.staticMap.get(-1);
				} else {
					cardnumList =  SelectMemberActivity.staticMap.get(i);
				}
				if (cardnumList.size() > 0) {
					for (SyncMember member : cardnumList) {
						cardbuffer.append(member.getCardnum()).append(",");
					}
				}
			}
			// Drops the trailing comma, e.g. "A,B," becomes "A,B"; with no card numbers cardnums
			// stays empty.
			if(cardbuffer.length()  >  0){
				cardbuffer.deleteCharAt(cardbuffer.length() - 1);
				cardnums = cardbuffer.toString();
				cardbuffer.delete(0, cardbuffer.length());
			}
    		String numString = et_count.getText().toString();
			// An empty field or exactly "0" is rejected before parsing.
			if(!StringUtils.isNotEmpty(numString) || "0".equals(numString))
			{
				ToastHelper.showMsg(this, getResources().getString(R.string.choose_discount_coupon_num), false);
				return;
			}
			int perSendNums  = Integer.valueOf(numString);
			if(discountCouponInfoResp != null)
			{
				// The total must fit in the available count, e.g. 2 per member for 5 members needs
				// 10, so 9 available shows the reselect toast.
				int totleNums = perSendNums*memberCount;
				if(Integer.valueOf(discountCouponInfoResp.getNums()) - Integer.valueOf(discountCouponInfoResp.getUse_nums())< totleNums)
				{
					ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.reselect_choose_discount_coupon), false);
				}
				else
				{
					sendDiscountCoupon(perSendNums,cardnums,totleNums);
				}
			}
    	}
    	else
    	{
    		ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.choose_send_discount_coupon), false);
    	}		
	}
	/**
	 * 网络 发送优惠券 其中totleNums为总发送的数量
	 * @param perSendNums
	 * @param cardnums
	 */
	private void sendDiscountCoupon(final int perSendNums, String cardnums,final int totleNums)
	{
		if(discountCouponService == null)
		{
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.bein_send));
		// The per-member count goes as text and cardnums as one comma-separated string.
		discountCouponService.sendDiscountCoupon(biz_coupon_id, perSendNums+"", cardnums, new PostRecordResponseListener(){

			@Override
			public void onFinish(String succString) {
				MobclickAgent.onEvent(getApplicationContext(), "extend_coupon_detail_send");
				hideLoading();
				Intent intent = new Intent();
				// The caller gets the total sent and the coupon id along with RESULT_OK.
				intent.putExtra("nums",totleNums);
				intent.putExtra("biz_coupon_id",biz_coupon_id);
				setResult(RESULT_OK,intent);
				finish();
				ToastHelper.showMsg(getApplicationContext(), succString, false);
			}

			@Override
			public void onFailed(String failString) {
				// On failure the screen stays open so the user can retry.
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
			
		});
	}
	/**
	 * 得到总共选择人数
	 * 
	 * @return
	 */
	private int getSelectedMemberCount(){
		// The count comes from SelectMemberActivity's static counter, not from the map read in
		// preSendDiscountCoupon.
		return SelectMemberActivity.getStaticCount();
	}
	/**
	 * 选择联系人返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if((requestCode == INTENT_ACTION_TO_SELECT_MEMBER) && (resultCode == RESULT_OK)){
			// The label is refreshed only when the map holds at least one entry.
			if (SelectMemberActivity.staticMap.size() > 0) {
				btn_select_contact.setText(getResources().getString(R.string.bein_choose)+getSelectedMemberCount()+getResources().getString(R.string.bein_member));
			}
		}
	}
	
	/**
	 * 监听图片下载是否完成
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener
	{
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			if(loadedImage != null)
			{
				// The height is scaled to the screen width to keep the aspect ratio, e.g. an
				// 800×400 bitmap on a 1080-wide screen becomes 1080×540.
				float bmHeight = loadedImage.getHeight();
				float bmWidth = loadedImage.getWidth();
				float ivHeight = bmHeight * (width/bmWidth );
				imageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int)ivHeight));
				//图片适应屏幕
				imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
				imageView.setImageBitmap(loadedImage);
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		// Clearing on destroy keeps this coupon's choices from carrying into the next screen that
		// uses the picker.
		SelectMemberActivity.staticMap.clear();
		super.onDestroy();
	}
	@Override
	void reloadData() {
		
	}
	@Override
	void backClicked() {
		// Back while loading hides the loader and cancels the pending request but stays on screen;
		// otherwise it sets RESULT_CANCELED and sets isBackAllowed.
		if(isShowingLoading())
		{
			Log.e(TAG, "hideLoading");
			hideLoading();
			if(discountCouponService != null)
			{
				discountCouponService.cancel();
			}
		}
		else
		{
			setResult(RESULT_CANCELED);
			isBackAllowed = true;
		}
	}
}
