/*
 * Shows the cached shop profile and lets the user edit it and upload a new shop logo. onCreate
 * restores the photo capture path, prepareView binds the widgets read-only, and prepareData
 * fetches the balance, fills the fields from the cached Shop and copies it into a ShopInfo edit
 * buffer. The submit button first switches the screen into edit mode; a later press validates the
 * fields into shopInfo and sends it with AccountService. Location, industry and city are chosen in
 * other activities, and onActivityResult writes their results into shopInfo. A new logo goes
 * through pick or capture, then crop, then submitLogo, which uploads it.
 */
package com.fennonor.mycardtoon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.app.db.AreaCityBLL;
import com.fennonor.app.entity.City;
import com.fennonor.app.entity.PrivacyResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.ShopInfo;
import com.fennonor.app.helper.FileUtil;
import com.fennonor.app.helper.ImageDialogHelper;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.AccountService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.StrericWheelAdapter;
import kankan.wheel.widget.WheelView;

@SuppressLint("UseSparseArrays") 
public class MoreShopInfoActivity extends BaseActivity implements OnClickListener{

	private final static String TAG = "MoreShopInfoActivity";
	/**
	 * Cached shop record read from SharePreferenceHelper; it is the source for the displayed
	 * values and is reloaded after a name change is saved.
	 */
	private Shop shop;
	/**
	 * Edit buffer sent to the server; it is built from shop in initShopInfoEntity and then updated
	 * by the form and by activity results.
	 */
	private ShopInfo shopInfo;
	
	private AccountService accountService;
	
	private Button btnSubmit;
	private Button btnBack;
	private Button btnMap;

	private ImageDialogHelper imageDialogHelper;
	/**
	 * Path returned by FileUtil.saveBitmap2file for the most recent logo bitmap; submitLogo
	 * uploads this path.
	 */
	private String savePath = "";
	
	private TextView tv_shop_name;
	private TextView tv_shop_bid;
	private TextView tv_shop_balance;
	private ImageView iv_mark_autherize;
	private TextView tv_shop_autherize;
	private ImageView iv_mark_charge;
	private TextView tv_shop_charge;
	private ImageView shop_info_logo;
	private ImageView iv_Routing;
	private EditText txtShopName;
	private EditText txtShopBizNo;
	private EditText txtShopTel;
	private EditText txtShopEmail;
	private EditText txtShopWebsite;
	private EditText txtShopAddr;
	private EditText txtShopIntro;
	private TextView tv_shop_info_industry;
	private TextView tv_shop_info_area;
	private TextView edit_shop_info_business_Routing_time;
	

	private ImageView iv_industry;
	private ImageView iv_area;

	private RelativeLayout layout_industry;
	private RelativeLayout layout_area;
	
	private RelativeLayout rl_branch; //门店

    private AreaCityBLL areaCityBLL;
	
	// 传递Key
	private static final int INTENT_TO_CHOOSELOACTIONACTIVITY = 1;
	/**
	 * Request codes 1, 4 and 5, the literal 2 and CROP_PICTURE (3) are all distinct, so
	 * onActivityResult can route each result by its code alone.
	 */
	private static final int INTENT_TO_INDUSTRYACTIVITY = 4;
	private static final int INTENT_TO_AREACITYACTIVITY = 5;
	
