/*
 * Persists push-service settings in one SharedPreferences store and copies them into static fields
 * and setters of PushService and ServiceInterface. A static table of 49 strings is built once at
 * class load and supplies the store name, every preference key, the "unset" sentinel and log
 * texts. Every accessor goes through getPreferences, which opens the store on first use and caches
 * it in prefs. saveSettingsFromJson writes recognised JSON keys into the store, commits, and then
 * calls loadSettings so the live service fields match what was stored. The typed get/set helpers
 * and nextSequence give other code direct keyed access to the same store.
 */
package cn.jpush.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.GlobalState;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All members are static, so the cached store and the string table are shared by every caller in
 * the process.
 */
public final class PushPreferences {
    /**
     * Keys and texts are looked up by position, so each index's meaning is fixed by the order in
     * which the static initializer fills the slots. Moving or reusing an index changes which
     * preference every reference below reads or writes.
     */
    private static final String[] strings;
    /**
     * Null until getPreferences first runs. After that it is reused for every read and write,
     * whatever Context later callers pass.
     */
    private static SharedPreferences prefs = null;

    static {
        // One slot per produced string. Pass n of the outer loop fills slot n, up to slot 48.
        String[] stringArray = new String[49];
        String s = "";
        // Holds the slot filled most recently. The starting value -1 falls to the default branch
        // of the switch below, so the first string lands in slot 0.
        int index = -1;
        // Each pass of this labelled loop transforms the current s character by character, stores
        // the result, and then restarts with the next input.
        block257: while (true) {
            char[] charArray = s.toCharArray();
            int length = charArray.length;
            int position = 0;
            // ready == 0 means a character is still waiting to be transformed, and ready == 1
            // means the position is checked against the length first. For strings longer than one
            // character the first check happens before any character is changed.
            int ready = length <= 1 ? 0 : 1;
            while (true) {
                if (ready == 0) {
                    int keyIndex = position;
                    char[] chars = charArray;
                    // Transforms one character per entry. The break below hands control back so
                    // position is re-checked before the next character.
                    while (true) {
                        char c = chars[position];
                        int key;
                        // Chooses a key from a repeating cycle of five values by position mod 5.
                        // For example, position 7 gives 7 % 5 = 2 and uses the case 2 key, and
                        // position 10 wraps back to case 0.
                        switch (keyIndex % 5) {
                            default:
                                key = 111;
                                break;
                            case 0:
                                key = 21;
                                break;
                            case 1:
                                key = 90;
                                break;
                            case 2:
                                key = 78;
                                break;
                            case 3:
                                key = 102;
                                break;
                        }
                        // XOR with the chosen key. XOR is its own inverse, so applying the same
                        // key at the same position again restores the input character.
                        chars[position] = (char) (key ^ c);
                        position = keyIndex + 1;
                        // For any non-empty input this exits after a single character, so
                        // positions advance one at a time through the outer checks.
                        if (length != 0) {
                            break;
                        }
                        chars = charArray;
                        keyIndex = position;
                        position = length;
                    }
                    ready = 1;
                    continue;
                }
                // Runs once every character has been transformed. The result is interned and then
                // placed by the switch below.
                if (length <= position) {
                    s = new String(charArray).intern();
                    // Each case stores s in slot index + 1, advances index and resets s before the
                    // next outer pass. Case 47 is the only exit from the loop.
                    switch (index) {
                        default:
                            stringArray[0] = s;
                            index = 0;
                            s = "";
                            continue block257;
                        case 0:
                            stringArray[1] = s;
                            index = 1;
                            s = "";
                            continue block257;
                        case 1:
                            stringArray[2] = s;
                            index = 2;
                            s = "";
                            continue block257;
                        case 2:
                            stringArray[3] = s;
                            index = 3;
                            s = "";
                            continue block257;
                        case 3:
                            stringArray[4] = s;
                            index = 4;
                            s = "";
                            continue block257;
                        case 4:
                            stringArray[5] = s;
                            index = 5;
                            s = "";
                            continue block257;
                        case 5:
                            stringArray[6] = s;
                            index = 6;
                            s = "";
                            continue block257;
                        case 6:
                            stringArray[7] = s;
                            index = 7;
                            s = "";
                            continue block257;
                        case 7:
                            stringArray[8] = s;
                            index = 8;
                            s = "";
                            continue block257;
                        case 8:
                            stringArray[9] = s;
                            index = 9;
                            s = "";
                            continue block257;
                        case 9:
                            stringArray[10] = s;
                            index = 10;
                            s = "";
                            continue block257;
                        case 10:
                            stringArray[11] = s;
                            index = 11;
                            s = "";
                            continue block257;
                        case 11:
                            stringArray[12] = s;
                            index = 12;
                            s = "";
                            continue block257;
                        case 12:
                            stringArray[13] = s;
                            index = 13;
                            s = "";
                            continue block257;
                        case 13:
                            stringArray[14] = s;
                            index = 14;
                            s = "";
                            continue block257;
                        case 14:
                            stringArray[15] = s;
                            index = 15;
                            s = "";
                            continue block257;
                        case 15:
                            stringArray[16] = s;
                            index = 16;
                            s = "";
                            continue block257;
                        case 16:
                            stringArray[17] = s;
                            index = 17;
                            s = "";
                            continue block257;
                        case 17:
                            stringArray[18] = s;
                            index = 18;
                            s = "";
                            continue block257;
                        case 18:
                            stringArray[19] = s;
                            index = 19;
                            s = "";
                            continue block257;
                        case 19:
                            stringArray[20] = s;
                            index = 20;
                            s = "";
                            continue block257;
                        case 20:
                            stringArray[21] = s;
                            index = 21;
                            s = "";
                            continue block257;
                        case 21:
                            stringArray[22] = s;
                            index = 22;
                            s = "";
                            continue block257;
                        case 22:
                            stringArray[23] = s;
                            index = 23;
                            s = "";
                            continue block257;
                        case 23:
                            stringArray[24] = s;
                            index = 24;
                            s = "";
                            continue block257;
                        case 24:
                            stringArray[25] = s;
                            index = 25;
                            s = "";
                            continue block257;
                        case 25:
                            stringArray[26] = s;
                            index = 26;
                            s = "";
                            continue block257;
                        case 26:
                            stringArray[27] = s;
                            index = 27;
                            s = "";
                            continue block257;
                        case 27:
                            stringArray[28] = s;
                            index = 28;
                            s = "";
                            continue block257;
                        case 28:
                            stringArray[29] = s;
                            index = 29;
                            s = "";
                            continue block257;
                        case 29:
                            stringArray[30] = s;
                            index = 30;
                            s = "";
                            continue block257;
                        case 30:
                            stringArray[31] = s;
                            index = 31;
                            s = "";
                            continue block257;
                        case 31:
                            stringArray[32] = s;
                            index = 32;
                            s = "";
                            continue block257;
                        case 32:
                            stringArray[33] = s;
                            index = 33;
                            s = "";
                            continue block257;
                        case 33:
                            stringArray[34] = s;
                            index = 34;
                            s = "";
                            continue block257;
                        case 34:
                            stringArray[35] = s;
                            index = 35;
                            s = "";
                            continue block257;
                        case 35:
                            stringArray[36] = s;
                            index = 36;
                            s = "";
                            continue block257;
                        case 36:
                            stringArray[37] = s;
                            index = 37;
                            s = "";
                            continue block257;
                        case 37:
                            stringArray[38] = s;
                            index = 38;
                            s = "";
                            continue block257;
                        case 38:
                            stringArray[39] = s;
                            index = 39;
                            s = "";
                            continue block257;
                        case 39:
                            stringArray[40] = s;
                            index = 40;
                            s = "";
                            continue block257;
                        case 40:
                            stringArray[41] = s;
                            index = 41;
                            s = "";
                            continue block257;
                        case 41:
                            stringArray[42] = s;
                            index = 42;
                            s = "";
                            continue block257;
                        case 42:
                            stringArray[43] = s;
                            index = 43;
                            s = "";
                            continue block257;
                        case 43:
                            stringArray[44] = s;
                            index = 44;
                            s = "";
                            continue block257;
                        case 44:
                            stringArray[45] = s;
                            index = 45;
                            s = "";
                            continue block257;
                        case 45:
                            stringArray[46] = s;
                            index = 46;
                            s = "";
                            continue block257;
                        case 46:
                            stringArray[47] = s;
                            index = 47;
                            s = "";
                            continue block257;
                        // Fills the last slot (48), publishes the finished array to the strings
                        // field, and leaves the labelled loop.
                        case 47:
                            stringArray[48] = s;
                            strings = stringArray;
                            prefs = null;
                            break block257;
                    }
                }
                ready = 0;
            }
        }
    }

