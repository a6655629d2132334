/*
 * Lists cities from a local store (AreaCityBLL) in a sticky-header list with a letter side bar and
 * a keyword filter, and returns the chosen city to the caller as the activity result. Each search
 * runs on an AsyncTask and refills the shared areaCities list in place before notifying the
 * adapter. A Baidu location fix writes the current city's name into the first entry, but only
 * while no keyword is typed. Tapping a row looks the city up by name in the background and
 * finishes with RESULT_OK and its name, province id and city id.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.fennonor.android.stickylistheaders.SideBar;
import com.fennonor.android.stickylistheaders.StickyListHeadersListView;
import com.fennonor.app.adapter.MoreShopInfoAreaCityAdapter;
import com.fennonor.app.db.AreaCityBLL;
import com.fennonor.app.entity.City;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.mycardtoon.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 区域城市
 * 
 */
public class MoreShopInfoAreaCityActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "MoreShopInfoAreaCityActivity";
	private Button btn_back;
	private EditText txt_keywords;

	private TextView dialog;
	private SideBar sideBar;
	/**
	 * This same list object is handed to the adapter, so it is cleared and refilled, never
	 * replaced, and the adapter is notified after each change.
	 */
	private List<City> areaCities;

	private AreaCityBLL areaCityBLL;

	private StickyListHeadersListView stickyListHeadersListView;
	private MoreShopInfoAreaCityAdapter adapter;

	private BMapManager mBMapMan = null;
	private LocationClient mLocClient;
	/**
	 * Set by the location listener. Whichever comes second, the search result or the location fix,
	 * writes this name into entry 0.
	 */
	private String locationCityName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Started in getLocation and destroyed in onDestroy.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);

		setContentView(R.layout.more_shop_info_area_city_activity);

		prepareView();

		// An empty keyword loads the full list.
		searchAllCity("");

		getLocation();

	}

	private void prepareView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		txt_keywords = (EditText) findViewById(R.id.txt_keywords);
		txt_keywords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String input = s.toString();
				// Input with a single quote empties the list rather than running a search.
				if (input == null || input.contains("'")) {
					areaCities.clear();
					adapter.notifyDataSetChanged();
				} else {
					searchAllCity(input);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position;
				// The two special side-bar labels go to rows 0 and 1. Other labels use the
				// adapter's section lookup, and -1 means no matching row, so the selection stays
				// as it was.
				if ("当前".equals(s)) {
					position = 0;
				} else if ("热门".equals(s)) {
					position = 1;
				} else {
					position = adapter.getPositionForSection(s.charAt(0));
				}
				if (position != -1) {
					stickyListHeadersListView.setSelection(position);
				}
			}
		});

		stickyListHeadersListView = (StickyListHeadersListView) findViewById(R.id.stickylistheaderslistview1);
		areaCities = new ArrayList<City>();
		adapter = new MoreShopInfoAreaCityAdapter(this, areaCities);
		stickyListHeadersListView.setAdapter(adapter);
		stickyListHeadersListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row position indexes areaCities directly, so the city is looked up
						// by its shown name, which for row 0 may be the located city's name.
						String cityname = areaCities.get(position).getCityname();
						getCityId(cityname);
					}
				});

		// 点击ListView除区域城市的item，隐藏软键盘
		stickyListHeadersListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard();
				// Returning false lets the list still handle the touch for scrolling and item
				// clicks.
				return false;
			}
		});
	}

	private void getLocation() {
		mBMapMan.start();

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps

		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// The client asks for a location every 5000 ms until the listener gets a non-null fix and
		// stops it.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				locationCityName = location.getCity();
				Log.i(TAG, "getAddrStr = " + location.getAddrStr());
				Log.i(TAG, "city = " + locationCityName + " CityCode = "
						+ location.getCityCode() + " Street = "
						+ location.getStreet());

				// Changes only when the list has entries and the keyword box is empty, so a
				// filtered result is never overwritten.
				if (areaCities != null && areaCities.size() > 0
						&& StringUtils.isEmpty(txt_keywords.getText().toString())) {
					areaCities.get(0).setCityname(locationCityName);
					adapter.notifyDataSetChanged();
				}

				mLocClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}
	}

	private void getCityId(String cityname) {

		if (areaCityBLL == null) {
			areaCityBLL = new AreaCityBLL();
		}
		new AsyncTask<String, Integer, City>() {

			@Override
			protected City doInBackground(String... params) {
				City result = null;
				String cityname = params[0];
				result = areaCityBLL.getCityByName(cityname);
				return result;
			}

			@Override
			protected void onPostExecute(City result) {
				// If the lookup finds nothing, the result falls back to city id 1, province id 1
				// and this fixed name.
				int cityid = 1;
				int provinceid = 1;
				String cityname = "北京市";
				if (result != null) {
					cityid = result.getCityid();
					provinceid = result.getProvinceid();
					cityname = result.getCityname();
				}

				// 传回结果
				Intent intent = new Intent();
				intent.putExtra("cityname", cityname);
				intent.putExtra("provinceid", provinceid);
				intent.putExtra("cityid", cityid);

				Log.i(TAG, "cityname = " + cityname + " provinceid = "
						+ provinceid + " cityid = " + cityid);
				// The result is set before finish so the calling activity receives it.
				setResult(RESULT_OK, intent);
				MoreShopInfoAreaCityActivity.this.finish();
				super.onPostExecute(result);
			}
		}.execute(cityname);
	}

	private void searchAllCity(String cityname) {
		if (areaCityBLL == null) {
			areaCityBLL = new AreaCityBLL();
		}
		new AsyncTask<String, Integer, List<City>>() {
			@Override
			protected List<City> doInBackground(String... params) {
				List<City> result = null;
				String cityname = params[0];
				result = areaCityBLL.searchAllCityList(cityname);
				return result;
			}

			@Override
			protected void onPostExecute(List<City> result) {
				areaCities.clear();
				areaCities.addAll(result);

				// The check uses the keyword this search ran with, not the box's current text.
				if (StringUtils.isEmpty(cityname)
						&& StringUtils.isNotEmpty(locationCityName)
						&& areaCities.size() > 0) {
					areaCities.get(0).setCityname(locationCityName);
				}

				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}

		}.execute(cityname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		}
	}

	// 隐藏软键盘
	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a focused view with a window token exists.
		if (im != null && im.isActive()) {
			View view = this.getCurrentFocus();
			if (view != null && view.getApplicationWindowToken() != null) {
				im.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map manager and stops the location client, which may still be polling if no
		// fix arrived.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}

	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// Backing out reports RESULT_CANCELED, so the caller gets no city.
		setResult(RESULT_CANCELED);
		isBackAllowed = true;
	}
}
