/*
 * Lists the member's saved advanced searches and opens MemberNewConstructionSearchActivity, either
 * for a new search or for a tapped entry. The list is loaded once through
 * MemberAdvancedSearchService while a loading indicator shows. The same list object backs the
 * adapter, so changes only need notifyDataSetChanged. Results from the editor are merged in
 * onActivityResult, the empty-state text is toggled after each load or merge, and the service is
 * cancelled in onDestroy.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.MemberAdvancedSearchAdapter;
import com.fennonor.app.entity.MemberadvancedSearchResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MemberAdvancedSearchService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心高级搜索界面
 * 
 */
public class MemberAdvancedSearchActivity extends BaseActivity implements View.OnClickListener {

	private MemberAdvancedSearchService searchService;
	/**
	 * Shared with the adapter; it is changed in place and never reassigned after prepareView.
	 */
	private List<MemberadvancedSearchResp> list;
	
	private Button btnBack;
	private Button btnNewConstruction;
	private MemberAdvancedSearchAdapter adapter;
	private ListView listView;
	private TextView tv_no_data; //没有搜索历史记录
	
	/**
	 * Request code used both by the new-search button and by item taps, so onActivityResult treats
	 * the two alike.
	 */
	public static final int INTENT_NEWCONSTRUCTION=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_advanced_search_activity);
		prepareView();
		initData();
	}

	@Override
	void reloadData() {
		
	}

	@Override
	void backClicked() {
		finish();
	}

	private void prepareView(){
		list=new ArrayList<MemberadvancedSearchResp>();
		btnBack=(Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnNewConstruction=(Button) findViewById(R.id.btn_newconstruction);
		btnNewConstruction.setOnClickListener(this);
		tv_no_data=(TextView) findViewById(R.id.tv_no_data);
		listView=(ListView) findViewById(R.id.member_search_list);
		adapter=new MemberAdvancedSearchAdapter(getApplicationContext(), list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Intent intent=new Intent(MemberAdvancedSearchActivity.this, MemberNewConstructionSearchActivity.class);
				// A tapped entry passes its id as queryid; the new-search button opens the same
				// screen without one.
				intent.putExtra("queryid", list.get(position).getId());
				startActivityForResult(intent, INTENT_NEWCONSTRUCTION);
			}
			
		});
		listView.setAdapter(adapter);
	}
	
	private void initData(){
		showLoading(getResources().getString(R.string.in_load));
		getSearchList();
			
	}
	

	private void getSearchList(){
		if(searchService==null){
			searchService=new MemberAdvancedSearchService(getApplicationContext());
		}
		searchService.getSearchList(new GetOneRecordListener<List<MemberadvancedSearchResp>>(){

			@Override
			public void onFinish(List<MemberadvancedSearchResp> data) {
				hideLoading();
				// A null result leaves the current list as it was, but the empty-state text is
				// still set from the list's size.
				if(data!=null){
					list.clear();
					list.addAll(data);
					adapter.notifyDataSetChanged();
				}
				if(list.size()==0){
					tv_no_data.setVisibility(View.VISIBLE);
				}else{
					tv_no_data.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// On failure the list keeps what it held and the empty-state text is left
				// unchanged.
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_newconstruction:
			Intent intent=new Intent(MemberAdvancedSearchActivity.this, MemberNewConstructionSearchActivity.class);
			startActivityForResult(intent, INTENT_NEWCONSTRUCTION);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data==null){
			return;
		}
		// isdelete: 1 表示保存，2 表示删除
		if(requestCode==INTENT_NEWCONSTRUCTION&&resultCode==1){
			String queryid=data.getStringExtra("queryid");
			String title=data.getStringExtra("title");
			int isdelete=data.getIntExtra("isdelete", 0);
			// Example: for queryid "7" with isdelete 1, an existing entry 7 gets the new title,
			// and if there is none a new entry is appended. With isdelete 2, the last entry whose
			// id matches, ignoring case, is removed. Any other isdelete value leaves a non-empty
			// list as it was.
			if(list.size()>0){
				MemberadvancedSearchResp resp=null;
				for(MemberadvancedSearchResp l:list){
					if(queryid.equalsIgnoreCase(l.getId())){
						if(isdelete==1){
							l.setTitle(title);
						}
						resp=l;
					}
				}
				if(isdelete==1){
					if(resp==null){
						MemberadvancedSearchResp respnew=new MemberadvancedSearchResp();
						respnew.setId(queryid);
						respnew.setTitle(title);
						list.add(respnew);
					}
				}else if(isdelete==2){
					if(resp!=null){
						list.remove(resp);
					}
				}
			}else{//当数据为空时
				// With an empty list, the returned entry is appended directly.
				MemberadvancedSearchResp respnew=new MemberadvancedSearchResp();
				respnew.setId(queryid);
				respnew.setTitle(title);
				list.add(respnew);
			}
			
			if(list.size()==0){
				tv_no_data.setVisibility(View.VISIBLE);
			}else{
				tv_no_data.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(searchService!=null){
			// Asks the service to cancel its request when the screen is destroyed.
			searchService.cancel();
		}
	}

}