     /**
      * Opens the store if needed, then reads the int. defaultValue is returned only when the key
      * is absent. SharedPreferences throws ClassCastException if the key holds a different type.
      */
     public static int getInt(Context context, String key, int defaultValue) {
        getPreferences(context);
        return PushPreferences.prefs.getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        getPreferences(context);
        return PushPreferences.prefs.getLong(key, defaultValue);
    }

    /**
     * Same pattern as getInt. The caller's default is returned only when the key has no stored
     * entry.
     */
    public static String getString(final Context context, final String key, final String defaultValue) {
        getPreferences(context);
        return PushPreferences.prefs.getString(key, defaultValue);
    }

    /**
     * Each string flag is read with strings[9] as the default, so a missing key and a stored
     * sentinel are treated alike and the field is left unchanged. The stored value is lower-cased,
     * then compared with strings[25] to switch on and strings[5] to switch off. Any other text
     * leaves the field unchanged but is still logged.
     */
    private static void loadBaseField() {
        Logger.info();
        // Requires prefs to be non-null already. Both callers of the no-arg loadSettings call
        // getPreferences first.
        String isOnCommand = PushPreferences.prefs.getString(strings[11], strings[9]);
        if (!isOnCommand.equals(strings[9])) {
            if (isOnCommand.toLowerCase().equals(strings[25])) {
                PushService.isStarted = true;
            } else if (isOnCommand.toLowerCase().equals(strings[5])) {
                PushService.isStarted = false;
            }
            new StringBuilder(strings[8]).append(isOnCommand).toString();
            Logger.debug();
        }
        isOnCommand = PushPreferences.prefs.getString(strings[23], strings[9]);

        if (!isOnCommand.equals(strings[9])) {
            if (isOnCommand.toLowerCase().equals(strings[25])) {
                PushService.allowVibrate = true;
            } else if (isOnCommand.toLowerCase().equals(strings[5])) {
                PushService.allowVibrate = false;
            }
        }
        isOnCommand = PushPreferences.prefs.getString(strings[7], strings[9]);
        if (!isOnCommand.equals(strings[9])) {
            if (isOnCommand.toLowerCase().equals(strings[25])) {
                PushService.setReportEnabled(true);
            } else if (isOnCommand.toLowerCase().equals(strings[5])) {
                PushService.setReportEnabled(false);
            }
            new StringBuilder(strings[14]).append(isOnCommand).toString();
            Logger.debug();
        }
        isOnCommand = PushPreferences.prefs.getString(strings[24], strings[9]);
        if (!isOnCommand.equals(strings[9])) {
            if (isOnCommand.toLowerCase().equals(strings[25])) {
                PushService.notifyEnabled = true;
            } else if (isOnCommand.toLowerCase().equals(strings[5])) {
                PushService.notifyEnabled = false;
            }
            new StringBuilder(strings[12]).append(isOnCommand).toString();
            Logger.debug();
        }
        // This flag is stored as an int, not a string. -1 means unset, 1 sets true, 0 sets false,
        // and any other number keeps the current value but is still logged.
        int isTrue = PushPreferences.prefs.getInt(strings[30], -1);
        if (isTrue != -1) {
            if (isTrue == 1) {
                PushService.vibrateEnabled = true;
            } else if (isTrue == 0) {
                PushService.vibrateEnabled = false;
            }
            new StringBuilder(strings[13]).append(PushService.vibrateEnabled).toString();
            Logger.debug();
        }
        isOnCommand = PushPreferences.prefs.getString(strings[34], strings[9]);
        if (!isOnCommand.equals(strings[9])) {
            if (isOnCommand.toLowerCase().equals(strings[25])) {
                PushService.allowSound = true;
            } else if (isOnCommand.toLowerCase().equals(strings[5])) {
                PushService.allowSound = false;
            }
        }
        // Uses "" rather than the sentinel as the default. The base URL is forwarded only when
        // StringUtils2.isEmpty reports it as non-empty.
        String baseUrl = PushPreferences.prefs.getString(strings[26], "");
        if (!StringUtils2.isEmpty(baseUrl)) {
            JsonFileCache.setBaseUrl(baseUrl);
        }
    }

