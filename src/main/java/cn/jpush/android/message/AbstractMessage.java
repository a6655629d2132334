/*
 * Base type for push messages. It holds the fields parsed from a message's JSON object, classifies
 * the message by messageType, and downloads its media into a per-message directory. parse fills
 * the shared fields, settles targetUrl, runs the MessageRules check, then hands the possibly
 * replaced JSON object to the subclass's parseSpecific; display is left to subclasses.
 * prepareResources, downloadResource and downloadResources fetch bytes through HttpHelper. They
 * write a file only when isInsideDir confirms its path stays under the message's directory, and
 * they report failures with status codes through ServiceInterface. Keys and log prefixes come by
 * index from a table that the static initializer fills once.
 */
package cn.jpush.android.message;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.GlobalState;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.storage.DeviceHelper;
import cn.jpush.android.storage.FileUtils;
import cn.jpush.android.storage.HttpHelper;
import cn.jpush.android.storage.Logger;
import cn.jpush.android.storage.StorageDirs;
import cn.jpush.android.storage.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送消息的基类，封装了公共属性及方法
 */
public abstract class AbstractMessage implements Serializable {

	/**
	 * Filled once by the static initializer below and read only by index; slots 0 to 29 are used
	 * across the class.
	 */
	private final static String[] strings;