	private DisplayImageOptions options;
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Restored here rather than in onRestoreInstanceState because prepareData needs _path
			// before that callback runs.
			_path = savedInstanceState.getString(PHOTO_PATH);
		}
		setContentView(R.layout.more_shop_info_activity);
		// The views must be bound before prepareData writes to them.
		prepareView();
		prepareData();
	}

    private void prepareView()
    {
		shop_info_logo = (ImageView) findViewById(R.id.shop_info_logo);
		shop_info_logo.setOnClickListener(this);
		
		iv_Routing = (ImageView) findViewById(R.id.iv_Routing);
		iv_Routing.setVisibility(View.GONE);

    	btnBack = (Button) findViewById(R.id.btn_back);
    	btnBack.setOnClickListener(this);
    	 
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
    	 
		tv_shop_name = (TextView)findViewById(R.id.tv_shop_name);
		tv_shop_bid = (TextView)findViewById(R.id.tv_shop_bid);
		tv_shop_balance = (TextView) findViewById(R.id.tv_shop_info_balance);
		iv_mark_autherize = (ImageView)findViewById(R.id.iv_mark_autherize);
		iv_mark_charge = (ImageView)findViewById(R.id.iv_mark_charge);
		tv_shop_autherize = (TextView)findViewById(R.id.tv_shop_autherize);
		tv_shop_charge = (TextView)findViewById(R.id.tv_shop_charge);
    	
		btnMap = (Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);
		// Map, industry, area and business-hours controls start inactive; setEditView(true)
		// enables them.
		btnMap.setVisibility(View.INVISIBLE);
		
		txtShopName = (EditText) findViewById(R.id.txt_shop_info_name);
		txtShopBizNo = (EditText) findViewById(R.id.txt_shop_info_business_registration);
		edit_shop_info_business_Routing_time = (TextView) findViewById(R.id.edit_shop_info_business_Routing_time);
		edit_shop_info_business_Routing_time.setOnClickListener(this);
		// setOnClickListener makes the view clickable, so the clickable flag is cleared again
		// afterwards to keep view mode read-only.
		edit_shop_info_business_Routing_time.setClickable(false);
		
		layout_industry = (RelativeLayout) findViewById(R.id.layout_shop_info_industry);
		layout_industry.setOnClickListener(this);
		layout_industry.setClickable(false);
		
		rl_branch = (RelativeLayout) findViewById(R.id.rl_branch);
		rl_branch.setOnClickListener(this);
		
		tv_shop_info_industry = (TextView) findViewById(R.id.tv_shop_info_industry);
		iv_industry = (ImageView) findViewById(R.id.iv_industry);
		
		txtShopTel = (EditText) findViewById(R.id.txt_shop_info_tel);
		txtShopEmail = (EditText) findViewById(R.id.txt_shop_info_email);
		txtShopWebsite = (EditText) findViewById(R.id.txt_shop_info_web);
		
		layout_area = (RelativeLayout) findViewById(R.id.layout_shop_info_area);
		layout_area.setOnClickListener(this);
		layout_area.setClickable(false);
		
		tv_shop_info_area = (TextView) findViewById(R.id.tv_shop_info_area);
		iv_area = (ImageView) findViewById(R.id.iv_area);
		
		txtShopAddr = (EditText) findViewById(R.id.txt_shop_info_address);
		txtShopIntro = (EditText) findViewById(R.id.txt_shop_info_introduce);
	
    }
    
    private void prepareData()
    {
    	// The balance request is asynchronous; its listener fills tv_shop_balance whenever it
    	// returns, independent of the rest of this method.
    	getBalance();
    	
   	 	// The capture file name is fixed once per session from the creation time and kept across
   	 	// recreation, so every photo taken in this session is written to the same path.
   	 	if (_path == null)
   	 	{
   	 		_path = Environment.getExternalStorageDirectory() + getResources().getString(R.string.dcim_path) + getPhotoFileName();
   	 	}
		// The helper is given the capture path so that a camera photo lands at _path, the file
		// onActivityResult later crops.
		imageDialogHelper = new ImageDialogHelper(MoreShopInfoActivity.this,_path);
		
		Log.e("path:", _path);
		
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_header)
		.showImageForEmptyUri(R.drawable.default_header)
		.showImageOnFail(R.drawable.default_header)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		
    	// Only a shop from SharePreferenceHelper is shown; if none is cached, every field keeps
    	// its layout default and shopInfo stays null.
    	if(shop == null){
    		shop = SharePreferenceHelper.GetShop(getApplicationContext());
    	}
    	
    	if(shop != null)
    	{

    		// The buffer has to exist before any activity result or submit tries to write into it.
    		initShopInfoEntity();
    		
    		tv_shop_name.setText(shop.getName());
    		tv_shop_bid.setText(shop.getBid());
    		
    		String isAutherizeString = "";
    		// A rank of "2" selects the authorised mark and label; any other value, null included,
    		// shows the unauthorised state.
    		if("2".equals(shop.getRank()))
    		{
    			iv_mark_autherize.setSelected(true);
    			isAutherizeString = getResources().getString(R.string.shop_info_autherized);
    		}
    		else
    		{
    			iv_mark_autherize.setSelected(false);
    			isAutherizeString = getResources().getString(R.string.shop_info_unautherized);
    		}
    		
    		tv_shop_autherize.setText(isAutherizeString);
    		
    		String isChargeString = "";
    		if("1".equals(shop.getIscharge()))
    		{
    			iv_mark_charge.setSelected(true);
    			isChargeString = getResources().getString(R.string.shop_info_hascharge);
    		}
    		else
    		{
    			iv_mark_charge.setSelected(false);
    			isChargeString = getResources().getString(R.string.shop_info_nocharge);
    		}
    		
    		tv_shop_charge.setText(isChargeString);
    		
    		Log.e(TAG, "logourl = " + shop.getLogourl().trim());
    		
			// A logo URL that StringUtils rejects falls back to the default header image instead
			// of going to the image loader.
			if(StringUtils.isImageUrl(shop.getLogourl()))
			{
				imageLoader.displayImage(shop.getLogourl(), shop_info_logo,options);
			}
			else
			{
				shop_info_logo.setBackgroundResource(R.drawable.default_header);
			}
    		
    		txtShopName.setText(shop.getName());
    		
    		getIndustry(shop.getIndustryid());
    		
    		txtShopBizNo.setText(shop.getBizno());
    		// The "时" suffix is part of the displayed value; getRoutingTime and setUpdateShopInfo
    		// strip it again before parsing or sending.
    		edit_shop_info_business_Routing_time.setText(shop.getSphour() + "时");
    		txtShopTel.setText(shop.getTel());
    		txtShopEmail.setText(shop.getEmail());
    		txtShopWebsite.setText(shop.getWebsite());
    		
    		
    		
    		// The city name is looked up on a background task, so the area label is filled in
    		// after this method returns.
    		getCity(shop.getCityid());
    		txtShopAddr.setText(shop.getAddress());
    		txtShopIntro.setText(shop.getIntro());
	     
    	}
    	
    }
    
    /**
     * Opens a bottom dialog with a cyclic hour wheel, and on confirm writes the chosen hour back
     * into the business-hours label.
     */
    private void getRoutingTime() {

    	final View view = View.inflate(this, R.layout.rouning_time_dialog, null);
		// The wheel items are "0" to "23", so the parsed hour is also the item index; for example
		// a label of "9时" becomes 9 and selects the item "9".
		initWheel(view, R.id.passw_1, new String[]{"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"},
				Integer.parseInt(edit_shop_info_business_Routing_time.getText().toString().replaceAll("时", "").trim()));

		final Dialog dialog = new Dialog(this, R.style.selectorDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.popwin_anim_style);
		WindowManager.LayoutParams params = window.getAttributes();

		// The value is the screen width in pixels, so the dialog spans the full width of the
		// screen.
		int density = getWidthPixels(getApplicationContext());

		params.width = density;

		dialog.getWindow().setAttributes(params);
		dialog.show();
		
		final Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected item text gets the same "时" suffix that prepareData uses, so later
				// parsing sees the same format.
				edit_shop_info_business_Routing_time.setText(getWheelValue(view, R.id.passw_1)+"时");
				dialog.cancel();
			}
		});
    }
    
    private int getWidthPixels(Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.widthPixels;
	}
    
    
	private String getWheelValue(View view,int id) {
		return getWheel(view,id).getCurrentItemValue();
	}
    
    private WheelView getWheel(View view,int id) {
    	return (WheelView) view.findViewById(id);
    }
    
    /**
     * Sets the wheel's items, starting item, cyclic scrolling and scroll interpolator.
     */
    private void initWheel(View view, int id, String[] strContents, int currentItem) {
    	WheelView wheel = getWheel(view, id);
    	wheel.setAdapter(new StrericWheelAdapter(strContents));
    	wheel.setCurrentItem(currentItem);
    	wheel.setCyclic(true);
    	wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }
	
    /**
     * Maps the id to the string array by position: industryid 3 shows industrys[2], and an id of 0
     * or less shows the first entry.
     */
    private void getIndustry(int industryid)
    {
    	String[] industrys = getResources().getStringArray(R.array.shop_info_industry_array);
    	if(industryid>0)
    	{
	     	 tv_shop_info_industry.setText(industrys[industryid-1]);
    	}
    	else
    	{
    		tv_shop_info_industry.setText(industrys[0]);
    	}
    }
    
    /**
     * Runs the AreaCityBLL lookup in doInBackground and sets the label in onPostExecute on the UI
     * thread.
     */
    private void getCity(final Integer key)
    {
    	
    	if(areaCityBLL == null)
    	{
    		areaCityBLL = new AreaCityBLL();
    	}
    	
    	new AsyncTask<Integer, Integer, City>()
    	{
    		@Override
    		protected City doInBackground(Integer... params)
    		{
    			final int cityname = params[0];
    			City result = areaCityBLL.getCityByCityId(cityname);
    			return result;
    		}
    		
    		@Override
    		protected void onPostExecute(City result)
    		{
    			// Shown when the lookup returns null, for example for an unknown city id.
    			String cityname = "北京市";
    			if(result != null)
    			{
    				cityname = result.getCityname();
    			}
	     	 	tv_shop_info_area.setText(cityname);
    			super.onPostExecute(result);
    		}
    	}.execute(key);
    }
    
	/**
	 * Copies the editable fields of shop into a new ShopInfo and sets its coordinates.
	 */
	private void initShopInfoEntity()
    {
		shopInfo = new ShopInfo();
	
		shopInfo.setShopName(shop.getName());
		shopInfo.setIndustryID(shop.getIndustryid());
		shopInfo.setBizno(shop.getBizno());
		shopInfo.setTel(shop.getTel());
		shopInfo.setEmail(shop.getEmail());
		shopInfo.setWebsite(shop.getWebsite());
		shopInfo.setProvinceid(shop.getProvinceid());
		shopInfo.setCityid(shop.getCityid());
		shopInfo.setAddr(shop.getAddress());
		shopInfo.setIntro(shop.getIntro());
		shopInfo.setMemo(shop.getMemo());
		
    	// Defaults kept when the stored coordinate is empty, zero, negative or unparsable.
    	double Lat = 40.128181;
    	double Lon = 116.009533;
    	
    	// Both parses share one try, so if the latitude text fails to parse, the longitude is not
    	// read and both keep their defaults; a latitude of "0" is also kept at the default.
    	try{
	    	if(StringUtils.isNotEmpty(shop.getLatitude()) && Double.parseDouble(shop.getLatitude()) > 0 )
	    	{
	    		Lat = Double.parseDouble(shop.getLatitude());
	    	}
	    	
	    	if(StringUtils.isNotEmpty(shop.getLongitude())&& Double.parseDouble(shop.getLongitude()) > 0)
	    	{
	    		Lon = Double.parseDouble(shop.getLongitude());
	    	}
    	}
    	catch(Exception e)
    	{
    		Log.i(TAG, "Double.parseDouble Exception");
    	}
    	
		shopInfo.setLat(Lat);
		shopInfo.setLon(Lon);
    }
    
    /**
     * Requests the account balance and shows it with the currency unit appended; a failure is only
     * logged and the label keeps its text.
     */
    private void getBalance()
    {
    	if(accountService == null){
    		accountService = new AccountService(getApplicationContext());
    	}
		
		accountService.getBalance(new PostRecordResponseListener() {
				
			@Override
			public void onFinish(String succString) 
			{
				tv_shop_balance.setText(succString + getResources().getString(R.string.rmb_units));
			}
			
			@Override
			public void onFailed(String failString) 
			{
				Log.i(TAG, "getBalance onFailed:"+failString);
			}
		});
    }
    
    /**
     * Email stays disabled outside edit mode; in edit mode it is disabled only when the cached
     * PrivacyResp reports "1" for isallowemailchange, and it is editable otherwise or when no
     * PrivacyResp is cached.
     */
    private void isBizPrivacy(boolean flag)
    {
    	if(flag)
    	{
	    	PrivacyResp privacyResp = SharePreferenceHelper.GetPrivacyResp(getApplicationContext());
	    	if(privacyResp != null && "1".equals(privacyResp.getIsallowemailchange()))
	    	{
		    	//不可修改磨玻璃
		        txtShopEmail.setBackgroundResource(R.color.bg);
		        txtShopEmail.setEnabled(false);
	    	}
	    	else
	    	{
		    	//可
		    	txtShopEmail.setBackgroundResource(R.drawable.cell_bg_edit);
		    	txtShopEmail.setEnabled(true);
	    	}
    	}
    	else
    	{
    		//不可修改
    		txtShopEmail.setBackgroundResource(R.color.bg);
    		txtShopEmail.setEnabled(false);
    	}
    }
    
    /**
     * Switches labels, icons, backgrounds and enabled state between edit and view mode;
     * backClicked and onClick read the submit button label to tell which mode is active.
     */
    private void setEditView(boolean isEdit)
    {
    	if(isEdit)
    	{
    		iv_Routing.setVisibility(View.VISIBLE);
    		btnBack.setText(R.string.button_cancel);
    		btnSubmit.setText(R.string.button_save);

    		btnMap.setVisibility(View.VISIBLE);
    		iv_industry.setVisibility(View.VISIBLE);
    		iv_area.setVisibility(View.VISIBLE);
    		
	        txtShopName.setBackgroundResource(R.drawable.cell_bg_edit);
	        txtShopBizNo.setBackgroundResource(R.drawable.cell_bg_edit);
	        txtShopTel.setBackgroundResource(R.drawable.cell_bg_edit);
	        txtShopWebsite.setBackgroundResource(R.drawable.cell_bg_edit);
	        txtShopAddr.setBackgroundResource(R.drawable.cell_bg_edit);
	        txtShopIntro.setBackgroundResource(R.drawable.cell_bg_edit);
        
    	}
    	else
    	{
    		iv_Routing.setVisibility(View.GONE);
    		btnBack.setText(R.string.btn_Back);
    		btnSubmit.setText(R.string.button_edit);

    		btnMap.setVisibility(View.INVISIBLE);
    		iv_industry.setVisibility(View.INVISIBLE);
    		iv_area.setVisibility(View.INVISIBLE);
    		
	        txtShopName.setBackgroundResource(R.color.bg);
	        txtShopBizNo.setBackgroundResource(R.color.bg);
	        txtShopTel.setBackgroundResource(R.color.bg);
	        txtShopWebsite.setBackgroundResource(R.color.bg);
	        txtShopAddr.setBackgroundResource(R.color.bg);
	        txtShopIntro.setBackgroundResource(R.color.bg);
	        
	        // Leaving edit mode also dismisses the soft keyboard, which could still be open over a
	        // field that has just been disabled.
	        hideKeyboard();
	        
    	}
    	
    	// Email is left out of the lists above and below because its background and enabled state
    	// depend on the privacy setting.
    	isBizPrivacy(isEdit);
		
		txtShopName.setEnabled(isEdit);
		layout_industry.setClickable(isEdit);
		edit_shop_info_business_Routing_time.setClickable(isEdit);
       	txtShopBizNo.setEnabled(isEdit);
       	
       	edit_shop_info_business_Routing_time.setEnabled(isEdit);
        	
        txtShopTel.setEnabled(isEdit);
        txtShopWebsite.setEnabled(isEdit);
  		layout_area.setClickable(isEdit);
		
		txtShopAddr.setEnabled(isEdit);
		txtShopIntro.setEnabled(isEdit);
    }
    
    /**
     * Sends a local broadcast with action ACTION_SHOP_UPDATE_COMPLETED; submitData calls it only
     * when the shop name changed.
     */
    private void sendNotification()
    {
		if(mLocalBroadcastManager == null)
		{
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(MoreShopInfoActivity.this);
		}
		
		Log.i(TAG, "sendNotification");
		
		Intent data = new Intent();

		data.setAction("com.fennonor.mycardtoon.notice.ACTION_SHOP_UPDATE_COMPLETED");
		mLocalBroadcastManager.sendBroadcast(data);
    }
    
    private void hideKeyboard()
    {
    	final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
    	// The window token is checked before hiding, since getCurrentFocus may have no view or the
    	// view may not be attached.
    	if (imm != null && imm.isActive())
    	{
    		View view =getCurrentFocus();
    		if (view != null)
    		{
	    		IBinder iBinder = view.getApplicationWindowToken();
	    		if (iBinder != null)
	    		{
	    			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	    		}
    		}
    	}
    }

  //拍照  !!!!
   protected String _path;
   /**
    * Set by onPhotoTaken and saved in onSaveInstanceState; onRestoreInstanceState reads it back to
    * decide whether to rebuild the preview.
    */
   protected boolean _taken;
 // A key for storing the activity state
   protected static final String PHOTO_TAKEN = "photo_taken";
   protected static final String PHOTO_PATH = "photo_path";
  // 裁剪图片
   protected static  int CROP_PICTURE = 3;
 	/**
 	 * The pattern gives the name "IMG_" followed by the date and time to the second, and
 	 * prepareData appends ".jpg" to it under the DCIM path.
 	 */
 	private String getPhotoFileName() 
 	{
 		Date date = new Date(System.currentTimeMillis());
 		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
 		return dateFormat.format(date) + ".jpg";
 	}
    
  //拍照  !!!!
 	private void onPhotoTaken() 
 	{

 		_taken = true;
 		
 		BitmapFactory.Options options = new BitmapFactory.Options();
 		// A sample size of 1 decodes the photo at full resolution.
 		options.inSampleSize = 1;

 		Bitmap bitmap = BitmapFactory.decodeFile(_path, options);
 		
 		 // The decoded bitmap is written back through FileUtil to the same _path, and the returned
 		 // path is kept in savePath.
 		 savePath = FileUtil.saveBitmap2file(bitmap, _path);
 		
 		 shop_info_logo.setImageBitmap(bitmap);
 	 	Log.e(TAG, "Save path:"+ savePath);

 	}
    
    
	/**
	 * Takes the bitmap from the file at the crop result's URI, or else from its "data" extra, then
	 * saves it to _path and uploads the saved file as the new logo.
	 */
	private void submitLogo(Intent data) 
	{
		Bitmap photo = null;
		Uri photoUri = data.getData();
		Log.e(TAG, "photo uri:" + photoUri);

		if (photoUri != null) 
		{
			// decodeFile gets the URI's path, so this step only finds a bitmap for URIs that name
			// a local file; for other URIs photo stays null and the extras are tried.
			photo = BitmapFactory.decodeFile(photoUri.getPath());
		}
		if (photo == null) 
		{
			Bundle extra = data.getExtras();
			if (extra != null) 
			{
				photo = (Bitmap) extra.get("data");

				Log.e(TAG, "photo:" + photo);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				if(photo != null)
				{
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}

			}
		}
		final Bitmap bitmap = photo;
			
		// With neither source giving a bitmap, a toast is shown and no upload starts.
		if(bitmap == null)
		{
			ToastHelper.showMsg(MoreShopInfoActivity.this, "图片为空！", false);
		}
		else
		{
			Log.e(TAG, "image select _path:" + _path);
			
			savePath = FileUtil.saveBitmap2file(bitmap, _path);
			
			Log.e(TAG, "image select path:" + savePath);
		
	    	if(accountService == null){
	    		accountService = new AccountService(getApplicationContext());
	    	}

	    	showLoading(getResources().getString(R.string.issubmitted));
			
			// The loading indicator stays up until one of the two callbacks runs; backClicked can
			// cancel the request in between.
			accountService.updateShopLogo(savePath,new GetOneRecordListener<String>() 
			{
		
				@Override
				public void onFinish(String logourl) 
				{
					hideLoading();
					
					shop_info_logo.setImageBitmap(bitmap);
					
					// The returned logo URL is stored in shop and saved back to preferences, so
					// the cached record matches the server.
					if(shop != null)
					{
						shop.setLogourl(logourl);
						SharePreferenceHelper.saveShop(getApplicationContext(),shop);
					}

					ToastHelper.showMsg(MoreShopInfoActivity.this, getResources().getString(R.string.update_logo), false);
				}
	
				@Override
				public void onFailed(String Message) 
				{
					hideLoading();
					ToastHelper.showMsg(MoreShopInfoActivity.this, Message, false);
				}
			});
		}
	}
    
    private void submitData() 
    {
		// setUpdateShopInfo shows its own toast when validation fails, so nothing is sent and
		// nothing more is shown here.
		if (setUpdateShopInfo()) 
		{
			if (accountService == null) 
			{
				accountService = new AccountService(getApplicationContext());
			}
			showLoading(getResources().getString(R.string.issubmitted));

			accountService.updateShopInfo(shopInfo,
					new PostRecordResponseListener() {

						@Override
						public void onFinish(String succString) 
						{
							
			    	    	hideLoading();
			    	    	
			    	    	MobclickAgent.onEvent(getApplicationContext(), "more_shopDetail_save");
			    	    	/************************************************************
			    	    	 * 提示更改店铺信息成功
			    	    	 ************************************************************/
			    	    	
			    	    	ToastHelper.showMsg(MoreShopInfoActivity.this, succString, false);
			    	    	
			    	    	// Shop holds the name from before the save, so a name that differs
			    	    	// from shopInfo's means the user renamed the shop; only then is the
			    	    	// record reloaded, the header updated and the broadcast sent.
			    	    	if(shop != null && !shop.getName().equals(shopInfo.getShopName())){
			    	    		shop = SharePreferenceHelper.GetShop(getApplicationContext());
			    	    		tv_shop_name.setText(shop.getName());
			    	    		
			    	    		sendNotification();
			    	    	}
			    	    	
			    	    	iv_Routing.setVisibility(View.GONE);
			    			// Leaves the screen after a successful save, through the same back
			    			// path as the cancel button.
			    			onBackPressed();
	
						}
						
						@Override
						public void onFailed(String failString) 
						{
							hideLoading();
							ToastHelper.showMsg(MoreShopInfoActivity.this, failString, false);
						}
					});
		}
    }
    
    /**
     * Reads and checks the form and copies it into shopInfo. It returns true only when the name
     * and phone are non-blank, the email is blank or passes checkEmail, and shopInfo exists.
     */
    private boolean setUpdateShopInfo() 
    {
    	boolean isTrue = false;

		String ShopName = txtShopName.getText().toString();
		String Tel = txtShopTel.getText().toString();
		String Bizno = txtShopBizNo.getText().toString();
		String Addr = txtShopAddr.getText().toString();
		String website = txtShopWebsite.getText().toString();
		String intro = txtShopIntro.getText().toString();
		String Email = txtShopEmail.getText().toString();
		String routingTime = edit_shop_info_business_Routing_time.getText().toString().replaceAll("时", "").trim();
		
		if (ShopName.trim().length() == 0) 
		{
			ToastHelper.showMsg(MoreShopInfoActivity.this, getResources().getString(R.string.input_bizname), false);
		}
		else if (Tel.trim().length() == 0) 
		{
			ToastHelper.showMsg(MoreShopInfoActivity.this, getResources().getString(R.string.input_call), false);
		}
		else 
		{
			
			// The phone is normalised only after the blank check, so a value that trims to empty
			// is rejected before this step.
			Tel = StringUtils.trimPhone(Tel);
			if (StringUtils.isNotEmpty(Email) && !StringUtils.checkEmail(Email)) 
			{
				ToastHelper.showMsg(MoreShopInfoActivity.this, getResources().getString(R.string.shop_info_mail_error_eminder), false);
			} 
			else 
			{
				if (shopInfo != null) 
				{
					shopInfo.setShopName(ShopName);
					shopInfo.setBizno(Bizno);
					shopInfo.setTel(Tel);
					shopInfo.setEmail(Email);
					shopInfo.setWebsite(website);
					shopInfo.setAddr(Addr);
					shopInfo.setIntro(intro);
					
					// Industry, province, city and coordinates are not read here; they were
					// already written into shopInfo by onActivityResult or initShopInfoEntity.
					shopInfo.setSphour(routingTime);
					isTrue = true;
				}
			}
		}
		return isTrue;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.btn_back://取消按钮
               onBackPressed();
				break;
				
			case R.id.btn_submit://提交按钮
				
				// The mode is decided by comparing the button label with the btn_compile string: a
				// match switches to edit mode, and any other label submits.
				if(getResources().getString(R.string.btn_compile).equals(btnSubmit.getText().toString()))
				{
					setEditView(true);
				}
				else
				{
					submitData();
				}
				
				break;
			case R.id.btnMap:
				MobclickAgent.onEvent(getApplicationContext(), "more_shopDetail_location");
				// Without a cached shop, shopInfo is null and the map picker does not open.
				if (shopInfo != null)
				{
					Intent intent = new Intent(MoreShopInfoActivity.this,ChooseLoactionActivity.class);
					intent.putExtra("Lat", shopInfo.getLat());
					intent.putExtra("Lon", shopInfo.getLon());
					startActivityForResult(intent, INTENT_TO_CHOOSELOACTIONACTIVITY);
				}
				
				break;
				
			case R.id.shop_info_logo:
				
				
				// In view mode a tap on the logo opens the zoom view only when a non-blank logo
				// URL exists; in edit mode it opens the pick-or-capture dialog instead.
				if(getResources().getString(R.string.btn_compile).equals(btnSubmit.getText().toString()))
				{
					Intent intent = new Intent(MoreShopInfoActivity.this, ImageViewZoomActivity.class); 
					
					if(shop != null && shop.getLogourl().trim().length() > 0){
						intent.putExtra("imageurl",shop.getLogourl()); 
						startActivity(intent);
					}
				}
				else
				{
					imageDialogHelper.popupSectionDialog();
					
				}
				break;
				
			case R.id.layout_shop_info_industry:
				Intent  intentIndustry = new Intent(MoreShopInfoActivity.this,MoreShopInfoIndustryActivity.class);
				startActivityForResult(intentIndustry, INTENT_TO_INDUSTRYACTIVITY);
				break;
				
			case R.id.edit_shop_info_business_Routing_time:
				getRoutingTime();
				break;
				
			case R.id.rl_branch:
				Intent  intentBranch = new Intent(MoreShopInfoActivity.this, BranchActivity.class);
				startActivity(intentBranch);
				break;
				
			case R.id.layout_shop_info_area:
				
				Intent  intentArea = new Intent(MoreShopInfoActivity.this,MoreShopInfoAreaCityActivity.class);
				startActivityForResult(intentArea, INTENT_TO_AREACITYACTIVITY);
				
				break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK with extras changes the coordinates; the new values are held in
		// shopInfo until the next save.
		if(requestCode == INTENT_TO_CHOOSELOACTIONACTIVITY)
		{
			if(resultCode == RESULT_OK)
			{
				if(data != null && data.getExtras() != null)
				{
					double Lat = data.getExtras().getDouble("Lat");
					double Lon = data.getExtras().getDouble("Lon");
					
					if (shopInfo != null) 
					{
						shopInfo.setLat(Lat);
						shopInfo.setLon(Lon);
					}
				}
			}
		}
		else if (requestCode == 2) 
		 {
	         //对返回的程序进行处理
	         switch (resultCode) {
		         case Activity.RESULT_OK:
		             
		            Log.i(TAG, "User choose");
		            Uri uri = null;
		            // A picked album image arrives as the result's URI; otherwise the image is
		            // read from the file at _path where the capture was written.
		            if (imageDialogHelper.isAlbum() && data != null) 
		            {
		                uri = data.getData();
		            }
		            else
		            {
		            	//保存到本地：
		                File file = new File(_path);
		             //获取图片
		                uri = Uri.fromFile(file);
		            }
		            //裁剪  --图片工具类 
		            if(uri != null)
		            {
		            	// The crop's result comes back under CROP_PICTURE and is handled by
		            	// submitLogo.
		            	imageDialogHelper.cropImage(uri,200,200, CROP_PICTURE);
		            }
		           
		             break;
		         case Activity.RESULT_CANCELED:
		         // User cancelled
		             Log.i(TAG, "User cancelled");
		         break;
	         }
	    }
		//处理裁剪的数据： 
		else if (requestCode == CROP_PICTURE) 
		{
			if(resultCode == Activity.RESULT_OK)
			{
				// 选中的是裁剪后的选
				// 获取返回的数据，创建一个 Uri
				Log.e(TAG, "choose crop");
				if (data != null) 
				{
					submitLogo(data);
				}
			}
			else if(resultCode == Activity.RESULT_CANCELED)
			{
				Log.e(TAG, "cancel crop");
			}
		}
		else if(requestCode == INTENT_TO_INDUSTRYACTIVITY)
		{
			if(resultCode == RESULT_OK && data != null && shopInfo != null)
			{
				// A missing industryid extra falls back to 1, which getIndustry would show as the
				// first array entry.
				int industryid = data.getIntExtra("industryid", 1);
				String industryname = data.getStringExtra("industryname");
				Log.i(TAG, "industryname = "+(industryname)+" industryid = "+(industryid));
				
				shopInfo.setIndustryID(industryid);
				tv_shop_info_industry.setText(industryname);
			}
		}
		else if(requestCode == INTENT_TO_AREACITYACTIVITY)
		{
			if(resultCode == RESULT_OK && data != null && shopInfo != null)
			{
				// Missing provinceid or cityid extras fall back to 1.
				int provinceid = data.getIntExtra("provinceid", 1);
				int cityid = data.getIntExtra("cityid", 1);
				String cityname = data.getStringExtra("cityname");
				
				Log.i(TAG, "cityname = "+(cityname)+" cityid = "+(cityid));
				
				shopInfo.setProvinceid(provinceid);
				shopInfo.setCityid(cityid);
				tv_shop_info_area.setText(cityname);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	void reloadData() 
	{
		
	}
	
	@Override
	protected void onResume() {
		
		// After the image dialog's pick or capture returns, its flag is cleared and
		// isBackIntoTheFrontDesk is reset.
		if(imageDialogHelper.isSelectPhoto())
		{
			imageDialogHelper.setSelectPhoto(false);
			isBackIntoTheFrontDesk = false;
		}
		
		super.onResume();
	}
	
	@Override
	void backClicked() 
	{
		
		// Back while a request is loading hides the indicator and cancels the pending
		// AccountService call instead of leaving.
		if(isShowingLoading())
		{
			Log.e(TAG, "hideLoading");
			hideLoading();
			
			if(accountService != null)
			{
				accountService.cancel();
			}
		}
		else if(btnSubmit.getText().toString().equals(getResources().getString(R.string.button_save)))
		{
			setEditView(false);
			isBackAllowed=false;
			
		}
		else
		{
			isBackAllowed = true;
		}
	}
	
	
	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
	 	 super.onSaveInstanceState(outState);
	 	 // Just remember whether we have saved a photo to disk
	 	 outState.putBoolean(PHOTO_TAKEN, _taken);
	 	 // Keeping the path lets a recreated activity find the photo that the camera wrote while
	 	 // this activity was in the background.
	 	 outState.putString(PHOTO_PATH, _path);
	  }

	  @Override
	  protected void onRestoreInstanceState(Bundle savedInstanceState) 
	  {
	 	  super.onRestoreInstanceState(savedInstanceState);
	 	  Log.i("MakeMachine","onRestoreInstanceState()");
	 	 // If a photo was recorded as taken before the activity was recreated, the preview is
	 	 // rebuilt from _path. _path is restored in onCreate before this runs, so it points to the
	 	 // earlier file.
	 	 if (savedInstanceState.getBoolean(PHOTO_TAKEN)) 
	 	 {
	 		 onPhotoTaken();
	 	 }
	  }

}