    /**
     * Uses the same tri-state string pattern as loadBaseField for the suspend and alarm switches.
     * These go through PushService setters rather than direct field writes.
     */
    private static void loadSuspendAlarmField() {
        String suspendEnabled = PushPreferences.prefs.getString(strings[4], strings[9]);
        if (!suspendEnabled.equals(strings[9])) {
            if (suspendEnabled.toLowerCase().equals(strings[25])) {
                PushService.setSuspended(true);
            } else if (suspendEnabled.toLowerCase().equals(strings[5])) {
                PushService.setSuspended(false);
            }
        }
        String alarmEnabled = PushPreferences.prefs.getString(strings[2], strings[9]);
        if (!alarmEnabled.equals(strings[9])) {
            if (alarmEnabled.toLowerCase().equals(strings[25])) {
                PushService.setAlarmEnabled(true);
            } else if (alarmEnabled.toLowerCase().equals(strings[5])) {
                PushService.setAlarmEnabled(false);
            }
        }
        // A stored int of -1 cannot be told apart from an absent key, so -1 can never be applied
        // as an interval.
        int alarmInterval = PushPreferences.prefs.getInt(strings[18], -1);
        if (alarmInterval != -1) {
            PushService.setHeartbeatInterval(alarmInterval);
        }
        // The field is assigned before ServiceInterface.updateHeartbeat runs, so that call runs
        // after heartBeatInterval already holds the stored value. It uses GlobalState.context
        // rather than the Context passed to loadSettings.
        int heartbeatInterval = PushPreferences.prefs.getInt(strings[6], -1);
        if (heartbeatInterval != -1) {
            PushService.heartBeatInterval = heartbeatInterval;
            ServiceInterface.updateHeartbeat(GlobalState.context);
        }

    }

