/*
 * Pulls member records from the sync web service and writes them to the local database through
 * MemberBLL, then reports the outcome through onLoaderSucListener. Both load methods read the
 * admin's last update time from SharePreferenceHelper and ask the service for records from that
 * point. Each hands the returned list to an AsyncTask: its background step writes the database,
 * and its main-thread step saves the new update time and calls the listener. firstLoadFromWeb
 * bulk-inserts the list, while loadFromWeb saves members one at a time after giving each a pinyin
 * initial from converterToPinYin.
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
import com.fennonor.mycardtoon.activity.R;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class MemberLoader {
	private static final String TAG = "MemberLoader";
	private Context context;
	private MemberBLL memberBLL;
	private SyncMemberService syncMemberService;

	/**
	 * onFinish is only called from AsyncTask.onPostExecute, so on the main thread. onFailed
	 * receives either a resource string or the service's own error message.
	 */
	public interface onLoaderSucListener {
		void onFailed(String error);

		void onFinish(String resultString);
	}

	public MemberLoader(Context aContext) {
		context = aContext;
		memberBLL = new MemberBLL(aContext);
		syncMemberService = new SyncMemberService(context);
	}

	/**
	 * 新用户默认时间为空  从网络上加载所有会员信息
	 */
	public void firstLoadFromWeb(final onLoaderSucListener listener) {
		// When no one is logged in or no admin is stored, nothing is requested and the listener is
		// never called.
		if (SharePreferenceHelper.IsLogin(context)) {
			final Admin admin = SharePreferenceHelper.GetAdmin(context);
			if (admin != null) {
				// 获取系统上次的更新时间
				String lastupdatetimes = SharePreferenceHelper
						.getLastUpdateTime(context, admin.getBid());
				// An empty stored time is sent as "0". The time and the fixed "1000000" argument
				// go to the service unchanged.
				if (lastupdatetimes.equalsIgnoreCase("")) {
					lastupdatetimes = "0";
				}
				if (syncMemberService == null) {
					syncMemberService = new SyncMemberService(context);
				}
				Log.e(TAG, "LASTUPDATETIMES:" + lastupdatetimes);
				syncMemberService.syncMemberList(lastupdatetimes, "1000000",
						new GetListListener<SyncMember>() {

							@Override
							public void onFinish(List<SyncMember> data,
									String lastTime, String lastID) {
								Log.e(TAG, "sync data complated");
								new AsyncTask<List<SyncMember>, Integer, String>() {
									@Override
									protected String doInBackground(
											List<SyncMember>... params) {
										// Status codes: "0" means stored; "-1" means the list was
										// null, empty or failed to insert. execute(data) passes
										// one argument, so params[0] is the service's list.
										String result = "0";
										if (params != null) {
											List<SyncMember> dbs = params[0];
											if (dbs != null) {
												result = insertDBMemberList(dbs);
											} else {
												result = "-1";
											}
										}
										return result;
									}

									protected void onPostExecute(String result) {
										// Runs on the main thread. A "-1" result leaves the stored
										// update time unchanged, so the same records are requested
										// on the next call.
										if (result.equalsIgnoreCase("0")) {
											Log.e(TAG, "Done Sync");
											if (listener != null) {
												// The new lastTime is saved inside the listener
												// check. With a null listener, the members are
												// stored but the old update time stays.
												SharePreferenceHelper
														.setLastUpdateTime(
																context,
																admin.getBid(),
																lastTime);
												listener.onFinish(context
														.getResources()
														.getString(
																R.string.update_complete));
											}
										} else if (result.equalsIgnoreCase("-1")) {
											if (listener != null) {
												listener.onFailed(context
														.getResources()
														.getString(
																R.string.nulldata_synchronization));
											}
										}
										super.onPostExecute(result);
									};
								}.execute(data);
							}

							@Override
							public void onFailed(String Message) {
								// Service failures are passed straight to the caller and no update
								// time is saved.
								Log.e(TAG, Message);
								if (listener != null) {
									listener.onFailed(Message);
								}
							}
						});
			}
		}
	}

	/**
	 * 从网络上加载信息，直进行更新
	 */
	public void loadFromWeb(final onLoaderSucListener listener) {
		if (SharePreferenceHelper.IsLogin(context)) {
			final Admin admin = SharePreferenceHelper.GetAdmin(context);
			if (admin != null) {
				// 获取系统上次的更新时间
				String lastupdatetimes = SharePreferenceHelper
						.getLastUpdateTime(context, admin.getBid());
				if (lastupdatetimes.equalsIgnoreCase("")) {
					lastupdatetimes = "0";
				}
				if (syncMemberService == null) {
					syncMemberService = new SyncMemberService(context);
				}
				Log.e(TAG, "LASTUPDATETIMES:" + lastupdatetimes);
				syncMemberService.syncMemberList(lastupdatetimes, "1000000",
						new GetListListener<SyncMember>() {

							@Override
							public void onFinish(List<SyncMember> data,
									String lastTime, String lastID) {
								Log.e(TAG, "sync data complated");
								// The database work runs in the background; lastTime is saved only
								// once it has stored the members.
								new AsyncTask<List<SyncMember>, Integer, String>() {
									@Override
									protected String doInBackground(
											List<SyncMember>... params) {
										String result = "0";
										if (params != null) {
											List<SyncMember> dbs = params[0];
											if (dbs != null) {
												result = updateDB(dbs);
											} else {
												result = "-1";
											}
										}
										return result;
									}

									protected void onPostExecute(String result) {
										// updateDB returns "0" for any non-empty list, so this
										// branch runs even if single saves fail. Here "-1" only
										// means a null or empty list.
										if (result.equalsIgnoreCase("0")) {
											Log.e(TAG, "Done Sync");
											// Saved whether or not a listener was passed.
											SharePreferenceHelper.setLastUpdateTime(
													context, admin.getBid(), lastTime);
											if (listener != null) {
												listener.onFinish(context
														.getResources()
														.getString(
																R.string.update_complete));
											}
										} else if (result.equalsIgnoreCase("-1")) {
											if (listener != null) {
												listener.onFailed(context
														.getResources()
														.getString(
																R.string.nulldata_synchronization));
											}
										}
										super.onPostExecute(result);
									};
								}.execute(data);
							}

							@Override
							public void onFailed(String Message) {
								Log.e(TAG, Message);
								if (listener != null) {
									listener.onFailed(Message);
								}
							}
						});
			}
		}
	}

	/**
	 * 新用户首次直接插入所有的会员信息
	 */
	private String insertDBMemberList(List<SyncMember> datas) {
		// Returns "0" only when the list is non-empty and insertMemberList reports success. An
		// empty list gives "-1", so a sync with no new records reaches the caller through
		// onFailed.
		String result = "0";
		if (datas.size() > 0) {
			if (memberBLL == null) {
				memberBLL = new MemberBLL(context);
			}
			if (memberBLL.insertMemberList(datas)) {
				result = "0";
			} else {
				result = "-1";
			}
		} else {
			result = "-1";
		}

		return result;
	}

	/**
	 * 更新操作先进行查询更新
	 */
	private String updateDB(List<SyncMember> datas) {
		// Returns "-1" only for an empty list. Because saveMember's result is not checked, any
		// non-empty list yields "0".
		String result = "0";
		if (datas.size() > 0) {
			if (memberBLL == null) {
				memberBLL = new MemberBLL(context);
			}
			for (SyncMember memeber : datas) {
				// The initial is set before saveMember so that it is stored with the record.
				this.GetPinYin(memeber);
				memberBLL.saveMember(memeber);
			}
		} else {
			result = "-1";
		}
		return result;
	}

	// 获得会员拼音
	private void GetPinYin(SyncMember member) {
		if (member != null) {
			// The pinyin defaults to "0" and is replaced only when the client name is non-empty. A
			// name of only spaces trims to "", converts to "0", and keeps "0".
			String clientname = "0";
			member.setPinyin(clientname);
			clientname = member.getClientname();
			if (StringUtils.isNotEmpty(clientname)) {
				String pinyin = converterToPinYin(clientname.trim());
				// For a non-empty input, converterToPinYin always yields at least one character,
				// so there is a first character to take. For example, "amy" gives "A".
				member.setPinyin(pinyin.substring(0, 1));
			}
		}
	}

	/**
	 * 功能：汉字转为拼音
	 */
	public String converterToPinYin(String chinese) {
		// An empty input returns "0". Only the first character is converted, so the loop below
		// runs once with i equal to 0.
		String pinyinstring = "0";
		if (chinese.length() > 0) {
			chinese = chinese.substring(0, 1);
			try {
				pinyinstring = "";
				char[] newChar = chinese.toCharArray();
				// The format gives uppercase pinyin without tone marks, writing ü as v.
				HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

				defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
				defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
				defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
				for (int i = 0; i < newChar.length; i++) {
					try {
						// A character above 128 in the range 19968–40869 is looked up in pinyin4j,
						// and its first reading is taken. Any other character above 128 becomes
						// "?".
						if (newChar[i] > 128) {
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
							// ASCII a–z are uppercased and other low characters are kept as they
							// are. For example, "bob" gives "B" and "7x" gives "7".
							if (newChar[i] >= 97 && newChar[i] <= 122) {
								pinyinstring = pinyinstring
										+ Character.toUpperCase(newChar[i]);
							} else {
								pinyinstring = pinyinstring + newChar[i];
							}
						}
					} catch (Exception e) {
						// If the lookup throws, for instance when toHanyuPinyinStringArray returns
						// null and [0] fails, the first character becomes "0". That "0" then
						// becomes the member's initial.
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
