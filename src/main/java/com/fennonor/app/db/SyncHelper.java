/*
 * Syncs members in the background with no caller callback. beginSync reads the admin's last update
 * time, asks SyncMemberService for records from then, and passes the list to a SyncTask. The task
 * sets each member's pinyin initial and saves it through MemberBLL. On "OK" the new update time is
 * stored, unless the service sent "0". Service failures are only logged.
 */
package com.fennonor.app.db;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fennonor.app.entity.Admin;
import com.fennonor.app.entity.SyncMember;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.wcf.SyncMemberService;
import com.fennonor.app.wcf.listener.GetListListener;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class SyncHelper {
	private static final String Tag = "SyncHelper";
	private Context context;
	private MemberBLL memberBLL;
	private SyncMemberService syncMemberService;

	public SyncHelper(Context aContext) {
		context = aContext;
		memberBLL = new MemberBLL(aContext);
		syncMemberService = new SyncMemberService(context);
	}

	/**
	 * isfirst is unboxed, so passing null throws. When isfirst is true and the local table has no
	 * members, the method returns before any request. When it is false, the sync runs whatever the
	 * count.
	 */
	public void beginSync(Boolean isfirst) {
		if (SharePreferenceHelper.IsLogin(context)) {
			if (memberBLL == null) {
				memberBLL = new MemberBLL(context);
			}
			if (isfirst) {
				int total = memberBLL.getMemberCount();
				if (total == 0) {
					return;
				}
			}
			final Admin admin = SharePreferenceHelper.GetAdmin(context);
			if (admin != null) {
			String lastupdatetimes = SharePreferenceHelper
			.getLastUpdateTime(context, admin.getBid());
				// An empty stored time is sent as "0".
				if (lastupdatetimes.equalsIgnoreCase("")) {
					lastupdatetimes = "0";
				}
				if (syncMemberService == null) {
					syncMemberService = new SyncMemberService(context);
				}
				syncMemberService.syncMemberList(lastupdatetimes, "1000000",
						new GetListListener<SyncMember>() {

							@Override
							public void onFinish(List<SyncMember> data,
									final String lastTime, String lastID) {
								
								// The update time is stored only once the save task has finished.
								new SyncTask() {
									@Override
									protected void onPostExecute(String result) {
										super.onPostExecute(result);
										// A lastTime of "0" keeps the previously stored time.
										// lastTime must be non-null here because it is
										// dereferenced.
										if ("OK".equalsIgnoreCase(result)
												&& !lastTime.equalsIgnoreCase("0")) {
											SharePreferenceHelper.setLastUpdateTime(
													context, admin.getBid(), lastTime);
										}
									}
								}.execute(data);
							}

							@Override
							public void onFailed(String Message) {
								// The failure is only logged, and the stored update time is left
								// unchanged.
								Log.e(Tag, Message);
							}
						});
			}
		}
	}

	/**
	 * A non-static inner class, so it can call the outer updateDB and reach its memberBLL and Tag.
	 */
	class SyncTask extends AsyncTask<List<SyncMember>, Integer, String> {

		@Override
		protected String doInBackground(List<SyncMember>... params) {
			// A null list skips saving but still returns "OK", so the update time still advances.
			if (params != null) {
				List<SyncMember> dbs = params[0];
				if (dbs != null) {
					// "OK" is returned only when saving completes without an exception.
					try {
						updateDB(dbs);
					} catch (Exception e) {
						Log.e(Tag, "updateDB", e);
						return "FAILED";
					}
				}
			}

			return "OK";
		}

		protected void onPostExecute(String result) {
			if (result.equalsIgnoreCase("OK")) {

			}
			super.onPostExecute(result);
		};
	}

	/**
	 * Any exception from saveMember propagates to SyncTask, which turns it into "FAILED". An empty
	 * list does nothing.
	 */
	private void updateDB(List<SyncMember> datas) {
		if (memberBLL == null) {
			memberBLL = new MemberBLL(context);
		}
		if (datas.size() > 0) {
			for (SyncMember memeber : datas) {
				this.GetPinYin(memeber);
				memberBLL.saveMember(memeber);
			}
			// This empties the same list object the service passed to onFinish.
			datas.clear();
		}
	}

	// 获得会员拼音
	private void GetPinYin(SyncMember member) {
		// Follows the same rules as MemberLoader.GetPinYin: the default is "0", otherwise the
		// first character of the converted, trimmed name.
		if (member != null) {
			String clientname = "0";
			member.setPinyin(clientname);
			clientname = member.getClientname();
			if (StringUtils.isNotEmpty(clientname)) {
				String pinyin = converterToPinYin(clientname.trim());
				member.setPinyin(pinyin.substring(0, 1));
			}
		}
	}

	/**
	 * 功能：汉字转为拼音
	 */
	private String converterToPinYin(String chinese) {
		// Only the first character of the input is converted. For example, "zoe" gives "Z", ""
		// gives "0", and a lookup that throws gives "0".
		String pinyinstring = "0";
		if (chinese.length() > 0) {
			chinese = chinese.substring(0, 1);
			try {
				pinyinstring = "";
				char[] newChar = chinese.toCharArray();
				HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

				defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
				defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
				defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
				for (int i = 0; i < newChar.length; i++) {
					try {
						if (newChar[i] > 128) {
							// Characters in this range get their first toneless uppercase pinyin
							// reading. Any other character above 128 becomes "?".
							if (newChar[i] >= 19968 && newChar[i] <= 40869) {
								pinyinstring = pinyinstring
										+ PinyinHelper
												.toHanyuPinyinStringArray(
														newChar[i],
														defaultFormat)[0];
							} else {
								pinyinstring = pinyinstring + "?";
							}
						} else {
							if (newChar[i] >= 97 && newChar[i] <= 122) {
								pinyinstring = pinyinstring
										+ Character.toUpperCase(newChar[i]);
							} else {
								pinyinstring = pinyinstring + newChar[i];
							}
						}
					} catch (Exception e) {
						if (i == 0) {
							pinyinstring = pinyinstring + "0";
						} else {
							pinyinstring = pinyinstring + "?";
						}
					}
				}
			} catch (Exception e) {
				pinyinstring = "0";
			}
		}

		return pinyinstring;
	}
}
