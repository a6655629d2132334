/*
 * Lets the user pick phone contacts and import them as members, optionally into a chosen group.
 * prepareData loads the contacts off the main thread, gives each one an upper-case index letter
 * and sorts them. The sticky-header list then shows one header per letter, and each row's checkbox
 * is backed by stateMap, keyed by list position. The group popup can only be sized after layout,
 * because it needs the group bar's width. Its choice sets tag and the single checked slot in
 * selectGroupState. Import collects the selected contacts, posts them with tag, reloads members
 * from the web and finishes with RESULT_OK.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonor.android.stickylistheaders.StickyListHeadersAdapter;
import com.fennonor.android.stickylistheaders.StickyListHeadersListView;
import com.fennonor.app.db.MemberLoader;
import com.fennonor.app.entity.AddMultiMemberResp;
import com.fennonor.app.entity.ContactPerson;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.helper.ChineseSort;
import com.fennonor.app.helper.ChineseToLetter;
import com.fennonor.app.helper.ContactHelper;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.PopWindow;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.ContactService;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ImportNewMemberActivity   
 * @Description: 导入新会员
 */
public class ImportNewMemberActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ImportNewMemberFragment";
	private ChineseToLetter convert;
	private StickyListHeadersListView listView;
	private ContactsAdaper adaper;
	private Button  btnBack, btnImport,btnMemberAll,btnSelectGroup;
	private CheckBox cb_select_all;
	/**
	 * When false, the select-all listener ignores its check change. An item click sets it false so
	 * that unchecking select-all does not also clear every row.
	 */
	private boolean isClickSelectAll=true;
	//全选布局
	private RelativeLayout layout_cb_select_all;
	//遮蒙层
	public RelativeLayout layout_masking;
	/**
	 * 返回所有通讯录联系人
	 */
	private List<ContactPerson> allContactList=new ArrayList<ContactPerson>();
	/**
	 * 返回已选择的通讯录联系人
	 */
	private List<ContactPerson> selectedListContact=new ArrayList<ContactPerson>();
	/**
	 * Request entries rebuilt from the selected contacts on each import attempt.
	 */
	private List<AddMultiMemberResp> memberResps=new ArrayList<>();
	/**
	 * 联系人导入
	 */
	private ContactService contactService;
	private MemberLoader memberLoader;
	//存放全选状态
    private Map<Integer, Boolean> stateMap = new HashMap<Integer, Boolean>();
    /**
     * Group tag sent with the import. "-1" is the default and corresponds to popup position 0.
     */
    private String tag="-1";
    private RelativeLayout relativeLayout_select_group;
    private PopWindow popWindow;
    private View popupView;
    private TextView txt_pop,tv_1,tv_2;
	private selectGroupAdapter popAdapter;
    /**
     * height is the screen height and width is the group bar's laid-out width. Both are used to
     * size the popup.
     */
    private int height,width;
 
    //选择组图状态
	private HashMap<Integer, Boolean> selectGroupState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.import_new_member_activity);
		prepareView();
		prepareData();
	}
	private void prepareView() {
		convert=new ChineseToLetter();
		selectGroupState=new HashMap<Integer, Boolean>();
		// Marks position 0 as checked from the start, consistent with the initial tag "-1".
		setSelectGroup(-1);
		layout_cb_select_all=(RelativeLayout) this.findViewById(R.id.import_new_member_layout2);
		layout_cb_select_all.setVisibility(View.GONE);
		layout_masking = (RelativeLayout) findViewById(R.id.layout_masking);
		layout_masking.setVisibility(View.GONE);
		btnBack = (Button) this.findViewById(R.id.import_new_member_btnBack);
		btnBack.setOnClickListener(this);
		btnImport = (Button) this.findViewById(R.id.import_new_member_btnImport);
		btnImport.setOnClickListener(this);
		btnImport.setVisibility(View.GONE);
		
		txt_pop = (TextView) findViewById(R.id.txt_pop);
		relativeLayout_select_group = (RelativeLayout) this.findViewById(R.id.relativeLayout_select_group);
		btnSelectGroup = (Button) this.findViewById(R.id.btn_select_group);
		btnSelectGroup.setOnClickListener(this);
		
		cb_select_all = (CheckBox) this.findViewById(R.id.import_new_member_cb_select_all);
		cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skipped when the change comes from an item click, so rows selected by the
				// earlier select-all stay selected.
				if(isClickSelectAll){
					initSelectState(isChecked);
					adaper.notifyDataSetChanged();
				}
			}
		});
		listView = (StickyListHeadersListView) findViewById(R.id.import_new_member_contacts_lists);
		adaper = new ContactsAdaper(getApplicationContext(), allContactList);
		listView.setAdapter(adaper);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.contacts_box);
				boolean isChecked = cb.isChecked();
				cb.setChecked(!isChecked);
				// Unchecking a row while select-all is on also unchecks select-all. This matters
				// because setSelectListContact would otherwise import every contact. The guard
				// flag is lowered around the call and restored right after.
				if (isChecked && cb_select_all.isChecked()) {
					isClickSelectAll = false;
					cb_select_all.setChecked(!isChecked);
				}
				isClickSelectAll = true;
				Log.e(TAG, "psotion = "+position);
				// Stores the row's new state, which is the inverse of what it was before the
				// toggle.
				saveSelectState(position,!isChecked?true:false);
			}
		});
		popupView = LayoutInflater.from(this).inflate(R.layout.member_popwindow_list,null);
		popWindow = new PopWindow(this);
		popWindow.setView(popupView);
		//先执行一次该方法
		popWindow.popExample();
		
		//获取屏幕高度
		Display display = this.getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		
		//获取父布局宽度
		ViewTreeObserver vto = relativeLayout_select_group.getViewTreeObserver();
		// The bar's width is zero until layout has run, so the popup is built in a global-layout
		// callback. The callback removes itself on its first run, so it runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				
				relativeLayout_select_group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				width = relativeLayout_select_group.getWidth();
				preparePupWindow();
				Log.e("Width", " Width = "+width);
			}
		});
	}

	private void preparePupWindow(){
		// Starts at the bar's width and half the screen height. The height is replaced further
		// down by the measured list height.
		popWindow.preparePopupWindow(width,height/2,true);
		popWindow.getPopupWindow().setAnimationStyle(1);
		popWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				layout_masking.setVisibility(View.GONE);
				
			}
		});
		
		//所有组取消选择
		tv_1 = (TextView) popupView.findViewById(R.id.textView1);
		tv_1.setVisibility(View.VISIBLE);
		tv_2 = (TextView) popupView.findViewById(R.id.textView2);
		tv_2.setVisibility(View.VISIBLE);
		btnMemberAll = (Button) popWindow.getView().findViewById(R.id.button_member_all);
		btnMemberAll.setText(getResources().getString(R.string.settings_group));
		btnMemberAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
		}});
		
		ListView list_dialog = (ListView)popWindow.getView().findViewById(R.id.member_grouplist);
		List<Map<String,Object>> datas=MemberGroupHelper.memberGroup(getApplicationContext());
		// Drops the helper's first entry. This needs the helper to return at least one entry.
		datas.remove(0);
		popAdapter = new selectGroupAdapter(getApplicationContext(),datas);
		list_dialog.setAdapter(popAdapter);
		list_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				
				Log.e(TAG, "arg2 = "+arg2);
				// Makes the clicked position the only checked group, and the refresh redraws the
				// checkboxes to match.
				setSelectGroup(arg2);
				popAdapter.notifyDataSetChanged();
				// The group list lost its first entry ("all"), so position 0 is "ungrouped" and
				// sends "-1"; any other position p is group p and sends its tag p.
				if(arg2==0)
					tag="-1";
				else
				    tag=arg2+"";
				TextView textView = (TextView) arg1.findViewById(R.id.textView1);
				btnMemberAll.setText(textView.getText());
				btnSelectGroup.setText(textView.getText());
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
			}
		});
		// The popup is made exactly tall enough for every group row plus the bar's height, instead
		// of half the screen.
		popWindow.getPopupWindow().setHeight(getListViewHeightBasedOnChildren(list_dialog));
		popWindow.getPopupWindow().update();
	}
	/**
	 * 此方法动态更改popupwindow 的高度
	 * @param listView
	 */
	private int getListViewHeightBasedOnChildren(ListView listView) {    
	    ListAdapter listAdapter = listView.getAdapter();     
	    if (listAdapter == null) {     
	        return 0;     
	    }     
	        
	    int totalHeight = 0;     
	    for (int i = 0; i < listAdapter.getCount(); i++) {     
	        View listItem = listAdapter.getView(i, null, listView);     
	        listItem.measure(0, 0);  //计算子项View 的宽高  
	        totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度    
	    }     
	        
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        if(listAdapter.getCount()==0){
        	params.height=0;
        }else{
        	 params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()-1));  
        }
        Log.i(TAG, "params.height = "+params.height+" relativeLayout_select_group.getHeight() = "+ relativeLayout_select_group.getHeight());
        return params.height+relativeLayout_select_group.getHeight();  
	}

	/**
	 * Rewrites all seven slots, so exactly one is true for keys 0 to 6. Example: key 3 sets only
	 * slot 3 true. The key -1 is treated as 0, and any other out-of-range key leaves every slot
	 * false.
	 */
	private void setSelectGroup(Integer key){
        if(key==-1)
        	key=0;
		
		for (int i = 0; i < 7; i++) {
			if(key!=i){
				selectGroupState.put(i, false);
			}else{
		        selectGroupState.put(i, true);
		    }
		}
	}
	
	
	
	private void prepareData() {
		
		// Reads the phone contacts on a background thread. An exception there yields null, which
		// onPostExecute reports as an empty address book.
		new AsyncTask<String, Integer, List<ContactPerson>>() {
			
			@Override
			protected void onPreExecute() {
				showLoading(getResources().getString(R.string.isbeing_read_addressbook));
			}

			@Override
			protected List<ContactPerson>doInBackground(String... params) {
				List<ContactPerson>	datas = null;
				try {
					datas = ContactHelper.GetPhoneContact(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return datas;
			}

			@Override
			protected void onPostExecute(List<ContactPerson> result) {
				if (result != null) {
					// Refills the same list object the adapter holds, so notifyDataSetChanged
					// shows the new rows.
					allContactList.clear();
					allContactList.addAll(result);
					GetPinYin(allContactList);
					layout_cb_select_all.setVisibility(View.VISIBLE);
					btnImport.setVisibility(View.VISIBLE);
					// The sort runs before initSelectState below, so stateMap keys refer to the
					// final sorted positions.
					ChineseSort.sort(allContactList);
				} else {
					ToastHelper.showMsg(getApplicationContext(),getResources().getString(R.string.isnull_addressbook), true);
				}
				// This runs on both branches, so every loaded position starts unselected.
				initSelectState(false);
				adaper.notifyDataSetChanged();
				super.onPostExecute(result);
				hideLoading();
			}
		}.execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_group:
			if (popWindow.getPopupWindow().isShowing()) {
				popWindow.dismiss();
				layout_masking.setVisibility(View.GONE);
			} else {
				// Shows the popup anchored to txt_pop and dims the screen with the mask.
				// Dismissing the popup hides the mask again.
				popWindow.popupWindwShowing(txt_pop);
				layout_masking.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.import_new_member_btnBack:
			// Reports a cancelled result. backClicked finishes without setting one, which also
			// leaves the result as cancelled.
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.import_new_member_btnImport:
			importContacts();
			break;
		default:
			break;
		}
	}

	/**
	 * 导入，如果全选就把所有的通讯录加入联系人，否则测只加入选中的通讯录
	 */
	private void importContacts(){
		// Without a stored shop, import does nothing and shows no message.
		Shop shop = SharePreferenceHelper.GetShop(getApplicationContext());
		if (shop!=null) {
			setSelectListContact();
			ContactscChannel();
		}
	}
	private void setSelectListContact(){
		Log.e(TAG, "stateMap = "+stateMap);
		selectedListContact.clear();
		// With select-all on, every contact is imported regardless of stateMap. Otherwise
		// positions whose value is true are collected in the map's key-iteration order.
		if(cb_select_all.isChecked()){
			selectedListContact.addAll(allContactList);
		}else{
			Iterator<Integer> iterator=stateMap.keySet().iterator();
			while (iterator.hasNext()) {
				Integer key = iterator.next();
				if(stateMap.get(key)){
					selectedListContact.add(allContactList.get(key));
				}
			}
		}
	}
	/**
	 * Every contact defaults to "A". A non-blank name is replaced by the upper-cased first
	 * character that String2Alpha returns, for example "zs" gives "Z". This letter drives the
	 * header text and header id.
	 */
	private void GetPinYin(List<ContactPerson> contactPerson){
		if (contactPerson!=null) {
			for (ContactPerson contactPerson2 : contactPerson) {
				contactPerson2.setPinyin("A");
				if (!contactPerson2.getMembername().trim().equals("") && contactPerson2.getMembername().trim().length()>0) {
					String pinyin = convert.String2Alpha(contactPerson2.getMembername());
					if (pinyin.length()>0) {
						String pinyins=pinyin.substring(0, 1);
						if (pinyins.length()>0) {
							contactPerson2.setPinyin(pinyins.toUpperCase());
						}
					}
				}
			}
		}
	}
	
	/**  
	* @Description: 通讯录导入  
	*/
	private void ContactscChannel() {
		// An empty selection only shows a toast and sends nothing.
		if (selectedListContact!=null&&selectedListContact.size()>0) {
			if (contactService==null) {
				contactService=new ContactService(getApplicationContext());
			}
			// Cleared so that a retry after a failure does not send the previous attempt's entries
			// again.
			memberResps.clear();
			for (ContactPerson contactPerson : selectedListContact) {
				AddMultiMemberResp memberResp=new AddMultiMemberResp();
				memberResp.setMobile(contactPerson.getMobile());
				memberResp.setMemberName(contactPerson.getMembername());
				memberResps.add(memberResp);
			}
		// tag is "-1" unless a group other than position 0 was picked in the popup.
		System.out.println("------------------->>>>"+tag);
		showLoading(getResources().getString(R.string.being_imported));
			// On success the member data is reloaded from the web. The screen only finishes after
			// that reload also succeeds. Either failure hides the loading indicator, shows the
			// message and keeps the screen open for another try.
			contactService.addMutilMemberFromContact(memberResps, tag, "0", "", new PostRecordResponseListener() {
				
				@Override
				public void onFinish(String succString) {
					//重新拉取数据一次
					if (memberLoader==null) {
						// Created on first use and reused on later imports.
						memberLoader=new MemberLoader(getApplicationContext());
					}
					memberLoader.loadFromWeb(new MemberLoader.onLoaderSucListener() {
						
						@Override
						public void onFinish(String succString) {
							hideLoading();
							MobclickAgent.onEvent(getApplicationContext(), "memberMg_member_add_addressBook-import");
							ToastHelper.showMsg(getApplicationContext(), succString, false);
							setResult(Activity.RESULT_OK);
							finish();
						}
						
						@Override
						public void onFailed(String failString) {
							hideLoading();
							ToastHelper.showMsg(getApplicationContext(), failString, false);
						}
					});
				}
				
				@Override
				public void onFailed(String failString) {
					hideLoading();
					ToastHelper.showMsg(getApplicationContext(), failString, false);
				}
			});
		}else{
			ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.addressbook_nomember), false);
		}
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView textView;
	}
	/**  
	 * @Description: 初始化存储状态的map  
	 */
	private void initSelectState(boolean flag){
		for (int i = 0; i < allContactList.size(); i++) {
			stateMap.put(i, flag);
		}
	} 
	private void saveSelectState(Integer key,boolean flag){
		Log.e(TAG, "key = "+key);
		stateMap.put(key, flag);
	}
	private boolean getSelectState(Integer key){
		// A position that has never been recorded counts as unselected.
		return stateMap.get(key)==null?false:stateMap.get(key);
	}

	/**
	 * @ClassName: ContactsAdaper   
	 * @Description: 联系人适配器
	 */
	private class ContactsAdaper extends BaseAdapter implements
			StickyListHeadersAdapter {
		Context context;
		/**
		 * Receives allContactList itself, so later changes to that list reach this adapter.
		 */
		List<ContactPerson> datas;
		LayoutInflater inflater;

		public ContactsAdaper(Context context, List<ContactPerson> datas) {
			this.context = context;
			this.datas = datas;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public ContactPerson getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactPerson item = datas.get(position);
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contacts_item, null);
				h.checkBox = (CheckBox) convertView
						.findViewById(R.id.contacts_box);
				h.textView = (TextView) convertView
						.findViewById(R.id.contacts_phonename);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			h.textView.setText(item.getMembername()+"  "+item.getMobile());
			// Rows are recycled, so the checkbox is reset from stateMap on every bind. Otherwise a
			// reused row would show the previous contact's check.
			h.checkBox.setChecked(getSelectState(position));

			return convertView;
		}
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.member_list_header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			ContactPerson contact= datas.get(position);
			String pinyin=contact.getPinyin();
			if(pinyin==null){
				pinyin="";
			}
			// A null or empty letter falls back to "A", the same rule getHeaderId uses, so header
			// text and grouping agree.
			if (StringUtils.isEmpty(pinyin)) {
				pinyin="A";
			}
			holder.text.setText(pinyin);

			return convertView;
		}
		@Override
		public long getHeaderId(int position) {
			ContactPerson contact = datas.get(position);
			String pinyin=contact.getPinyin();
			if(pinyin==null){
				pinyin="";
			}
			if (StringUtils.isEmpty(pinyin)) {
				pinyin="A";
			}
			char s = pinyin.subSequence(0, 1).charAt(0);
			return s;
		}
		class HeaderViewHolder{
			TextView text;
		}
	}

	@Override
	public void reloadData() {
		
	}
	@Override
	void backClicked() {
		finish();
	}
	/**
	 * @ClassName: selectGroupAdapter
	 * @Description: 选择组适配器
	 */
	private class selectGroupAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		private LayoutInflater inflater;

		public selectGroupAdapter(Context context,
				List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hver;
			Map<String, Object> map = list.get(position);
			if (convertView == null) {
				hver = new ViewHolder();
				convertView = inflater.inflate(R.layout.member_spiner, parent, false);
				hver.tv_group_name = (TextView) convertView
						.findViewById(R.id.textView1);
				hver.iv_group_img = (ImageView) convertView
						.findViewById(R.id.imageView1);
				hver.cb_group_sel=(CheckBox) convertView.findViewById(R.id.cb_group_sel);
				convertView.setTag(hver);
			} else
				hver = (ViewHolder) convertView.getTag();
			if (map != null) {
			  hver.tv_group_name.setText(map
					    .get("memberGroup").toString());
			  hver.iv_group_img.setBackgroundResource((Integer)map
					    .get("memberImage"));
			  // Re-applied on every bind so that recycled rows reflect the current single
			  // selection.
			  hver.cb_group_sel.setChecked(selectGroupState.get(position));
			}
			return convertView;
		}
		class ViewHolder {
			TextView tv_group_name;
			ImageView iv_group_img;
			CheckBox cb_group_sel;
		}
	}
}