    /**
     * Applies connection endpoint and retry settings. Each int uses -1 and each string uses
     * strings[9] as its "not stored" marker, so only keys that have been saved change the live
     * values.
     */
    private static void loadFallbackPort() {
        int fallbackPort = PushPreferences.prefs.getInt(strings[1], -1);
        // The port is both kept in the fallbackPort field and passed to setServerPort, so both
        // places hold the stored value.
        if (fallbackPort != -1) {
            PushService.fallbackPort = fallbackPort;
            PushService.setServerPort(fallbackPort);
        }
        String serverDomain = PushPreferences.prefs.getString(strings[22], strings[9]);
        // As with the port, the domain is written to the field and also passed to the host setter.
        if (!serverDomain.equals(strings[9])) {
            PushService.serverDomain = serverDomain;
            PushService.setServerHost(serverDomain);
        }
        String hostIp = PushPreferences.prefs.getString(strings[3], strings[9]);
        if (!hostIp.equals(strings[9])) {
            PushService.setHostIp(hostIp);
        }
        String defaultServer = PushPreferences.prefs.getString(strings[16], strings[9]);
        if (!defaultServer.equals(strings[9])) {
            PushService.setPrimaryHost(defaultServer);
        }
        int reconnectionI = PushPreferences.prefs.getInt(strings[33], -1);
        if (reconnectionI != -1) {
            PushService.retryBase = reconnectionI;
        }
        String fallbackHost = PushPreferences.prefs.getString(strings[19], strings[9]);
        if (!fallbackHost.equals(strings[9])) {
            PushService.setBackupHost(fallbackHost);
        }
        int fallbackP = PushPreferences.prefs.getInt(strings[31], -1);
        if (fallbackP != -1) {
            PushService.setUdpPort(fallbackP);
        }
        String connectType = PushPreferences.prefs.getString(strings[21], strings[9]);
        if (!connectType.equals(strings[9])) {
            PushService.notificationType = connectType;
        }
        // Uses the same lower-cased on/off comparison as the flags in loadBaseField. Unrecognised
        // text leaves the keep-alive setting as it was.
        String keepAlive = PushPreferences.prefs.getString(strings[32], strings[9]);
        if (!keepAlive.equals(strings[9])) {
            if (keepAlive.toLowerCase().equals(strings[25])) {
                PushService.setNeedsKeepAlive(true);
            } else if (keepAlive.toLowerCase().equals(strings[5])) {
                PushService.setNeedsKeepAlive(false);
            }
        }
        int fallbackCount = PushPreferences.prefs.getInt(strings[27], -1);
        if (fallbackCount != -1) {
            PushService.setRetryCount(fallbackCount);
        }
        int serverIndex = PushPreferences.prefs.getInt(strings[29], -1);
        if (serverIndex != -1) {
            PushService.serverIndex = serverIndex;
        }
        int tokenCount = PushPreferences.prefs.getInt(strings[15], -1);
        if (tokenCount != -1) {
            ServiceInterface.setTokenCount(tokenCount);
        }
        int settingCount = PushPreferences.prefs.getInt(strings[28], -1);
        if (settingCount != -1) {
            ServiceInterface.setSettingCount(settingCount);
        }
        String channel = PushPreferences.prefs.getString(strings[10], strings[9]);
        if (!channel.equals(strings[9])) {
            ServiceInterface.setChannel(channel);
        }
        String startServiceInterval = PushPreferences.prefs.getString(strings[20], strings[9]);
        if (!startServiceInterval.equals(strings[9])) {
            ServiceInterface.setStartServiceInterval(startServiceInterval);
        }

        // Read as a long with -1L as the "unset" marker. It must have been written with putLong,
        // because getLong throws ClassCastException on an int entry.
        long aliasInterval = PushPreferences.prefs.getLong(strings[17], -1L);
        if (-1L != aliasInterval) {
            PushService.aliasInterval = aliasInterval;
        }
    }

