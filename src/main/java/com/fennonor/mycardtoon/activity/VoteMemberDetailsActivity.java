/*
 * Shows a paged list of members for either an event answer or a vote option, chosen by the
 * intent's flag. loadData asks for the page after lastId and appends it to the list. The scroll
 * listener calls it whenever the end of the list is visible. The loading and hasMore fields keep
 * this to one request at a time and stop paging after a short page.
 */
package com.fennonor.mycardtoon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.entity.VoteItemResp;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.MessageService;
import com.fennonor.app.wcf.listener.GetListListener;

import java.util.List;

/**
 * Members behind a count. "flag" 1: the members of event "id" who answered "is_join" ("1" join,
 * "0" not); flag 2: the members who chose option "item_id" of vote "id". Pages of 20 load as the
 * list is scrolled to its end.
 */
public class VoteMemberDetailsActivity extends BaseActivity {
	/**
	 * Kept as a String for the service calls, and parsed when the page length is compared.
	 */
	private static final String PAGE_SIZE = "20";
	private MessageService service;
	private int flag;
	private String id, isJoin, itemId;
	/**
	 * Paging cursor: "0" for the first request, then the value returned with the last page.
	 */
	private String lastId = "0";
	private boolean loading, hasMore = true;
	private ArrayAdapter<String> adapter;
	private TextView txtEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_member_details_activity);
		// A missing flag counts as 1, the event case.
		flag = getIntent().getIntExtra("flag", 1);
		id = getIntent().getStringExtra("id");
		isJoin = getIntent().getStringExtra("is_join");
		itemId = getIntent().getStringExtra("item_id");

		((TextView) findViewById(R.id.txtTitle)).setText(flag != 1 ? R.string.vote_members_title
				: "1".equals(isJoin) ? R.string.events_joined : R.string.events_not_joined);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtEmpty = (TextView) findViewById(R.id.vote_member_empty);
		ListView listView = (ListView) findViewById(R.id.vote_member_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total > 0 stops an empty list from asking again. onScroll can fire repeatedly
				// while the end stays in view, and loadData's guard absorbs those calls.
				if (total > 0 && first + visible >= total) {
					loadData();
				}
			}
		});

		service = new MessageService(getApplicationContext());
		showLoading(getResources().getString(R.string.being_load));
		loadData();
	}

	private void loadData() {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		GetListListener<VoteItemResp> listener = new GetListListener<VoteItemResp>() {
			@Override
			public void onFinish(List<VoteItemResp> data, String a2, String lastID) {
				hideLoading();
				loading = false;
				// A full page means more may follow. Example: a page of 20 rows keeps paging,
				// while a page of 7 rows ends it.
				hasMore = data.size() >= Integer.parseInt(PAGE_SIZE);
				// The third string of the callback becomes the cursor for the next page.
				lastId = lastID;
				for (VoteItemResp member : data) {
					adapter.add(member.getRealname() + "  " + member.getMobile());
				}
				// Counted on the adapter, so the empty text appears only when no page has added
				// any member.
				txtEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				// lastId and hasMore keep their values, so scrolling to the end again requests the
				// same page.
				loading = false;
				ToastHelper.showMsg(VoteMemberDetailsActivity.this, Message, false);
			}
		};
		if (flag == 1) {
			service.getEventsJoinUserList(id, isJoin, lastId, PAGE_SIZE, listener);
		} else {
			service.getVoteItem(id, itemId, lastId, PAGE_SIZE, listener);
		}
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		if (isShowingLoading()) {
			hideLoading();
			service.cancel();
			// Clearing loading lets a later scroll request the cancelled page again.
			loading = false;
		} else {
			isBackAllowed = true;
		}
	}
}
