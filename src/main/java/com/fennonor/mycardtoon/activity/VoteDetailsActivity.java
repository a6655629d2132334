/*
 * Loads the vote named by the intent's id and lists each option with its vote count. The items
 * list and the adapter's rows share their order, so a tapped row's position picks the option whose
 * members are shown next. The vote is fetched once in onCreate, and back while it loads cancels
 * the request.
 */
package com.fennonor.mycardtoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.entity.VoteInfo;
import com.fennonor.app.entity.VoteItem;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessageService;
import com.fennonor.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One vote (extra "id"): its text and each option with its number of votes. Tapping an option
 * lists the members who chose it (VoteMemberDetailsActivity, flag 2).
 */
public class VoteDetailsActivity extends BaseActivity {
	private MessageService service;
	private String id;
	private TextView txtIntro;
	private ArrayAdapter<String> adapter;
	/**
	 * Filled once from the fetched vote; index i matches adapter row i.
	 */
	private final List<VoteItem> items = new ArrayList<VoteItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_details_activity);
		id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.vote_details_title);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtIntro = (TextView) findViewById(R.id.vote_intro);
		ListView listView = (ListView) findViewById(R.id.vote_item_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent(VoteDetailsActivity.this, VoteMemberDetailsActivity.class);
				intent.putExtra("flag", 2);
				intent.putExtra("id", id);
				// The member screen gets flag 2 together with the vote id and the option's
				// item_id, which it needs for the per-option query.
				intent.putExtra("item_id", items.get(position).getItem_id());
				startActivity(intent);
			}
		});

		service = new MessageService(getApplicationContext());
		showLoading(getResources().getString(R.string.being_load));
		service.getVoteInfo(id, new GetOneRecordListener<VoteInfo>() {
			@Override
			public void onFinish(VoteInfo data) {
				hideLoading();
				txtIntro.setText(data.getInfo().getIntro());
				// A vote with no option list leaves the list empty instead of failing.
				if (data.getVote_item() != null) {
					items.addAll(data.getVote_item());
				}
				for (VoteItem item : items) {
					// Row text: the option title, two spaces, the count, then the person unit
					// string.
					adapter.add(item.getTitle() + "  " + item.getCount()
							+ getResources().getString(R.string.person));
				}
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(VoteDetailsActivity.this, Message, false);
			}
		});
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// While the fetch runs, back hides the indicator and cancels the request but stays on this
		// screen; a second back then leaves.
		if (isShowingLoading()) {
			hideLoading();
			service.cancel();
		} else {
			isBackAllowed = true;
		}
	}
}