    /**
     * Order of application: base flags first, then suspend/alarm and heartbeat, then connection
     * settings. An exception part-way leaves the earlier groups already applied.
     */
    private static void loadSettings() {
        loadBaseField();
        loadSuspendAlarmField();
        loadFallbackPort();
    }


    /**
     * Public entry point. Any exception, such as a key stored with an unexpected type, is caught
     * and logged, so callers never see a failure, and fields set before the failing key keep their
     * new values.
     */
    public static void loadSettings(final Context ctx) {
        try {
            getPreferences(ctx);
            loadSettings();
        } catch (Exception e) {
            e.getMessage();
            Logger.error();
        }
    }

     /**
      * Copies each recognised key from json into the store only when it is present with a usable
      * value. optString falls back to the sentinel and optInt/optLong to -1 when a key is absent
      * or cannot be converted. Keys not present in json keep their stored values, so this method
      * can add or overwrite entries but never removes them.
      */
     public static void saveSettingsFromJson(final Context c, final JSONObject json) {
        // Opening the store here also guarantees prefs is non-null for the loadSettings call at
        // the end.
        final SharedPreferences.Editor edit = getPreferences(c).edit();
        String value = json.optString(PushPreferences.strings[11], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[11], value);
        }
        value = json.optString(PushPreferences.strings[32], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[32], value);
        }
        int intValue = json.optInt(PushPreferences.strings[6], -1);
        if (intValue != -1) {
            edit.putInt(PushPreferences.strings[6], intValue);
        }
        intValue = json.optInt(PushPreferences.strings[30], -1);
        if (intValue != -1) {
            edit.putInt(PushPreferences.strings[30], intValue);
        }
        intValue = json.optInt(PushPreferences.strings[18], -1);
        if (intValue != -1) {
            edit.putInt(PushPreferences.strings[18], intValue);
        }
        value = json.optString(PushPreferences.strings[2], PushPreferences.strings[9]);

        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[2], value);
        }
        value = json.optString(PushPreferences.strings[22], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[22], value);
        }
        value = json.optString(PushPreferences.strings[3], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[3], value);
        }
        value = json.optString(PushPreferences.strings[19], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[19], value);
        }
        intValue = json.optInt(PushPreferences.strings[1], -1);
        if (intValue != -1) {
            edit.putInt(PushPreferences.strings[1], intValue);
        }
        value = json.optString(PushPreferences.strings[16], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[16], value);
        }
        value = json.optString(PushPreferences.strings[24], PushPreferences.strings[9]);

        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[24], value);
        }
        value = json.optString(PushPreferences.strings[7], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[7], value);
        }
        value = json.optString(PushPreferences.strings[4], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[4], value);
        }
        value = json.optString(PushPreferences.strings[21], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[21], value);
        }
        value = json.optString(PushPreferences.strings[34], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[34], value);
        }
        value = json.optString(PushPreferences.strings[23], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[23], value);
        }
        intValue = json.optInt(PushPreferences.strings[31], -1);
        if (intValue != -1) {
            edit.putInt(PushPreferences.strings[31], intValue);
        }
        intValue = json.optInt(PushPreferences.strings[15], -1);
        if (intValue != -1) {
            edit.putInt(PushPreferences.strings[15], intValue);
        }
        intValue = json.optInt(PushPreferences.strings[28], -1);
        if (intValue != -1) {
            edit.putInt(PushPreferences.strings[28], intValue);
        }
        value = json.optString(PushPreferences.strings[10], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[10], value);
        }
        value = json.optString(PushPreferences.strings[20], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[20], value);
        }
        intValue = json.optInt(PushPreferences.strings[33], -1);
        if (intValue != -1) {
            edit.putInt(PushPreferences.strings[33], intValue);
        }

        // Keys 42 and 39 are stored here but are not read back by any load method in this class.
        // They are only reachable through getString.
        value = json.optString(PushPreferences.strings[42], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[42], value);
        }

        value = json.optString(PushPreferences.strings[39], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            edit.putString(PushPreferences.strings[39], value);
        }

        // Key 37 is not copied as received. It is first checked against a regular expression built
        // from entries 44, 36, 38 and 45 joined by entry 35, and only a full match is processed
        // further.
        value = json.optString(PushPreferences.strings[37], PushPreferences.strings[9]);
        if (!value.equals(PushPreferences.strings[9])) {
            final String separator4 = PushPreferences.strings[35];
            final String tagPattern = PushPreferences.strings[44] + separator4 + PushPreferences.strings[36] + separator4 + PushPreferences.strings[38] + separator4 + PushPreferences.strings[45];
            final Pattern pattern = Pattern.compile(tagPattern);
            if (pattern.matcher(value).matches()) {
                // Element 0 of the split is kept as a head that is re-emitted unchanged. Element 1
                // is treated as the list of ranges to expand.
                final String[] split = value.split("");
                final String prefix = split[1];
                new StringBuilder().append(PushPreferences.strings[47]).append(prefix).toString();
                Logger.verbose();
                final String[] split2 = prefix.split("");
                final int integerLength = split2.length;
                int i = 0;
                int count = 1;
                // Collects the expanded values in first-seen order across all ranges. It is shared
                // by every iteration, so later ranges skip numbers an earlier range already added.
                final ArrayList<String> sequence = new ArrayList<String>();
                while (i < integerLength) {
                    final String suru = split2[i];
                    String[] minMaxSplit;
                    ArrayList<String> list = null;
                    Integer min = null;
                    Integer max = null;
                    new StringBuilder().append(PushPreferences.strings[40]).append(suru).toString();
                    Logger.verbose();
                    // Each range is split on entry 43 into a lower and an upper bound. A missing
                    // upper part throws ArrayIndexOutOfBoundsException and is handled like a parse
                    // failure.
                    minMaxSplit = suru.split(PushPreferences.strings[43]);
                    list = sequence;
                    try {
                        min = Integer.parseInt(minMaxSplit[0]);
                        max = Integer.parseInt(minMaxSplit[1]);
                        // expand the range min..max, skipping values already listed
                        if (max > min) {
                            // Adds every integer from min to max inclusive. For example, ranges
                            // 3..5 and 4..6 give 3, 4, 5, 6, because 4 and 5 are already in the
                            // list when the second range runs.
                            int id = min;
                            while (id <= max) {
                                if (!list.contains(String.valueOf(id))) {
                                    list.add(id + "");
                                }
                                id++;
                            }
                        } else {
                            new StringBuilder().append(PushPreferences.strings[46]).append(value).toString();
                            Logger.error();
                            count = 0;
                        }
                    } catch (Exception e) {
                        new StringBuilder().append(PushPreferences.strings[46]).append(value).toString();
                        Logger.warn();
                        count = 0;
                    }
                    ++i;
                }
                // count is a success flag that starts at 1 and is cleared by any bad range. Only a
                // fully valid value replaces what is stored under key 37.
                if (count != 0) {
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append(split[0] + "");
                    for (final String str : sequence) {
                        sb2.append(str);
                        sb2.append("");
                    }
                    // Removes the single trailing character left by the append after the last
                    // element. The stored string is the head followed by the expanded values in
                    // list order.
                    sb2.deleteCharAt(sb2.length() - 1);
                    final String string2 = sb2.toString();
                    edit.putString(PushPreferences.strings[37], string2);
                    new StringBuilder().append(PushPreferences.strings[41]).append(string2).toString();
                    Logger.debug();
                }
            } else {
                new StringBuilder().append(PushPreferences.strings[46]).append(value).toString();
                Logger.error();
            }
        }
        long longValue = json.optLong(PushPreferences.strings[17], -1L);
        if (longValue != -1L) {
            edit.putLong(PushPreferences.strings[17], longValue);
        }
        // commit writes synchronously before loadSettings reads the store back. This ensures the
        // no-arg loadSettings sees the values just saved and applies them to the live fields.
        edit.commit();
        loadSettings();
    }

     /**
      * Persistent wrapping counter. It reads the stored value (100 if none), adds one, reduces
      * modulo 32767, stores and returns it. The first call on an empty store returns 101, and a
      * stored 32766 becomes 32767 % 32767 = 0, so results stay within 0..32766 and fit in a short.
      */
     public static short nextSequence(final Context ctx) {
        final SharedPreferences.Editor edit = getPreferences(ctx).edit();
        // The cast cannot overflow, because the modulo has already limited the value to at most
        // 32766.
        final short n = (short) ((PushPreferences.prefs.getInt(PushPreferences.strings[48], 100) + 1) % 32767);
        edit.putInt(PushPreferences.strings[48], n);
        edit.commit();
        return n;
    }

     /**
      * Writes and commits one key immediately. It does not call loadSettings, so the PushService
      * fields change only on the next load.
      */
     public static void setInt(final Context ctx, final String key, final int value) {
        final SharedPreferences.Editor edit = getPreferences(ctx).edit();
        edit.putInt(key, value);
        edit.commit();
    }

     /**
      * Like setInt, this commits at once and does not refresh any live service field.
      */
     public static void setLong(final Context ctx, final String key, final long value) {
        final SharedPreferences.Editor edit = getPreferences(ctx).edit();
        edit.putLong(key, value);
        edit.commit();
    }

     /**
      * Stores value under key and commits at once. Keys read by loadSettings take effect only when
      * settings are next loaded.
      */
     public static void setString(final Context ctx, final String key, final String value) {
        final SharedPreferences.Editor edit = getPreferences(ctx).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Opens the store named by entry 0 with mode 0 (Context.MODE_PRIVATE) on the first call only.
     * Later calls return the cached instance and ignore the Context they are given.
     */
    private static SharedPreferences getPreferences(final Context context) {
        if (PushPreferences.prefs == null) {
            PushPreferences.prefs = context.getSharedPreferences(PushPreferences.strings[0], 0);
        }

        return PushPreferences.prefs;
    }


}
