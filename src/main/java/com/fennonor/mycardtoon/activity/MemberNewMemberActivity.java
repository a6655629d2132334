/*
 * Fetches the new-member list from TipsService into newMembers, and the adapter displays that same
 * list. A notice broadcast starts a full member sync, followed by a refetch. Group changes go to
 * the server and then to the local MemberBLL. Deletions reported by a detail screen are written
 * locally and removed from the list. Flags set along the way are turned into one result by
 * backResult when the user leaves through either back path. Leaving also clears the badge and the
 * server's tips.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.NewMemberListAdapter;
import com.fennonor.app.adapter.SetGroupAdapter;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.db.MemberLoader;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.TipsService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.OnGroupChangedListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * New members (the twin of ExitMemberActivity): lists them, opens their card details, changes
 * their group; on leaving it clears the server's new-member tips and returns what was done here:
 * RESULT_OK after a member sync, 6 group changed, 1 nothing, 5 a detail screen changed a member,
 * 3 + {deleteID, memberType} a member was deleted.
 */
public class MemberNewMemberActivity extends BaseActivity {
	private TipsService tipsService;
	private MemberService memberService;
	private MemberBLL memberBLL;
	private NewMemberListAdapter adapter;
	private final List<SyncMember> newMembers = new ArrayList<SyncMember>();
	/**
	 * Each flag records one kind of change made here. backResult reads them on leaving, and the
	 * first matching branch decides the result.
	 */
	private boolean isSyncMember, isChangeGroup, isConsume, isDelete;
	/**
	 * The id and type of the member a detail screen deleted, sent back with result 3.
	 */
	private int delid;
	private String memberType;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_new_memberlist);
		((TextView) findViewById(R.id.newtxtTitle)).setText(R.string.new_member);
		findViewById(R.id.newmember_btnbacks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		ListView listView = (ListView) findViewById(R.id.member_newmemberlist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A positive tcid is a hard card, otherwise a soft card, as in the member list.
				SyncMember member = newMembers.get(position);
				Intent intent = new Intent();
				if (member.getTcid() > 0) {
					intent.putExtra("tcid", member.getTcid() + "");
					intent.setClass(getApplicationContext(), MemberHardcardDetailsActivity.class);
				} else {
					intent.putExtra("cid", member.getCid() + "");
					intent.setClass(getApplicationContext(), MemberSoftcardDetailsActivity.class);
				}
				// Request code 1 is checked in onActivityResult to find a deletion.
				startActivityForResult(intent, 1);
			}
		});
		// The adapter reads newMembers directly, so every change to that list is followed by
		// notifyDataSetChanged.
		adapter = new NewMemberListAdapter(this, newMembers, null);
		adapter.onGroupBtnClick(new OnGroupChangedListener<Integer>() {
			@Override
			public void onFinish(Integer position) {
				groupChangePopDialog(position);
			}
		});
		listView.setAdapter(adapter);
		registerNotice();
		showLoading(getResources().getString(R.string.showloading));
		getNewMembersFromWeb();
	}

	private void getNewMembersFromWeb() {
		if (tipsService == null) {
			tipsService = new TipsService(getApplicationContext());
		}
		tipsService.getNewMemberList(new GetListListener<SyncMember>() {
			@Override
			public void onFinish(List<SyncMember> data, String a2, String a3) {
				hideLoading();
				// The list is refilled in place because the adapter holds this same list object.
				newMembers.clear();
				newMembers.addAll(data);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(MemberNewMemberActivity.this, Message, false);
			}
		});
	}

	/** A new-member notice while this screen is on top syncs the members, then reloads. */
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Notices that arrive while another screen is on top are ignored, so no sync runs
				// for a hidden screen.
				if (MemberNewMemberActivity.this.equals(ScreenManager.getScreenManager().currentActivity())) {
					new MemberLoader(getApplicationContext()).loadFromWeb(new MemberLoader.onLoaderSucListener() {
						@Override
						public void onFinish(String succString) {
							// A finished sync makes the result RESULT_OK, which outranks every
							// other result in backResult.
							isSyncMember = true;
							getNewMembersFromWeb();
						}

						@Override
						public void onFailed(String failString) {
							ToastHelper.showMsg(MemberNewMemberActivity.this, failString, false);
						}
					});
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver,
				new IntentFilter("com.fennonor.mycardtoon.notice.ACTION_B1"));
	}

	private void groupChangePopDialog(int position) {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.newmember_dialoglist, null);
		ListView dialogListView = (ListView) dialogView.findViewById(R.id.member_list);
		List<Map<String, Object>> list = MemberGroupHelper.memberGroup(this);
		// Without the "all members" entry, row 0 is "ungrouped" (tag -1) and row n is group n.
		list.remove(0);
		final SyncMember member = newMembers.get(position);
		dialogListView.setAdapter(new SetGroupAdapter(this, list, member));
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog installs its own content when it
		// is first shown. That would replace a view set earlier.
		dialog.show();
		dialog.getWindow().setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				dialog.dismiss();
				member.setTag(row == 0 ? -1 : row);
				changeGroupService(member);
			}
		});
	}

	private void changeGroupService(final SyncMember member) {
		if (memberService == null) {
			memberService = new MemberService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.issubmitted));
		memberService.updateMemberTag(member.getCardnum() + "", member.getTag() + "",
				new PostRecordResponseListener() {
					@Override
					public void onFinish(String succString) {
						hideLoading();
						// Only after the server accepts the change are the local store updated and
						// the group change flagged for the result.
						getMemberBLL().updateMember(member);
						isChangeGroup = true;
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						ToastHelper.showMsg(MemberNewMemberActivity.this, failString, false);
					}
				});
	}

	private MemberBLL getMemberBLL() {
		if (memberBLL == null) {
			memberBLL = new MemberBLL(getApplicationContext());
		}
		return memberBLL;
	}

	/** The user has seen the new members: the badge and the server's tips are cleared. */
	private void leave() {
		// The static badge count is reset here directly. The tips request below passes no
		// listener, so its outcome is never checked.
		CheckMsgService.MEMBER_NEW_BADGE_COUNT = 0;
		if (tipsService == null) {
			tipsService = new TipsService(getApplicationContext());
		}
		tipsService.clearTipsCount("newmember", null);
		// The result is set before finish() so the caller receives it.
		backResult();
		finish();
	}

	/** Same order as ExitMemberActivity.backResult: sync, group change, nothing, consume, delete. */
	private void backResult() {
		// A sync alone gives RESULT_OK, whatever else happened. For example, with a group change
		// and a deletion but no sync, the first three remaining branches fail, so result 3 with
		// deleteID wins.
		if (isSyncMember) {
			setResult(RESULT_OK);
		} else if (isChangeGroup && !isDelete) {
			setResult(6);
		} else if (!isConsume && !isDelete) {
			setResult(1);
		} else if (!isDelete) {
			// Reached only with no sync, no group change, no deletion, and isConsume set.
			setResult(5);
		} else {
			Intent intent = new Intent();
			intent.putExtra("deleteID", delid);
			intent.putExtra("memberType", memberType);
			setResult(3, intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data can be null, for example on a plain back from the detail screen, so it is checked
		// before its extras are read.
		if (requestCode == 1 && resultCode == 3 && data != null) {
			// The detail screen deleted the member: memberType "1" matches cid, else tcid.
			delid = data.getIntExtra("deleteID", 0);
			memberType = data.getStringExtra("memberType");
			for (SyncMember member : newMembers) {
				// For example, memberType "1" with deleteID 42 removes the member whose cid is 42.
				// Any other type compares tcid instead.
				if (("1".equals(memberType) ? member.getCid() : member.getTcid()) == delid) {
					member.setIsdeleted(1);
					getMemberBLL().updateMember(member);
					// The break right after removing means the loop never advances over the
					// changed list.
					newMembers.remove(member);
					isDelete = true;
					adapter.notifyDataSetChanged();
					break;
				}
			}
		} else if (resultCode == RESULT_OK) {
			// Any request that returns RESULT_OK counts as a change on a detail screen. It leads
			// to result 5 unless a sync, group change or deletion outranks it.
			isConsume = true;
		}
	}

	@Override
	protected void onDestroy() {
		// This pairs with registerNotice in onCreate, so the receiver does not outlive the screen.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// System back takes the same path as the title-bar button, so the tips are cleared and a
		// result is set either way.
		leave();
	}
}