	// 运行时还原字符串表
	static {
		// Thirty slots; each pass of the outer loop stores one entry, with slot advancing from 0
		// to 29 as state runs from -1 to 28.
		String[] table = new String[30];
		int slot = 0;
		String encoded = "";
		int state = -1;
		decode:
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int step;
			// step 0 runs the XOR pass over the buffer and step 1 checks whether the buffer is
			// finished; a buffer of length one or less starts with the XOR pass.
			if (length <= 1) {
				step = 0;
			} else {
				step = 1;
			}
			while (true) {
				if (step == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						// The key cycles by position with period five; for example, position 7
						// gives 7 % 5 = 2 and so key 3.
						switch (keyPos % 5) {
							case 0:
								key = 113;
								break;
							case 1:
								key = 126;
								break;
							case 2:
								key = 3;
								break;
							case 3:
								key = 104;
								break;
							default:
								key = 15;
								break;
						}
						// XOR is its own inverse, so applying the same key cycle again would
						// restore the input.
						buffer[pos] = (char) (key ^ ch);
						pos = keyPos + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					step = 1;
					continue;
				}
				// When the buffer is finished it becomes an interned string and state picks its
				// slot: the default case (state -1) fills slot 0, each case k fills slot k+1 and
				// advances, and case 28 fills slot 29 and ends the loop.
				if (length <= pos) {
					String plain = new String(chars).intern();
					switch (state) {
						case 0:
							table[slot] = plain;
							slot = 2;
							encoded = "";
							state = 1;
							continue decode;
						case 1:
							table[slot] = plain;
							slot = 3;
							encoded = "";
							state = 2;
							continue decode;
						case 2:
							table[slot] = plain;
							slot = 4;
							encoded = "";
							state = 3;
							continue decode;
						case 3:
							table[slot] = plain;
							slot = 5;
							encoded = "";
							state = 4;
							continue decode;
						case 4:
							table[slot] = plain;
							slot = 6;
							encoded = "";
							state = 5;
							continue decode;
						case 5:
							table[slot] = plain;
							slot = 7;
							encoded = "";
							state = 6;
							continue decode;
						case 6:
							table[slot] = plain;
							slot = 8;
							encoded = "";
							state = 7;
							continue decode;
						case 7:
							table[slot] = plain;
							slot = 9;
							encoded = "";
							state = 8;
							continue decode;
						case 8:
							table[slot] = plain;
							slot = 10;
							encoded = "";
							state = 9;
							continue decode;
						case 9:
							table[slot] = plain;
							slot = 11;
							encoded = "";
							state = 10;
							continue decode;
						case 10:
							table[slot] = plain;
							slot = 12;
							encoded = "";
							state = 11;
							continue decode;
						case 11:
							table[slot] = plain;
							slot = 13;
							encoded = "";
							state = 12;
							continue decode;
						case 12:
							table[slot] = plain;
							slot = 14;
							encoded = "";
							state = 13;
							continue decode;
						case 13:
							table[slot] = plain;
							slot = 15;
							encoded = "";
							state = 14;
							continue decode;
						case 14:
							table[slot] = plain;
							slot = 16;
							encoded = "";
							state = 15;
							continue decode;
						case 15:
							table[slot] = plain;
							slot = 17;
							encoded = "";
							state = 16;
							continue decode;
						case 16:
							table[slot] = plain;
							slot = 18;
							encoded = "";
							state = 17;
							continue decode;
						case 17:
							table[slot] = plain;
							slot = 19;
							encoded = "";
							state = 18;
							continue decode;
						case 18:
							table[slot] = plain;
							slot = 20;
							encoded = "";
							state = 19;
							continue decode;
						case 19:
							table[slot] = plain;
							slot = 21;
							encoded = "";
							state = 20;
							continue decode;
						case 20:
							table[slot] = plain;
							slot = 22;
							encoded = "";
							state = 21;
							continue decode;
						case 21:
							table[slot] = plain;
							slot = 23;
							encoded = "";
							state = 22;
							continue decode;
						case 22:
							table[slot] = plain;
							slot = 24;
							encoded = "";
							state = 23;
							continue decode;
						case 23:
							table[slot] = plain;
							slot = 25;
							encoded = "";
							state = 24;
							continue decode;
						case 24:
							table[slot] = plain;
							slot = 26;
							encoded = "";
							state = 25;
							continue decode;
						case 25:
							table[slot] = plain;
							slot = 27;
							encoded = "";
							state = 26;
							continue decode;
						case 26:
							table[slot] = plain;
							slot = 28;
							encoded = "";
							state = 27;
							continue decode;
						case 27:
							table[slot] = plain;
							slot = 29;
							encoded = "";
							state = 28;
							continue decode;
						case 28:
							table[slot] = plain;
							// The static final field is assigned only here, after all 30 slots are
							// written, which gives it the single definite assignment the language
							// requires.
							strings = table;
							break decode;
						default:
							table[slot] = plain;
							slot = 1;
							encoded = "";
							state = 0;
							continue decode;
					}
				}
				step = 0;
			}
		}
	}

	/**
	 * 消息ID
	 */
	public String msgId;

	public String title;

	public String content;

	public String actionUrl;

	public String targetUrl;

	public String imageUrl;

	public String iconUrl;

	public String statusText;

	public boolean isRead = false;

	public boolean isDismissed = false;

	public boolean hidden;

	public int downloadState;

	/**
	 * Read by parse: lets a missing targetUrl fall back to GlobalState.defaultTargetUrl, and
	 * together with persistent marks the message as cached.
	 */
	public boolean requireDownload;

	public boolean persistent;

	/**
	 * 需要下载的资源列表
	 */
	public List<String> downloadUrls = null;

	public int resultCode = -1;

	/**
	 * Set by parse; defaults to 3 when the key is absent.
	 */
	public int retryCount;

	/**
	 * Integer.MIN_VALUE when the options object lacks the key; it keeps its previous value when
	 * the options object itself is absent.
	 */
	public int maxCount;

	public String template = "";

	public String extrasJson;

	public boolean hasTimer;

	public boolean silent = false;

	public String appKey;

	/**
	 * Drives classification: 1 and 3 are popups (3 is also custom) and 2 is full screen. Several
	 * getters cast to a subclass on this basis, so the value must match the runtime class or the
	 * cast throws ClassCastException.
	 */
	public int messageType;

	public boolean pinned = false;

	public boolean sticky = false;

	public boolean displayed = false;

	/**
	 * Stays -1 until parse reads it from the options object, and is set to -1 again when that key
	 * is absent.
	 */
	public int pushStyle = -1;

	public int displayWidth;

	public int displayHeight;

	public String bannerUrl;

	public String linkText;

	public int duration;

	public String siteName;

	public boolean hasSubItems;

	public int closeType;

	public int sortOrder;

	public String extraData;

	public String footer;

	public String tag;

	public int delay;

	public String msgUrl;
	public String pageName;
	public String linkHint;
	public String subtitle;

	public List<AbstractMessage> subMessages;
	/**
	 * 是否已经缓存了本地资源
	 */
	private boolean cached = false;

	/**
	 * 已下载资源的本地路径
	 */
	public ArrayList<String> localPaths = null;
	/**
	 * 本地资源地址
	 */
	public String localSource;

	public int status;

	public int category;

	/**
	 * 为每条消息赋予键值对象，调用equals实现与另一消息的相等判断
	 */
	public final MessageKey getKey() {
		// The same object is passed as owner and source, so the key copies msgId and appKey as
		// they are at call time.
		return new MessageKey(this, this);
	}

	public final boolean isPopup() {

		// Types 1 and 3 are popups; type 3 is also custom, so isCustom implies isPopup.
		return messageType == 3 || messageType == 1;
	}

	public final boolean isFullScreen() {

		return messageType == 2;
	}

	public final boolean isCustom() {

		return messageType == 3;
	}

	/**
	 * 子类的解析方法实现
	 */
	protected abstract boolean parseSpecific(Context context, JSONObject json);

	/**
	 * 子类完成具体消息类型的处理
	 */
	public abstract void display(Context context);

	/**
	 * 获取消息展示资源
	 */
	public final String getDisplayUrl() {
		// A popup is read as a NotificationMessage and a full-screen message uses mediaUrl. Any
		// other type returns localSource only after setCached(true), and an empty string
		// otherwise.
		String uri =  "";
		if(this.isPopup()) {
			uri = ((NotificationMessage)this).iconUrl;
		} else if(this.isFullScreen()) {
			uri = ((InAppMessage)this).mediaUrl;
		} else if(this.cached) {
			uri = this.localSource;
		}

		return uri;
	}

	/**
	 * 获取消息展示链接
	 */
	public final String getDisplayLink() {
		// Popups link to sourceName and full-screen messages to linkUrl; any other type gets an
		// empty string.
		return isPopup() ? ((NotificationMessage) this).sourceName :
				isFullScreen() ? ((InAppMessage) this).linkUrl : "";
	}

	/**
	 * 媒体资源是否已下载缓存的整体标识
	 */
	public final boolean isCached() {
		return cached;
	}

	/**
	 * 设置媒体资源下载缓存的整体标识
	 */
	public final void setCached(boolean cached) {
		this.cached = cached;
	}

	/**
	 * 设置媒体资源下载的本地地址
	 */
	public final void setLocalSource(String localSource) {
		this.localSource = localSource;
	}

	/**
	 * 去除首尾空白的文本；视图消息文本为空时返回null
	 */
	public final String getTrimmedText() {

		// Popup and full-screen texts give null when null or empty, and the trimmed text
		// otherwise; for example " hi " becomes "hi", but "   " becomes "" rather than null. Any
		// other type gets an empty string.
		String text = null;

		if (isPopup()) {
			String raw = ((NotificationMessage)this).messageContent;
			if (raw != null && !"".equals(raw)) {
				text = raw.trim();
			}
		} else if (isFullScreen()) {
			String raw = ((InAppMessage)this).messageText;
			if (raw != null && !"".equals(raw)) {
				text = raw.trim();
			}
		} else {
			text = "";
		}

		return text;
	}

	public static AbstractMessage prepareResources(Context context, AbstractMessage msg) {

		// Downloads each entry of downloadUrls in order and records each stored path in
		// localPaths. It stops at the first empty URL, failed fetch, out-of-directory path, false
		// write result or IOException. On any failure, or when the list is absent or empty, it
		// reports 1014 and returns null; a failed fetch reports 1020 first. On success it returns
		// the same message.
		AbstractMessage message = msg;

		boolean success = true;

		if(msg.downloadUrls != null && msg.downloadUrls.size() > 0) {
			// Replaced on each call; after a failure it keeps the paths stored before the break.
			msg.localPaths = new ArrayList<>();
			Iterator<String> iterator = msg.downloadUrls.iterator();

			while(iterator.hasNext()) {
				String url = iterator.next();
				if(StringUtils2.isEmpty(url)) {
					Logger.error();
					success = false;
					break;
				}

				// These fetch arguments are shared with the other download methods; a null result
				// means the fetch failed.
				byte[] bytes = HttpHelper.fetchBytes(url, 5, 5000L, 4);
				if(bytes != null) {
					try {
						String localPath = url.substring(url.lastIndexOf("") + 1);
						String packageSubDir = StorageDirs.ensureFilesSubDir(context, msg.msgId);
						// Joins the directory and a name derived from the URL; isInsideDir then
						// rejects names that resolve outside the directory, such as ones with ../
						// segments.
						String storePath = packageSubDir + localPath;
						// Short-circuit: the file is written only after the containment check
						// passes, and a false write result counts as failure.
						if(isInsideDir(packageSubDir, storePath) && FileUtils.writeBytes(storePath, bytes, context)) {
							msg.localPaths.add(storePath);
							new StringBuilder(strings[0]).append(storePath).toString();
							Logger.verbose();
						} else {
							Logger.error();
							success = false;
							break;
						}
					} catch (IOException e) {
						Logger.logException();
						success = false;
						break;
					}
				} else {
					new StringBuilder(strings[1]).append(url).toString();
					Logger.warn();
					ServiceInterface.reportStatusWithData(msg.msgId, 1020,
							DeviceHelper.getDeviceInfoJson(context, url), context);
					success = false;
					break;
				}
			}
		} else {
			success = false;
			Logger.error();
		}

		if(success) {
			Logger.info();
		} else {
			Logger.warn();
			ServiceInterface.reportStatus(msg.msgId, 1014, context);
			message = null;
		}

		return message;
	}

	/**
     * 下载单个媒体资源
     *
     * @param url 素材的网络地址
     * @param msgId 消息id
     * @param storeName 本地存储文件名
     * @param context 上下文
     * @return 素材的本地路径地址，失败时为空串
     */
	static String downloadResource(String url, String msgId, String storeName, Context context) {
		byte[] bytes = null;
		String packageSubDir = null;
		String localPath = "";
		new StringBuilder(strings[29]).append(url).toString();
		Logger.verbose();
		// An invalid URL, null context, or empty msgId or storeName returns "" without fetching or
		// reporting anything.
		if(!MessageRules.isValidUrl(url) || context == null || TextUtils.isEmpty(msgId) || TextUtils.isEmpty(storeName)) {
			return localPath;
		} else {
			bytes = HttpHelper.fetchBytes(url, 5, 5000L, 4);
			if(bytes != null) {
				try {
					packageSubDir = StorageDirs.ensureFilesSubDir(context, msgId);
					localPath = packageSubDir + storeName;
					if(isInsideDir(packageSubDir, localPath)) {
						FileUtils.writeBytes(localPath, bytes, context);
						new StringBuilder(strings[0]).append(localPath).toString();
						Logger.verbose();
					} else {
						Logger.error();
						localPath = "";
					}
				} catch (IOException e) {
					Logger.logIoError();
					localPath = "";
				}
			} else {
				// A failed fetch reports 1020 and returns localPath, which is still "".
				ServiceInterface.reportStatusWithData(msgId, 1020, DeviceHelper.getDeviceInfoJson(context, url), context);
			}

			return localPath;
		}
	}

	/**
	 * 判断文件路径是否位于指定目录之内
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException {
		// Canonical paths resolve "." and ".." segments and symbolic links, so base /d with name
		// ../x resolves outside /d and fails. Appending the separator stops a sibling such as
		// /d2/f from matching base /d.
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * 批量下载媒体资源
     *
     * @param items 素材的网络地址列表
     * @param context 上下文
     * @param baseUri 素材URL的基地址
     * @param msgId 消息id
     * @param fromBaseDir 为true时使用StorageDirs.getPackageSubDir作为存储目录
     * @return 是否全部下载成功；参数无效时不下载并返回true
     */
	static boolean downloadResources(ArrayList<String> items, Context context, String baseUri, String msgId, boolean fromBaseDir) {

		// Starts true, so invalid arguments skip every download and still return true. A failed
		// item sets it false, but the loop goes on with the next item.
		boolean allResFetched = true;

		byte[] bytes;
		String packageSubDir;
		new StringBuilder(strings[2]).append(baseUri).toString();
		Logger.verbose();
		if(MessageRules.isValidUrl(baseUri) && context != null && items.size() > 0 && !TextUtils.isEmpty(msgId)) {
			Iterator<String> iterator = items.iterator();

			while(iterator.hasNext()) {
				String item = iterator.next();
				String url;
				// An item starting with the strings[3] prefix is used as a full URL; any other
				// item is appended to baseUri.
				if(item == null || item.startsWith(strings[3])) {
					url = item;
				} else {
					url = baseUri + item;
				}

				bytes = HttpHelper.fetchBytes(url, 5, 5000L, 4);
				if(bytes != null) {
					try {
						// A full-URL item is cut down to its file name, so only that name is
						// joined to the directory.
						if(item.startsWith(strings[3])) {
							item = FileUtils.getFileName(item);
						}

						String localFilePath = null;
						// fromBaseDir picks getPackageSubDir instead of ensureFilesSubDir as the
						// target directory.
						if(!fromBaseDir) {
							packageSubDir = StorageDirs.ensureFilesSubDir(context, msgId);
							localFilePath = packageSubDir + item;
						} else {
							packageSubDir = StorageDirs.getPackageSubDir(context, msgId);
							localFilePath = packageSubDir + item;
						}

						if(isInsideDir(packageSubDir, localFilePath)) {
							FileUtils.writeBytes(localFilePath, bytes, context);
							new StringBuilder(strings[0]).append(localFilePath).toString();
							Logger.verbose();
						} else {
							Logger.error();
							allResFetched = false;
						}
					} catch (IOException e) {
						Logger.logException();
						allResFetched = false;
					}
				} else {
					ServiceInterface.reportStatusWithData(msgId, 1020, DeviceHelper.getDeviceInfoJson(context, url), context);
					allResFetched = false;
				}
			}
		}

		return allResFetched;
	}

	/**
	 * 消息体解析基础方法
	 */
	public final boolean parse(Context context, JSONObject parseObj) {

		// parse returns false when the extras block is malformed, when targetUrl is missing
		// without requireDownload, or when the rules check rejects the message. A rejection still
		// returns true when requireDownload and persistent are both set. Otherwise the result is
		// whatever parseSpecific returns.
		boolean baseSuccess = false;
		Logger.verbose();

		// Absent keys take the defaults given here, such as retryCount 3 and sortOrder 1; an
		// integer flag counts as true only when it is greater than 0.
		retryCount = parseObj.optInt(strings[9], 3);
		hasTimer = parseObj.optInt(strings[13], 0) > 0;
		silent = parseObj.optInt(strings[7], 0) > 0;
		closeType = parseObj.optInt(strings[5], 0);
		sortOrder = parseObj.optInt(strings[12], 1);
		extraData = parseObj.optString(strings[6], "");
		targetUrl = parseObj.optString(strings[28], "");

		content = parseObj.optString(strings[4], "");

		actionUrl = parseObj.optString(strings[26]);
		template = parseObj.optString(strings[16], "");
		bannerUrl = parseObj.optString(strings[21], "");

		// Display options are read only when the nested object exists; otherwise those fields keep
		// their earlier values.
		JSONObject msgOpts = parseObj.optJSONObject(strings[27]);
		if(msgOpts != null) {
			Logger.info();
			pushStyle = msgOpts.optInt(strings[17], -1);
			displayWidth = msgOpts.optInt(strings[24],-1);
			displayHeight = msgOpts.optInt(strings[25],-1);
			linkText = msgOpts.optString(strings[20]);
			duration = msgOpts.optInt(strings[18]);
			maxCount = msgOpts.optInt(strings[11], Integer.MIN_VALUE);
			delay = msgOpts.optInt(strings[8], 0);
		}

		if(!StringUtils2.isEmpty(template)) {
			// replaceAll treats the strings[19] key as a regular expression and replaces each
			// match in content with a prefix plus device info built from the MAC address.
			content = content.replaceAll(strings[19], strings[15] + DeviceHelper.getDeviceInfo(context, DeviceHelper.getMacAddress2(context, "")));
		}

		JSONObject info = parseObj.optJSONObject(strings[10]);
		if(info != null) {
			Logger.info();
			// extrasJson keeps the raw extras text. The URL array is required: getJSONArray throws
			// when it is absent, which reports 996 and fails the parse.
			extrasJson = info.toString();

			try {
				JSONArray urlArray = info.getJSONArray(strings[23]);
				int length = urlArray.length();
				// A fresh list on each parse, in the same order as the JSON array.
				downloadUrls = new LinkedList<>();

				for(int i = 0; i < length; ++i) {
					downloadUrls.add(urlArray.getString(i));
				}

				hasSubItems = info.optInt(strings[22], 1) > 0;
			} catch (Exception e) {
				Logger.logException();
				ServiceInterface.reportStatus(msgId, 996, context);
				return baseSuccess;
			}
		}

		// A missing target falls back to the global default only for messages that need a
		// download; otherwise 996 is reported and parsing fails.
		if(StringUtils2.isEmpty(targetUrl)) {
			if(requireDownload) {
				Logger.debug();
				targetUrl = GlobalState.defaultTargetUrl;
			} else {
				Logger.debug();
				ServiceInterface.reportStatus(msgId, 996, context);
				return baseSuccess;
			}
		}

		// The rules check may return a different object, which then becomes the input to
		// parseSpecific; null means rejected.
		parseObj = MessageRules.checkRules(context, msgId, parseObj, strings[14]);
		if(parseObj == null) {
			if(requireDownload && persistent) {
				baseSuccess = true;
			}
			return baseSuccess;
		}

		// cached is set only after the rules check passes; getDisplayUrl then returns localSource
		// for types that are neither popup nor full screen.
		if(requireDownload && persistent) {
			cached = true;
		}

		return parseSpecific(context, parseObj);
	}
}
