/*
 * Lists the lost ("exit") members that TipsService returns. Tapping a row opens hard or soft card
 * details for a result. A row's group button opens a picker that posts the new tag through
 * MemberService and stores it through MemberBLL. A local ACTION_B2 broadcast re-syncs members and
 * refreshes the shared static badge count, but only while this screen is on top. On leaving, a
 * positive count is first cleared on the server, then the exit-member record is removed, a result
 * code is picked from the flags, and the activity finishes.
 */
package com.fennonor.mycardtoon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonor.app.adapter.ExitMemberAdapter;
import com.fennonor.app.adapter.SetGroupAdapter;
import com.fennonor.app.db.MemberBLL;
import com.fennonor.app.db.MemberLoader;
import com.fennonor.app.entity.CheckMsgResp;
import com.fennonor.app.entity.Shop;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.MemberGroupHelper;
import com.fennonor.app.helper.ScreenManager;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.ToastHelper;
import com.fennonor.app.wcf.CheckMsgService;
import com.fennonor.app.wcf.MemberService;
import com.fennonor.app.wcf.TipsService;
import com.fennonor.app.wcf.listener.GetListListener;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.OnGroupChangedListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.mycardtoon.activity.MyCardToonApplication;
import com.fennonor.mycardtoon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExitMemberActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created on first fetch and reused for later refreshes.
	 */
	TipsService tipsService;
	private ListView exitMemberListView;
	private Button exitButton;
	private ExitMemberAdapter adapter;
	private List<SyncMember> exitMembers;
	private TextView exittxtTitle;
	private CheckMsgService checkMsgService;
	/**
	 * isConsume is set when a details screen returns RESULT_OK. isChangeGroup is set after a group
	 * update succeeds. Together with isDelete and isSyncMember, these choose the result code in
	 * backResult.
	 */
	private boolean isConsume = false, isChangeGroup;
	private MemberLoader memberLoader;
	private MemberService memberService;
	private MemberBLL memberBLL;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	private boolean isDelete = false;
	/**
	 * delid and memberType come from the last deletion result and are echoed back in the result
	 * intent.
	 */
	private int delid;
	private boolean isSyncMember= false;
	private String memberType = null;
	private static final String TAG = "ExitMemberActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_new_memberlist);
		prepareView();
		prepareData();
		registerNotice();
	}

	private void prepareView() {
		exittxtTitle = (TextView) findViewById(R.id.newtxtTitle);
		exittxtTitle.setText(getResources().getString(R.string.exit_member));
		exitButton = (Button) findViewById(R.id.newmember_btnbacks);
		exitButton.setOnClickListener(this);

		exitMemberListView = (ListView) findViewById(R.id.member_newmemberlist);
		exitMemberListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Log.e(TAG, "item clicked:" + arg2);
						// The size check skips clicks while the list is still empty.
						if (exitMembers.size() != 0) {
							SyncMember member = exitMembers.get(arg2);
							// A positive tcid means a hard card, opened by tcid; otherwise the
							// soft card screen is opened by cid. Both use request code 1, which
							// onActivityResult checks.
							if (member.getTcid() > 0) {
								Intent intent = new Intent();
								intent.putExtra("tcid", member.getTcid()+"");
								Log.e(TAG, "tcid = " + member.getTcid());
								
								intent.setClass(getApplicationContext(),
										MemberHardcardDetailsActivity.class);
								startActivityForResult(intent, 1);
							} else {
								Intent intent = new Intent();
								intent.putExtra("cid", member.getCid()+"");
								Log.e(TAG, "cid = " + member.getCid());
								intent.setClass(getApplicationContext(),
										MemberSoftcardDetailsActivity.class);
								startActivityForResult(intent, 1);
							}
						}
					}
				});
	}

	private void prepareData() {
		Shop shop = SharePreferenceHelper.GetShop(getApplicationContext());
		// Without a stored shop, exitMembers and adapter stay null and nothing is fetched.
		if (shop != null) {
			exitMembers = new ArrayList<SyncMember>();
			adapter = new ExitMemberAdapter(this,
					exitMembers, null);
			// The adapter reports the list position of the pressed group button, which the dialog
			// uses to pick the member.
			adapter.onGroupBtnClick(new OnGroupChangedListener<Integer>() {
				@Override
				public void onFinish(Integer t) {
					groupChangePopDialog(t);
				}
			});
			exitMemberListView.setAdapter(adapter);
			getExiteMemberFromWeb(true);
		}

	}

	private void clearBadge() {
		// When the application holds no mainActivity, no request is sent and the screen does not
		// finish here.
		if (MyCardToonApplication.getInstance().mainActivity != null) {
			if (checkMsgService == null) {
				checkMsgService = new CheckMsgService(getApplicationContext());
			}
			// 设置标志位
			CheckMsgResp msgResp = new CheckMsgResp();
			// The current count is sent as B2. Success zeroes the count, removes the exit-member
			// record, sets the result and finishes. Failure skips both the zeroing and the removal
			// but still sets the result and finishes.
			msgResp.setB2(CheckMsgService.MEMBER_EXIT_BADGE_COUNT);
			checkMsgService.checkMsgUpdate(msgResp,
					new PostRecordResponseListener() {
						@Override
						public void onFinish(String succString) {
							CheckMsgService.MEMBER_EXIT_BADGE_COUNT = 0;
							RemoveExitMember();
							backResult();
							ExitMemberActivity.this.finish();
						}

						@Override
						public void onFailed(String failString) {
							backResult();
							ExitMemberActivity.this.finish();
						}
					});
		}
	}

	/**
	 * 从web获取流失客户回水
	 */
	private void getExiteMemberFromWeb(Boolean isShowloding) {
		// Refreshes started by the broadcast pass false, so they reload silently; hideLoading
		// still runs in both callbacks.
		if (isShowloding) {
			showLoading(getResources().getString(R.string.showloading));
		}
		if (tipsService == null) {
			tipsService = new TipsService(getApplicationContext());
		}
		tipsService.getExitMemberList(new GetListListener<SyncMember>() {

			@Override
			public void onFinish(List<SyncMember> data, String lastTime,
					String lastID) {
				// A null or empty reply keeps the old rows. Otherwise the list is refilled in
				// place, because the adapter holds this same list object.
				if (data != null && data.size() > 0) {
					if (exitMembers != null) {
						exitMembers.clear();
						exitMembers.addAll(data);
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				hideLoading();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				Log.e(TAG, "newEixtMembers:" + Message);
			}
		});
	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fennonor.mycardtoon.notice.ACTION_B2");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.fennonor.mycardtoon.notice.ACTION_B2")) {
					// The broadcast is ignored unless ScreenManager reports this activity as the
					// current one.
					if (ExitMemberActivity.this
							.equals(ScreenManager.getScreenManager()
									.currentActivity())) {
						loadMembersFromWeb();
						checkMsg();
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	private void checkMsg() {
		if (checkMsgService == null) {
			checkMsgService = new CheckMsgService(getApplicationContext());
		}
		checkMsgService.checkMsg(new GetOneRecordListener<CheckMsgResp>() {

			@Override
			public void onFinish(CheckMsgResp data) {
				if (data != null) {
					// Stores the server's b2 value in the static count that backClicked and the
					// back button read.
					CheckMsgService.MEMBER_EXIT_BADGE_COUNT = data.getB2();
				}
			}

			@Override
			public void onFailed(String Message) {
				Log.e(TAG, Message);
			}
		});
	}

	public void loadMembersFromWeb() {
		if (memberLoader == null) {
			memberLoader = new MemberLoader(getApplicationContext());
		}
		memberLoader.loadFromWeb(new MemberLoader.onLoaderSucListener() {

			@Override
			public void onFinish(String succString) {
				// A successful sync marks isSyncMember, which makes backResult return RESULT_OK,
				// and then refetches exit members without a loading notice.
				isSyncMember = true;
				getExiteMemberFromWeb(false);
			}

			@Override
			public void onFailed(String failString) {
				ToastHelper.showMsg(ExitMemberActivity.this, failString,
						false);
			}
		});
	}

	private void groupChangePopDialog(int position) {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.newmember_dialoglist, null);
		ListView dialogListView = (ListView) dialogView
				.findViewById(R.id.member_list);
		List<Map<String, Object>> list = MemberGroupHelper
				.memberGroup(ExitMemberActivity.this);
		// The first group entry is dropped. Dialog row 0 then maps to tag -1, and any other row
		// uses its own index, so row 2 becomes tag 2.
		list.remove(0);
		final SyncMember member = exitMembers.get(position);
		dialogListView.setAdapter(new SetGroupAdapter(this, list,
				member));
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		dialog.getWindow().setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dialog.dismiss();
				if (member != null) {
					if (arg2 == 0) {
						member.setTag(-1);
					} else {
						member.setTag(arg2);
					}
					changeGroupService(member);
				}
			}
		});
	}

	private void changeGroupService(final SyncMember member) {
		if (memberService == null) {
			memberService = new MemberService(ExitMemberActivity.this);
		}
		showLoading(getResources().getString(R.string.issubmitted));
		// The card number and new tag are sent as strings. Only after the server accepts them is
		// the member saved locally and the list redrawn.
		memberService.updateMemberTag(member.getCardnum() + "",
				member.getTag() + "", new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						Log.i(TAG, succString);
						if (memberBLL == null) {
							memberBLL = new MemberBLL(
									ExitMemberActivity.this);
						}
						try {
							memberBLL.updateMember(member);
							isChangeGroup = true;
							adapter.notifyDataSetChanged();
							hideLoading();
						} catch (Exception e) {
							Log.e(TAG, e.getLocalizedMessage());
						}
					}

					@Override
					public void onFailed(String failString) {
						hideLoading();
						Log.e(TAG, failString);
					}
				});
	}

	@Override
	void reloadData() {
	}

	@Override
	void backClicked() {
		// Uses the same exit path as the on-screen back button.
		if (CheckMsgService.MEMBER_EXIT_BADGE_COUNT > 0) {
			clearBadge();
		} else {
			RemoveExitMember();
			backResult();
			ExitMemberActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered here so the local broadcast manager stops calling into a
		// destroyed activity.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newmember_btnbacks:
			Log.e(TAG, "MEMBER_EXIT_BADGE_COUNT = " + CheckMsgService.MEMBER_EXIT_BADGE_COUNT);
			if (CheckMsgService.MEMBER_EXIT_BADGE_COUNT > 0) {
				clearBadge();
			} else {
				RemoveExitMember();
				backResult();
				this.finish();
			}
			break;
		}
	}

	private void backResult() {
		// Checks run in priority order, and sync wins over everything. Otherwise a delete gives 3
		// with deleteID and memberType. A group change gives 6. A consume without a group change
		// gives 5. No action gives 1.
		if(isSyncMember){  //同步流失客户
			setResult(RESULT_OK);
		}else if (isChangeGroup&&!isDelete) { //修改分组
			setResult(6);;
		} else if (!isChangeGroup&&!isConsume&&!isDelete ) {//进入客户资料但什么也没有做
			setResult(1);
		} else if ( isConsume&&!isDelete) {//进入消费
			setResult(5);
		} else if (isDelete) { //删除流失客户
            Intent intent = new Intent();
            intent.putExtra("deleteID", delid);
            intent.putExtra("memberType", memberType);
            setResult(3, intent);
        
		}
	}

	private void RemoveExitMember() {
		if (checkMsgService == null) {
			checkMsgService = new CheckMsgService(getApplicationContext());
		}
		// The request result is not used: both callbacks are empty and the caller continues at
		// once.
		checkMsgService.RemoveExitMember("exitmember",
				new GetOneRecordListener<String>() {
					@Override
					public void onFinish(String data) {

					}

					@Override
					public void onFailed(String Message) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a request 1 result with code 3 counts as a deletion. Any other RESULT_OK marks a
		// consume.
		if (requestCode == 1 && resultCode == 3) {
			System.out.println("requestCode==1&&resultCode==3~~~~~~~~");
			if (data != null) {
				delid = data.getExtras().getInt("deleteID");
				memberType = data.getExtras().getString("memberType");
				// memberType "1" matches by cid, any other type by tcid. The first match is
				// flagged as deleted, saved through MemberBLL and removed from the list.
				if (memberType.equalsIgnoreCase("1")) {
					if (exitMembers.size() > 0) {

						SyncMember deletedMember = null;

						for (SyncMember memberResp : exitMembers) {
							if (memberResp.getCid() == delid) {
								deletedMember = memberResp;
								break;
							}
						}
						if (deletedMember != null) {
							deletedMember.setIsdeleted(1);
							if (memberBLL == null) {
								memberBLL = new MemberBLL(
										ExitMemberActivity.this
												.getApplicationContext());
							}

							memberBLL.updateMember(deletedMember);
							exitMembers.remove(deletedMember);
							isDelete = true;
							adapter.notifyDataSetChanged();
						}
					}
				} else {

					if (exitMembers.size() > 0) {

						SyncMember deletedMember = null;

						for (SyncMember memberResp : exitMembers) {
							if (memberResp.getTcid() == delid) {
								deletedMember = memberResp;
								break;
							}
						}
						if (deletedMember != null) {
							deletedMember.setIsdeleted(1);
							if (memberBLL == null) {
								memberBLL = new MemberBLL(
										ExitMemberActivity.this
												.getApplicationContext());
							}

							memberBLL.updateMember(deletedMember);
							exitMembers.remove(deletedMember);
							isDelete = true;
							adapter.notifyDataSetChanged();
						}
					}

				}
			}

		} else if (resultCode == RESULT_OK) {
			isConsume = true;
		}
	}
}
