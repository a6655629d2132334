/*
 * Loads the condition templates first. When an existing search is being edited, it then loads that
 * search and ticks the templates that match it. List rows are tied to templates by index.
 * Conditions are compared as Gson JSON strings. The conditions of the ticked templates are joined
 * to save the search and to run it. Each network call shows the loading indicator. Back pressed
 * while the indicator shows hides it and cancels the service's pending reply, and the screen stays
 * open.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.entity.SearchDetialsResp;
import com.fennonor.app.entity.SearchResp;
import com.fennonor.app.entity.SearchSaveResp;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MemberAdvancedSearchService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates, or with the "queryid" extra edits or deletes, a saved advanced member search: a title
 * and the condition templates ticked in the list. "Search" shows the members it finds now. Saving
 * or deleting returns result 1 with "queryid", "title" and "isdelete" (1 saved, 2 deleted). The
 * members found can be sent coupons together (BatchPushCouponActivity, result 3 once sent).
 */
public class MemberNewConstructionSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private final Gson gson = new Gson();
	private MemberAdvancedSearchService searchService;
	private String queryid;
	private EditText etTitle;
	private ListView listView;
	private TextView txtResult;
	/** The card numbers the last search found, comma-joined. */
	private String found = "";
	private ArrayAdapter<String> adapter;
	/**
	 * Templates in server order. Index i here is row i of the list and its checked state.
	 */
	private final List<SearchResp> templates = new ArrayList<SearchResp>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_new_construction_search_activity);
		// Null when creating a new search. It decides whether the delete button shows, whether the
		// template load is followed by loadQuery, and which id is sent on save.
		queryid = getIntent().getStringExtra("queryid");
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.search_title);
		findViewById(R.id.btnBack).setOnClickListener(this);
		Button btnSave = (Button) findViewById(R.id.btnRight);
		btnSave.setText(R.string.button_save);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(this);
		findViewById(R.id.search_run).setOnClickListener(this);
		findViewById(R.id.search_delete).setOnClickListener(this);
		findViewById(R.id.search_push_coupon).setOnClickListener(this);
		// Delete needs a saved search, so the button shows only when a queryid was passed in.
		findViewById(R.id.search_delete).setVisibility(queryid == null ? View.GONE : View.VISIBLE);
		etTitle = (EditText) findViewById(R.id.search_title_edit);
		txtResult = (TextView) findViewById(R.id.search_result);
		listView = (ListView) findViewById(R.id.search_template_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
		listView.setAdapter(adapter);

		searchService = new MemberAdvancedSearchService(getApplicationContext());
		showLoading(getResources().getString(R.string.in_load));
		// Until this reply arrives, templates is empty, and selectedConditions returns no
		// conditions.
		searchService.getTemplateList(new GetOneRecordListener<List<SearchResp>>() {
			@Override
			public void onFinish(List<SearchResp> data) {
				templates.addAll(data);
				for (SearchResp template : templates) {
					// One row per template, added in the same order as templates, so row positions
					// match template indexes.
					adapter.add(template.getTitle());
				}
				// With a queryid, the indicator stays up until loadQuery finishes, so one loading
				// phase covers both requests.
				if (queryid == null) {
					hideLoading();
				} else {
					loadQuery();
				}
			}

			@Override
			public void onFailed(String Message) {
				failed(Message);
			}
		});
	}

	/** Fills in the saved search: its title, and ticks each template all of whose conditions it holds. */
	private void loadQuery() {
		searchService.getquery(queryid, new GetOneRecordListener<SearchDetialsResp>() {
			@Override
			public void onFinish(SearchDetialsResp data) {
				hideLoading();
				etTitle.setText(data.getTitle());
				// Each condition is turned into its JSON string, so two conditions match only when
				// every field Gson writes is equal.
				List<String> saved = asJson(conditions(data.getQuerys()));
				for (int i = 0; i < templates.size(); i++) {
					List<String> own = asJson(conditions(templates.get(i).getQuerys()));
					// A template is ticked when it has at least one condition and all of them are
					// in the saved search. For example, a saved {A,B,C} ticks a template {A,B} but
					// not {A,D} or an empty template. Extra saved conditions never untick
					// anything.
					listView.setItemChecked(i, !own.isEmpty() && saved.containsAll(own));
				}
			}

			@Override
			public void onFailed(String Message) {
				failed(Message);
			}
		});
	}

	/**
	 * Parses a JSON array of conditions. A null querys string, or a parse that gives null, returns
	 * a new empty list, so callers never get null.
	 */
	private List<SearchSaveResp> conditions(String querys) {
		List<SearchSaveResp> list = querys == null ? null : gson.<List<SearchSaveResp>>fromJson(querys,
				new TypeToken<List<SearchSaveResp>>() {
				}.getType());
		return list == null ? new ArrayList<SearchSaveResp>() : list;
	}

	private List<String> asJson(List<SearchSaveResp> conditions) {
		List<String> out = new ArrayList<String>();
		for (SearchSaveResp c : conditions) {
			out.add(gson.toJson(c));
		}
		return out;
	}

	/** The conditions of all ticked templates. */
	private ArrayList<SearchSaveResp> selectedConditions() {
		// Conditions are added in template order and duplicates are kept, so two ticked templates
		// that share a condition send it twice.
		ArrayList<SearchSaveResp> querys = new ArrayList<SearchSaveResp>();
		for (int i = 0; i < templates.size(); i++) {
			if (listView.isItemChecked(i)) {
				querys.addAll(conditions(templates.get(i).getQuerys()));
			}
		}
		return querys;
	}

	private void failed(String message) {
		hideLoading();
		ToastHelper.showMsg(this, message, false);
	}

	private void finishWith(String id, String title, int isdelete) {
		Intent intent = new Intent();
		intent.putExtra("queryid", id);
		intent.putExtra("title", title);
		intent.putExtra("isdelete", isdelete);
		// Result code 1 carries the outcome. An isdelete of 1 means the search was saved, and 2
		// means it was deleted.
		setResult(1, intent);
		finish();
	}

	private void save() {
		final String title = etTitle.getText().toString().trim();
		if (title.length() == 0) {
			ToastHelper.showMsg(this, getResources().getString(R.string.search_name_hint), false);
			return;
		}
		showLoading(getResources().getString(R.string.issave));
		// A new search sends an empty id. Whether the search is new or edited, the id the server
		// returns is the one sent back to the caller.
		searchService.getTemplateSave(queryid == null ? "" : queryid, title, selectedConditions(),
				new GetOneRecordListener<String>() {
					@Override
					public void onFinish(String id) {
						hideLoading();
						finishWith(id, title, 1);
					}

					@Override
					public void onFailed(String Message) {
						failed(Message);
					}
				});
	}

	private void delete() {
		showLoading(getResources().getString(R.string.bein_delete));
		searchService.getTemplateDelete(queryid, new GetOneRecordListener<String>() {
			@Override
			public void onFinish(String data) {
				hideLoading();
				// The title sent back is what the field shows now, which may have been edited
				// after loading.
				finishWith(queryid, etTitle.getText().toString(), 2);
			}

			@Override
			public void onFailed(String Message) {
				failed(Message);
			}
		});
	}

	/** Lists the members the ticked conditions find, by name from the local store. */
	private void search() {
		showLoading(getResources().getString(R.string.in_load));
		searchService.getSearchMember(selectedConditions(), new GetOneRecordListener<ArrayList<String>>() {
			@Override
			public void onFinish(ArrayList<String> cardnums) {
				hideLoading();
				// found holds the card numbers for the coupon screen's "cardnums" extra. For
				// example, ["8001","8002"] becomes "8001,8002".
				found = TextUtils.join(",", cardnums);
				// The coupon button shows only when someone was found, and an empty search hides
				// it again.
				findViewById(R.id.search_push_coupon).setVisibility(cardnums.isEmpty() ? View.GONE : View.VISIBLE);
				StringBuilder text = new StringBuilder(getResources().getString(R.string.search_found,
						cardnums.size()));
				MemberBLL memberBLL = new MemberBLL(getApplicationContext());
				for (String cardnum : cardnums) {
					SyncMember member = memberBLL.getMemberDetail(cardnum);
					// A card number missing from the local store is listed as the number instead
					// of a name.
					text.append('\n').append(member == null ? cardnum : member.getClientname());
				}
				txtResult.setText(text);
			}

			@Override
			public void onFailed(String Message) {
				failed(Message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnRight:
			save();
			break;
		case R.id.search_run:
			search();
			break;
		case R.id.search_push_coupon:
			// Request code 3 pairs with onActivityResult, which shows the success toast only when
			// the coupon screen also answers 3.
			startActivityForResult(new Intent(this, BatchPushCouponActivity.class).putExtra("cardnums", found), 3);
			break;
		case R.id.search_delete:
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.isdelete) + "?")
					.setPositiveButton(R.string.vision_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delete();
						}
					}).setNegativeButton(R.string.vision_cancel, null).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 && resultCode == 3)
			ToastHelper.showMsg(this, getResources().getString(R.string.send_successful), false);
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While a request is pending, back only hides the indicator and tells the service to drop
		// that one reply, and the screen stays open. The next back press leaves.
		if (isShowingLoading()) {
			hideLoading();
			searchService.cancel();
		} else {
			isBackAllowed = true;
		}
	}
}
