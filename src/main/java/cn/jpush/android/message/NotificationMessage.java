/*
 * Holds one push message parsed from JSON and decides how it is shown. parseSpecific must run
 * first. It copies top-level flags into public fields and, for messageType 1, copies a nested
 * content object into detail. display then checks whether the target package is in the foreground,
 * picks a result code, and starts one of two threads based on actionType. presentMessage picks
 * between a popup and a system notification.
 */
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.api.NotificationHelper;
import cn.jpush.android.storage.DeviceHelper;
import cn.jpush.android.storage.JsonUtils;
import cn.jpush.android.storage.Logger;
import cn.jpush.android.storage.StringUtils2;
import cn.jpush.android.service.ServiceInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationMessage extends AbstractMessage
{
    /**
     * Package name that display checks against the app currently in the foreground.
     */
    public String packageName;
    /**
     * True when the parsed value is above 0. If false, display stops while the package is in the
     * foreground.
     */
    public boolean showInForeground;
    public boolean autoStart;
    /**
     * Passed together with autoStart to MessageRules.canShowPopup in presentMessage.
     */
    public int displayMode;
    public boolean sticky2;
    public boolean hidden2;
    public String messageTitle;
    public String messageContent;
    public String extraData2;
    public boolean pushEnabled;
    /**
     * Created in the constructor with this message. parseSpecific fills it from the nested content
     * object.
     */
    public MessageDetail detail;
    /**
     * 1, the JSON default, starts MessageDispatchThread; 0 starts MessageFallbackThread; any other
     * value only logs a warning.
     */
    public int actionType;
    public String sourceName;
    public boolean enabled;
    public boolean featured;
    public boolean hasLabel;
    public String label;
    public boolean showNotification;
    public boolean autoOpen;

	/**
	 * Twenty-eight strings filled once by the static block below. parseSpecific reads most of them
	 * as JSON keys by index.
	 */
	private static final String messageStrings[];

	// Decodes the string table by XOR-ing each character with a rotating five-value key.
	static {
		// Same walk as the twelve-entry table in InAppView, with 28 slots. The default case fills
		// slot 0, cases 0 to 25 fill slots 1 to 26, and case 26 fills slot 27 and publishes the
		// table.
		String[] table = new String[28];
		int slot = 0;
		String encoded = "";
		int step = -1;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int done;
			if (length <= 1) {
				done = 0;
			} else {
				done = 1;
			}
			while (true) {
				if (done == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						// Same rotating scheme with different values: index 3 takes 3 % 5 = 3 and
						// is XORed with 94.
						switch (keyPos % 5) {
							case 0:
								key = 55;
								break;
							case 1:
								key = 30;
								break;
							case 2:
								key = 35;
								break;
							case 3:
								key = 94;
								break;
							default:
								key = 13;
								break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyPos + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					done = 1;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (step) {
						case 0:
							table[slot] = value;
							slot = 2;
							encoded = "";
							step = 1;
							continue outer;
						case 1:
							table[slot] = value;
							slot = 3;
							encoded = "";
							step = 2;
							continue outer;
						case 2:
							table[slot] = value;
							slot = 4;
							encoded = "";
							step = 3;
							continue outer;
						case 3:
							table[slot] = value;
							slot = 5;
							encoded = "";
							step = 4;
							continue outer;
						case 4:
							table[slot] = value;
							slot = 6;
							encoded = "";
							step = 5;
							continue outer;
						case 5:
							table[slot] = value;
							slot = 7;
							encoded = "";
							step = 6;
							continue outer;
						case 6:
							table[slot] = value;
							slot = 8;
							encoded = "";
							step = 7;
							continue outer;
						case 7:
							table[slot] = value;
							slot = 9;
							encoded = "";
							step = 8;
							continue outer;
						case 8:
							table[slot] = value;
							slot = 10;
							encoded = "";
							step = 9;
							continue outer;
						case 9:
							table[slot] = value;
							slot = 11;
							encoded = "";
							step = 10;
							continue outer;
						case 10:
							table[slot] = value;
							slot = 12;
							encoded = "";
							step = 11;
							continue outer;
						case 11:
							table[slot] = value;
							slot = 13;
							encoded = "";
							step = 12;
							continue outer;
						case 12:
							table[slot] = value;
							slot = 14;
							encoded = "";
							step = 13;
							continue outer;
						case 13:
							table[slot] = value;
							slot = 15;
							encoded = "";
							step = 14;
							continue outer;
						case 14:
							table[slot] = value;
							slot = 16;
							encoded = "";
							step = 15;
							continue outer;
						case 15:
							table[slot] = value;
							slot = 17;
							encoded = "";
							step = 16;
							continue outer;
						case 16:
							table[slot] = value;
							slot = 18;
							encoded = "";
							step = 17;
							continue outer;
						case 17:
							table[slot] = value;
							slot = 19;
							encoded = "";
							step = 18;
							continue outer;
						case 18:
							table[slot] = value;
							slot = 20;
							encoded = "";
							step = 19;
							continue outer;
						case 19:
							table[slot] = value;
							slot = 21;
							encoded = "";
							step = 20;
							continue outer;
						case 20:
							table[slot] = value;
							slot = 22;
							encoded = "";
							step = 21;
							continue outer;
						case 21:
							table[slot] = value;
							slot = 23;
							encoded = "";
							step = 22;
							continue outer;
						case 22:
							table[slot] = value;
							slot = 24;
							encoded = "";
							step = 23;
							continue outer;
						case 23:
							table[slot] = value;
							slot = 25;
							encoded = "";
							step = 24;
							continue outer;
						case 24:
							table[slot] = value;
							slot = 26;
							encoded = "";
							step = 25;
							continue outer;
						case 25:
							table[slot] = value;
							slot = 27;
							encoded = "";
							step = 26;
							continue outer;
						case 26:
							table[slot] = value;
							messageStrings = table;
							break outer;
						default:
							table[slot] = value;
							slot = 1;
							encoded = "";
							step = 0;
							continue outer;
					}
				}
				done = 0;
			}
		}
	}
	
    /**
     * enabled starts true and messageType starts at 1, so parseSpecific reads the nested content
     * unless messageType is changed before parsing.
     */
    public NotificationMessage()
    {
        enabled = true;
        messageType = 1;
        detail = new MessageDetail(this);
    }

    // Shows the message as a popup when the rules and the device allow it, otherwise as a notification.
    static void presentMessage(NotificationMessage owner, NotificationMessage message, Context context) {
        // A popup is shown only when the rules allow it and the screen is on, and then the method
        // returns. If the rules allow it but the screen is off, autoStart is cleared and a
        // notification is posted instead.
        if (MessageRules.canShowPopup(message.autoStart, message.displayMode, context)) {
            if (DeviceHelper.isScreenOn2(context)) {
                ServiceInterface.showPopupMessage(context, message);
                return;
            }
            message.autoStart = false;
        }
        NotificationHelper.showNotification(context, message);
    }

    /**
     * The result code starts at 995. It becomes 998 when the app is in the foreground and
     * showInForeground is set. When the app is in the foreground without that flag, 997 is
     * reported and no thread starts.
     */
    @Override
    public void display(Context context) {
        Logger.verbose();
        boolean foreground = DeviceHelper.isAppInForeground(context, this.packageName);
        int resultCode = 995;

        if ((!this.showInForeground) && foreground)
        {
            Logger.debug();

            // Reports 997 for msgId and ends; nothing is displayed in this case.
            ServiceInterface.reportMessageResult(this.msgId, 997, context);
        }
        else {
            if ((this.showInForeground) && foreground)
            {
                Logger.debug();

                resultCode = 998;
            }

            // Both threads receive the chosen code: an app in the background passes 995, and a
            // foreground app with showInForeground passes 998.
            if (this.actionType == 1)
                new MessageDispatchThread(this, this, context, resultCode).start();
            else if (this.actionType == 0)
                new MessageFallbackThread(this, context, resultCode, this).start();
            else {
                new StringBuilder(messageStrings[27]).append(this.actionType).toString();
                Logger.warn();
            }
        }
    }

    /**
     * Reads the top-level fields first, then the content object for messageType 1. It returns
     * false only when MessageRules.parseContent yields null; the top-level fields set before that
     * point stay assigned.
     */
    @Override
    public boolean parseSpecific(Context context, JSONObject json) {
        JSONObject content;

        Logger.verbose();

        this.packageName = json.optString(messageStrings[13], "");
        // Flags are true only for positive numbers; a missing key defaults to 0 and so to false.
        this.showInForeground = (json.optInt(messageStrings[21], 0) > 0);

        this.autoStart = (json.optInt(messageStrings[18], 0) > 0);
        this.displayMode = json.optInt(messageStrings[9], 0);
        this.sticky2 = (json.optInt(messageStrings[20], 0) > 0);

        // Defaults to 1 when absent, which makes display start MessageDispatchThread.
        this.actionType = json.optInt(messageStrings[25], 1);
        this.messageTitle = json.optString(messageStrings[10], "").trim();
        this.messageContent = json.optString(messageStrings[8], "");
        this.extraData2 = json.optString(messageStrings[26], "");
        this.pushEnabled = (json.optInt(messageStrings[15], 0) > 0);
        // Requires exactly 1: the default keeps enabled true when the key is absent, while a value
        // of 2 turns it false.
        this.enabled = (json.optInt(messageStrings[12], 1) == 1);

        if (this.messageType == 1) {
            content = MessageRules.parseContent(context, this.msgId, json, messageStrings[5]);
            JSONArray array;

            if (content == null)
                return false;

            MessageDetail messageDetail = this.detail;

            Logger.verbose();
            messageDetail.layoutStyle = content.optString(messageStrings[17], "");
            messageDetail.heading = content.optString(messageStrings[22], "").trim();
            messageDetail.link = content.optString(messageStrings[3], "");
            messageDetail.imageName = content.optString(messageStrings[2], "");
            // active and hasOptions are inverted: they are true when the value is 0 or the key is
            // absent.
            messageDetail.active = (content.optInt(messageStrings[1], 0) == 0);
            messageDetail.groupName = content.optString(messageStrings[19], "");
            messageDetail.command = content.optString(messageStrings[6], "");
            messageDetail.subheading = content.optString(messageStrings[23], "").trim();
            messageDetail.extraText = content.optString(messageStrings[4], "").trim();
            messageDetail.message.featured = (content.optInt(messageStrings[14], 0) == 1);

            messageDetail.hasOptions = ((content.optInt(messageStrings[0], 0) == 0) ? true : false);
            if (messageDetail.hasOptions) {
                array = content.optJSONArray(messageStrings[16]);
                // Options are parsed only when hasOptions is true; otherwise detail.options keeps
                // whatever value it already had.
                messageDetail.options = JsonUtils.parseArray(array);
            }
            // imagePath and bodyText are filled only when still empty, so values already present
            // on detail take priority over the JSON.
            if (StringUtils2.isEmpty(messageDetail.imagePath)) {
                messageDetail.imagePath = content.optString(messageStrings[7], "").trim();
            }
            if (StringUtils2.isEmpty(messageDetail.bodyText)) {
                messageDetail.bodyText = content.optString(messageStrings[24], "").trim();

            }

            // Fallback: if key 24 produced empty text, key 11 is tried next.
            if (StringUtils2.isEmpty(messageDetail.bodyText)) {
                messageDetail.bodyText = content.optString(messageStrings[11], "").trim();
            }

        }

        // Messages of any other type also reach this line and count as parsed.
        return true;
    }
}
