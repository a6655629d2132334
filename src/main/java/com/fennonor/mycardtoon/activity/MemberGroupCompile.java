/*
 * Lets the user rename the groups in a list received through the "list" intent extra and returns
 * the edited list. Each row is a map holding "memberGroup" text and a "memberImage". Tapping a row
 * opens a dialog whose confirm button replaces that row's name, but only if the new name is not
 * empty and matches no existing name. The save button sends the list back under "li" with
 * RESULT_OK and finishes; the other button just goes back.
 */
package com.fennonor.mycardtoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fennonor.app.wcf.MessageTemplateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MemberGroupCompile extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the intent once; the adapter shows this same list object, so edits to it appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> list;
	private MessageTemplateService messageService;
	private ListView member_grouplist;
	private SimpleAdapter adapter;
	private Button btn_send,btn_save;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_compile);
		prepareView();
	}

	private void prepareView() {

		// Must run before the SimpleAdapter below is built, because the adapter binds to list.
		memberGroup();

		btn_send = (Button) findViewById(R.id.member_btnSends);
		btn_send.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.member_compiles);
		btn_save.setOnClickListener(this);

		// One builder is reused for every tap, and its view and buttons are replaced each time
		// before create().
		builder = new AlertDialog.Builder(this);
		
		
		builder.setTitle(getResources().getString(R.string.input_group_name));
 
		member_grouplist = (ListView) findViewById(R.id.memeber_groupcompile);
		adapter = new SimpleAdapter(
				getApplicationContext(),
				list,
				R.layout.member_list_itemgroup,
				new String[] { "memberGroup", "memberImage" },
				new int[] { R.id.edit_group, R.id.image_group });
		member_grouplist.setAdapter(adapter);
		member_grouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				View view = LayoutInflater.from(MemberGroupCompile.this)
						.inflate(R.layout.dialog_item, null);
				builder.setView(view);
				final EditText editGroupName = (EditText) view
						.findViewById(R.id.group_item);
				builder.setPositiveButton(
						getResources().getString(R.string.vision_sure),
						new android.content.DialogInterface.OnClickListener() {
							 
							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("memberGroup", editGroupName.getText().toString());
								// The tapped row's image is carried over, so only the name
								// changes.
								map.put("memberImage",
										list.get(arg2).get("memberImage"));
								Log.e("map", map.toString());
								if (editGroupName.getText().length() != 0) {
									boolean flag = true;
									// The check includes the tapped row itself and is
									// case-sensitive. Example: with rows "A" and "B", tapping "A"
									// and entering "B" or "A" shows the repetition toast, while
									// entering "C" turns row 0 into "C".
									for (int i = 0; i < list.size(); i++) {
										Log.e("list1", list.get(i)
												.get("memberGroup").toString());

										Log.e("editText", editGroupName
												.getText().toString());
										if (editGroupName
												.getText()
												.toString()
												.equals(list.get(i)
														.get("memberGroup")
														.toString())) {
											flag = false;
											Toast.makeText(
													MemberGroupCompile.this,
													getResources()
															.getString(
																	R.string.group_name_repetition),
													Toast.LENGTH_LONG).show();
											Log.e("flag", "flag");
											break;
										}

									}
									if (flag) {
										// Removing and reinserting at the same index keeps the
										// row's place in the list.
										list.remove(arg2);
										list.add(arg2, map);
										String[] str = new String[list.size()];
										for (int i = 0; i < list.size(); i++) {
											str[i] = list.get(i)
													.get("memberGroup")
													.toString();
										}
										adapter.notifyDataSetChanged();
										Log.e("list", list.toString());
									}

								} else {
									Toast.makeText(
											MemberGroupCompile.this,
											getResources().getString(
													R.string.group_name_isnull),
											Toast.LENGTH_LONG).show();

								}
							}
						});
				builder.setNegativeButton(getResources().getString(
						R.string.vision_cancel),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {

							}
						});
				dialog = builder.create();
				dialog.show();
			}
		});

	}

	private void memberGroup() {
		if (list == null) {
			list = (ArrayList<Map<String, Object>>) getIntent()
					.getSerializableExtra("list");
		}
	}

	@Override
	void reloadData() {

	}

	@Override
	void backClicked() {
		// Back is always allowed and no result is set, so the caller does not receive the edited
		// list.
		isBackAllowed = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_btnSends:
			onBackPressed();
			break;
		
		case R.id.member_compiles:
			Intent intent = new Intent();
			// The whole list, including unchanged rows, is returned as a serializable extra.
			intent.putExtra("li", list);
			Log.e("li", list.toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
}
