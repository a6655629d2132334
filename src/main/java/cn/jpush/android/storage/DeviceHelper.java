/*
 * Gathers device facts for a push client: it derives and persists a device identifier, checks that
 * the push components and permissions are declared, and builds notifications, intents and device
 * reports. Most literal text comes from the static strings table, which the class initializer
 * decodes before the static block runs, so every later index into it sees decoded values.
 * Identifier state is spread over three stores: push preferences, the system settings table and a
 * file on external storage. resolveDeviceId reads them in a fixed order and copies any value it
 * finds back into the stores that lack it. checkPushSetup validates the manifest and may register
 * the shared PushReceiver at runtime, which unregisterPushReceiver later undoes.
 */
package cn.jpush.android.storage;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.GlobalState;
import cn.jpush.android.message.AbstractMessage;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.InstrumentedListActivity;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.ConfigUtils;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.service.WakeLockManager;
import cn.jpush.android.ui.PushActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceHelper
{
    /**
     * One receiver instance shared by registerPushReceivers and unregisterPushReceiver; it is
     * created lazily, so unregistering only does work after a registration path has created it.
     */
    private static PushReceiver pushReceiver;

    /**
     * Every entry is decoded in place by prepareStrings during class initialization; because this
     * field is declared before the static block, the block can already read decoded entries such
     * as strings[114], strings[24] and strings[1].
     */
    private static final String[] strings = prepareStrings(new String[] {
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", "", "", "",
    		"", "", "", "", ""
    });

    /**
     * Subject name compared against each signing certificate in isTrustedSignature; it is built
     * once from strings[114].
     */
    private static final X500Principal releaseSignaturePrincipal;

    /**
     * Absolute path of the external-storage file that getOrCreatePersistentId reads its first line
     * from and writes a generated value to.
     */
    private static final String uuidFilePath;

    /**
     * Absolute path of the external-storage copy of the device id, shared by readIdFromFile and
     * writeIdFile; both paths are fixed when the class loads.
     */
    private static final String idFilePath;

    /**
     * Ordinal of the IdSource branch that produced the last id from resolveDeviceId; it starts at
     * 1 and is overwritten by every branch of that method, so it only reflects the most recent
     * call.
     */
    public static int idSource;

    /**
     * Permissions checkPushSetup treats as fatal when missing; that method also appends the
     * package-specific permission to this shared list before looping over it.
     */
    private static final ArrayList<String> customPermissions;

    /**
     * Permissions whose absence checkPushSetup only logs, without failing the setup check.
     */
    private static final ArrayList<String> requiredPermissions;

    /**
     * Permissions whose absence checkPushSetup logs with an extra suffix; like the required list,
     * they never make the check fail.
     */
    private static final ArrayList<String> optionalPermissions;

    /**
     * Ids equal to or starting with any entry here are rejected by isValidId; the list is mutable
     * and addInvalidIdPrefix appends to it for every later caller.
     */
    private static List<String> invalidIdPrefixes;

    static
    {
        invalidIdPrefixes = new ArrayList<String>();
        invalidIdPrefixes.add(decodeChars(prepareChars("")));
        invalidIdPrefixes.add(decodeChars(prepareChars("")));
        invalidIdPrefixes.add(decodeChars(prepareChars("")));
        invalidIdPrefixes.add(decodeChars(prepareChars("")));
        // The principal is parsed here, so a malformed name in the table would fail class
        // initialization rather than a later signature check.
        releaseSignaturePrincipal = new X500Principal(strings[114]);

        // The directory is read once at class load, so the path stays fixed even if the storage
        // mount changes later.
        uuidFilePath = Environment.getExternalStorageDirectory().getPath() + decodeChars(prepareChars(""));
        idFilePath = Environment.getExternalStorageDirectory().getPath() + decodeChars(prepareChars(""));

        // Initial value before any call to resolveDeviceId assigns a real source ordinal.
        idSource = 1;

        customPermissions = new ArrayList<String>();
        requiredPermissions = new ArrayList<String>();
        customPermissions.add(decodeChars(prepareChars("")));
        customPermissions.add(decodeChars(prepareChars("")));
        // The storage permission at strings[24] is the same one readIdFromFile and writeIdFile
        // require before touching the id file.
        customPermissions.add(strings[24]);
        customPermissions.add(decodeChars(prepareChars("")));

        requiredPermissions.add(decodeChars(prepareChars("")));
        requiredPermissions.add(decodeChars(prepareChars("")));

        optionalPermissions = new ArrayList<String>();
        optionalPermissions.add(decodeChars(prepareChars("")));
        optionalPermissions.add(decodeChars(prepareChars("")));
        optionalPermissions.add(decodeChars(prepareChars("")));
        // strings[1] is the permission getMacId and getMacAddress2 check before reading the Wi-Fi
        // MAC address.
        optionalPermissions.add(strings[1]);
    }

    /**
     * Masks the sign extension of a Java byte, so (byte) -1 becomes 255 and (byte) 0x7F stays 127.
     */
    public static int toUnsignedInt(byte value)
    {
        return value & 0xff;
    }

    /**
     * The product is truncated toward zero, not rounded: 10 dip at density 1.5 gives 15 px, while
     * 3 dip at density 1.5 gives 4.5 and returns 4.
     */
    public static int dipToPx(Context context, float dipValue)
    {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * density);
    }

    // Returns the fourth byte of a packet header, or -1 when the header is too short.
    public static int readHeaderByte(byte[] data)
    {
        // The byte is masked, so a stored (byte) 0xF0 reads as 240; a 5-byte array returns -1 even
        // though index 3 exists, because the guard requires at least 6 bytes.
        return data != null && data.length >= 6 ? data[3] & 0xff : -1;
    }

    // Reads the first two bytes as a big-endian unsigned value; 0 when the header is too short.
    public static int readLeadingShort(byte[] data)
    {
        int value = 0;
        if (data != null && data.length >= 6)
        {
            for (int i = 0; i < 2; i++)
            {
                // Each pass shifts the running value left by eight bits and adds the next masked
                // byte, so the bytes 0x01 0x02 give 0x0102, which is 258.
                value = (data[i] & 0xff) + (value << 8);
            }
        }
        return value;
    }

    /**
     * The message travels as an extra, so AbstractMessage must be storable in an Intent; the
     * package name as category limits matching activities to ones that declare it.
     */
    public static Intent buildMessageIntent(Context context, AbstractMessage message, boolean flag)
    {
        Intent intent = new Intent();
        intent.putExtra(strings[109], flag);
        intent.putExtra(strings[110], message);
        intent.setAction(strings[71]);
        intent.addCategory(context.getPackageName());
        // NEW_TASK is needed because callers may pass a non-activity context, from which Android
        // refuses to start an activity without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns null both for a null or empty array and when any put fails, so callers cannot tell
     * these cases apart; the timestamp is in whole seconds, e.g. 1700000000123 ms becomes
     * 1700000000.
     */
    public static JSONObject wrapJsonArray(String value, JSONArray array)
    {
        if (array == null || array.length() == 0)
        {
            return null;
        }

        JSONObject json = new JSONObject();
        try
        {
            json.put(strings[20], array);
            json.put(strings[22], value);
            json.put(strings[21], System.currentTimeMillis() / 1000L);
        }
        catch (Exception e)
        {
            e.getMessage();
            Logger.warn();
            return null;
        }
        return json;
    }

    /**
     * Returns true only after startActivity returns without throwing; an empty package name, an
     * uninstalled package with no default class, or any exception while starting all give false.
     */
    public static boolean startActivitySafely(Context context, String packageName, String defaultClassName)
    {
        if (context == null)
        {
            throw new IllegalArgumentException(strings[25]);
        }

        boolean handled = false;

        if (!TextUtils.isEmpty(packageName))
        {
            // Prefers the package's own launch intent; null here means the package is not
            // installed or declares no launcher entry.
            Intent intent = getLaunchIntent(context, packageName);

            try
            {
                if (intent == null)
                {
                    if (TextUtils.isEmpty(defaultClassName))
                    {
                        Logger.verbose();
                        return handled;
                    }
                    // Fallback builds an explicit intent to the given class, so it can start an
                    // activity the package never exposed as its launcher.
                    intent = new Intent();
                    intent.setClassName(packageName, defaultClassName);
                    intent.addCategory(strings[19]);
                }

                // setFlags replaces any flags carried by the launch intent, leaving only NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                handled = true;
            }
            catch (Exception e)
            {
                Logger.error();
            }

        }
        else
        {
            new StringBuilder(strings[26]).append(packageName).toString();
            Logger.info();
        }

        return handled;
    }

    /**
     * Hands the file to the system installer through a file URI and the MIME type in strings[112];
     * the path is not checked for existence before starting.
     */
    public static void installApk(Context context, String filePath)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(strings[113]);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), strings[112]);
        context.startActivity(intent);
    }

    /**
     * Returns null when the package is missing (NameNotFoundException) or has no launch intent;
     * the package lookup only serves to tell an absent package apart before asking for the launch
     * intent.
     */
    private static Intent getLaunchIntent(Context context, String pack)
    {
        try
        {
            PackageManager pkManager = context.getPackageManager();

            PackageInfo p = pkManager.getPackageInfo(pack, PackageManager.GET_GIDS);
            if (p == null)
            {
                return null;
            }

            return pkManager.getLaunchIntentForPackage(pack);
        }
        catch (NameNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Empty ids are ignored; otherwise the id goes to all three stores, and the settings and file
     * writes silently do nothing when their permission is missing.
     */
    public static void saveDeviceId(Context context, String id)
    {
        if (!StringUtils2.isEmpty(id))
        {
            writeSettingsId(context, id);
            writeIdFile(context, id);
            PushPreferences.setString(context, strings[14], id);
        }
    }

    /**
     * Looks up the id in preferences, then system settings, then the external file, and generates
     * one only if all three are empty; each hit is copied back into the stores that lacked it, so
     * later calls stop at preferences.
     */
    public static String resolveDeviceId(Context context)
    {
        String id = PushPreferences.getString(context, strings[14], null);

        if (!StringUtils2.isEmpty(id))
        {
            idSource = IdSource.PREFERENCES.ordinal();
        }
        else
        {
            // The current empty id is passed as the default, so a missing settings permission or a
            // read failure leaves it empty and moves on to the file.
            id = readSettingsId(context, id);

            if (!StringUtils2.isEmpty(id))
            {
                idSource = IdSource.SETTINGS.ordinal();
                writeIdFile(context, id);
                PushPreferences.setString(context, strings[14], id);
            }
            else
            {
                id = readIdFromFile(context);

                if (!StringUtils2.isEmpty(id))
                {
                    idSource = IdSource.EXTERNAL_FILE.ordinal();
                    writeSettingsId(context, id);
                    PushPreferences.setString(context, strings[14], id);
                }
                else
                {
                    // Decides whether a newly generated id has any durable store: the settings
                    // permission, or the storage permission together with mounted external
                    // storage.
                    boolean writeSettingsPermit = hasPermission(context, strings[15]);

                    boolean hasSdCardAndWriting = hasPermission(context, strings[24]) && isSdCardMounted();

                    // With only the settings permission, a new id is generated only if the settings entry can be written.
                    boolean useFallback;
                    if (writeSettingsPermit || hasSdCardAndWriting)
                    {
                        // Traced: storage usable gives false regardless of settings; with only the
                        // settings permission, a failed persistSettingsId gives true; neither
                        // permission falls to the else branch and gives true.
                        useFallback = !hasSdCardAndWriting && writeSettingsPermit && !persistSettingsId(context);
                    }
                    else
                    {
                        useFallback = true;
                    }

                    if (useFallback)
                    {
                        idSource = IdSource.FALLBACK.ordinal();
                        id = generateFallbackId(context);
                    }
                    else
                    {
                        // IMEI, Android ID, MAC address and a random UUID are concatenated so that
                        // two devices with identical hardware values still differ through the
                        // UUID.
                        String imei = getImei(context, id);

                        String adid = getAndroidId(context);

                        String macId = getMacAddress2(context, "");

                        UUID uuid = UUID.randomUUID();
                        String uuidString = uuid.toString();

                        // If the digest fails it returns an empty string, and the raw UUID text is
                        // kept as the id instead.
                        String deviceId = digestHexOfChars(imei + adid + macId + uuidString);

                        if (!StringUtils2.isEmpty(deviceId))
                        {
                            uuidString = deviceId;
                        }

                        // Each write returns the id on success and null on failure; if neither
                        // store accepted it the value would not survive, so a fallback id is used
                        // instead.
                        String idSettings = writeSettingsId(context, uuidString);
                        String idSdcard = writeIdFile(context, uuidString);

                        // Preferences are only written on the success branch, so a fallback id is
                        // recomputed on every call until some store works.
                        if (StringUtils2.isEmpty(idSdcard) && StringUtils2.isEmpty(idSettings))
                        {
                            idSource = IdSource.FALLBACK.ordinal();
                            Logger.verbose();
                            id = generateFallbackId(context);
                        }
                        else
                        {
                            id = uuidString;
                            new StringBuilder(strings[23]).append(id).toString();
                            Logger.verbose();
                            PushPreferences.setString(context, strings[14], id);
                            idSource = IdSource.GENERATED.ordinal();
                        }
                    }
                }
            }
        }

        return id;

    }

    /**
     * Tries the Android ID, then Build.SERIAL, then the IMEI, then a random UUID, keeping the
     * first value that passes isValidId; only the UUID step is unconditional.
     */
    private static String generateFallbackId(Context context)
    {
    	String adid = getAndroidId(context);

        if (StringUtils2.isEmpty(adid) || !isValidId(adid))
        {

            // Build.SERIAL exists only from API level 9, so older devices skip straight to the
            // IMEI step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                adid = Build.SERIAL;
            }
            else
            {
                adid = null;
            }

            if (StringUtils2.isEmpty(adid) || !isValidId(adid))
            {
                // The single-space default is shorter than 10 characters, so isValidId rejects it
                // when the phone permission is missing and the random UUID is used.
                adid = getImei(context, " ");
                if (StringUtils2.isEmpty(adid) || !isValidId(adid))
                {
                    adid = UUID.randomUUID().toString();
                }
            }

        }
        return adid;
    }

    /**
     * Writes the settings entry at strings[4], filling it with the IMEI when empty; true means no
     * exception was thrown, since the boolean from putString is not checked.
     */
    private static boolean persistSettingsId(Context context)
    {
        try
        {
            String settingId = Settings.System.getString(context.getContentResolver(), strings[4]);
            if (TextUtils.isEmpty(settingId))
            {
                settingId = getImei(context, "");
            }
            Settings.System.putString(context.getContentResolver(), strings[4], settingId);
        }
        catch (Exception e)
        {
            Logger.warn();
            return false;
        }
        Logger.debug();
        return true;
    }

    /**
     * The prefix is added to the list shared by all later isValidId calls, which includes ids
     * already cached in preferences when getDeviceIdentifier revalidates them.
     */
    public static void addInvalidIdPrefix(String prefix)
    {
        invalidIdPrefixes.add(prefix);
    }

	/**
	 * Returns a stable fallback id: the private preference value if set, otherwise a freshly
	 * stored value whose store depends on whether external storage is mounted.
	 */
	private static String getOrCreatePersistentId(Context context)
    {
        String uuid = null;

        Logger.verbose();

        SharedPreferences preference = context.getSharedPreferences(strings[42], Context.MODE_PRIVATE);
        String idPreference = preference.getString(strings[44], null);
        uuid = idPreference;

        if (StringUtils2.isEmpty(uuid))
        {
            // Without external storage, the id is kept only in the private preferences file, as a
            // random UUID committed synchronously.
            if (!isSdCardMounted())
            {
                preference = context.getSharedPreferences(strings[42], Context.MODE_PRIVATE);
                idPreference = preference.getString(strings[44], null);
                uuid = idPreference;

                if (idPreference == null)
                {
                    UUID uuidGen = UUID.randomUUID();
                    uuid = uuidGen.toString();

                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString(strings[44], uuid);
                    editor.commit();
                }
            }
            else
            {
                // With storage mounted, the push preference copy wins; this branch never writes
                // the private preferences read above, so it is re-entered on each call.
                String uuidInSettings = PushPreferences.getString(context, strings[43], null);

                if (uuidInSettings != null)
                {
                    uuid = uuidInSettings;
                    return uuid;
                }

                File uuidFile = new File(uuidFilePath);
                if (uuidFile.exists())
                {
                    try
                    {
                        // Only the first line is used; an empty file or a FileNotFoundException
                        // both fall through to generating a new value.
                        List<String> uuidList = FileUtils.readLines(new FileInputStream(uuidFile));
                        if (uuidList.size() > 0)
                        {
                            uuid = uuidList.get(0);
                            PushPreferences.setString(context, strings[43], uuid);
                            new StringBuilder(strings[45]).append(uuid).toString();
                            Logger.debug();
                            return uuid;
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                    }
                }

                // A name-based UUID is derived from the current millisecond count, so two installs
                // created in the same millisecond get the same value.
                String uuidStr = "" + System.currentTimeMillis();
                UUID uuidGen = UUID.nameUUIDFromBytes(uuidStr.getBytes());
                uuid = uuidGen.toString();
                uuid = StringUtils2.normalize(uuid);
                // The value is stored in preferences before the file write, so a failing file
                // write still returns an id that later calls will find.
                PushPreferences.setString(context, strings[43], uuid);

                try
                {
                    // createNewFile returns false without throwing when the file already exists,
                    // in which case the stream below overwrites it.
                    uuidFile.createNewFile();
                }
                catch (IOException e)
                {
                    Logger.severe();
                    return uuid;
                }

                FileOutputStream fos = null;
                try
                {
                    fos = new FileOutputStream(uuidFile);
                    fos.write(uuid.getBytes());
                    fos.flush();
                    Logger.debug();
                }
                catch (IOException e)
                {
                    Logger.severe();
                }
                finally
                {
                    if (fos != null)
                    {
                        try
                        {
                            fos.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
            }
            return uuid;
        }
        return uuid;
    }

    /**
     * Returns the first line of the external id file; null when storage is unmounted, the storage
     * permission is missing, the file is absent or empty, or it cannot be opened.
     */
    private static String readIdFromFile(Context context)
    {

        String idStr = null;

        if (isSdCardMounted() && hasPermission(context, strings[24]))
        {
            File file = new File(idFilePath);
            if (file.exists())
            {
                try
                {
                    List<String> idList = FileUtils.readLines(new FileInputStream(file));
                    if (idList.size() > 0)
                    {
                        idStr = idList.get(0);
                        new StringBuilder(strings[98]).append(idStr).toString();
                        Logger.debug();
                        return idStr;
                    }
                }
                catch (FileNotFoundException e)
                {
                    return null;
                }
            }
        }
        else
        {
            Logger.warn();
        }

        return idStr;

    }

    /**
     * Returns the caller's value unchanged when the settings permission is missing or the read
     * throws, so the argument acts as the default.
     */
    private static String readSettingsId(Context context, String id)
    {

        if (hasPermission(context, strings[15]))
        {
            try
            {
                id = Settings.System.getString(context.getContentResolver(), strings[14]);
            }
            catch (Exception e)
            {
                Logger.warn();
            }
        }
        return id;

    }

    /**
     * Returns the id only when putString reports success; a missing permission, a false result or
     * an exception all give null, which resolveDeviceId treats as a failed store.
     */
    private static String writeSettingsId(Context context, String id)
    {

        if (hasPermission(context, strings[15]))
        {
            try
            {
                boolean result = Settings.System.putString(context.getContentResolver(), strings[14], id);
                if (result)
                {
					return id;
                }
            }
            catch (Exception e)
            {
                Logger.warn();
            }
        }

        return null;
    }

    /**
     * Returns the id after a successful write and null otherwise; the old file is deleted first so
     * the new id replaces any earlier content.
     */
    private static String writeIdFile(Context context, String id)
    {

        if (!isSdCardMounted() || !hasPermission(context, strings[24]))
        {
            return null;
        }

        File file = new File(idFilePath);
        if (file.exists())
        {
            try
            {
                // The boolean from delete is ignored; createNewFile then returns false if the file
                // survived, and the stream below overwrites its content.
                file.delete();
            }
            catch (SecurityException e)
            {
                return null;
            }
        }

        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            Logger.severe();
            return null;
        }

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            fos.write(id.getBytes());
            fos.flush();
            Logger.debug();
            return id;
        }
        catch (IOException e)
        {
            Logger.severe();
            return null;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                }
            }
        }

    }

    /**
     * Checks whether the manifest registers the named class for the action within this package,
     * comparing fully qualified class names.
     */
    private static boolean isReceiverRegistered(Context context, String name, String action)
    {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> apps = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo ri : apps)
        {
            ActivityInfo ai = ri.activityInfo;
            if (ai != null)
            {
                if (ai.name.equals(name))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resolves the activity for strings[18] with category strings[19] inside this package and
     * reports whether its class extends one of the instrumented base activities.
     */
    private static boolean hasInstrumentedActivity(Context context)
    {
        try
        {
            Intent i = new Intent(strings[18]);
            i.setPackage(context.getPackageName());
            i.addCategory(strings[19]);
            PackageManager pm = context.getPackageManager();

            ResolveInfo resolveInfo = pm.resolveActivity(i, 0);
            ActivityInfo ai = resolveInfo.activityInfo;

            if (ai != null)
            {
                // Loading by name uses the caller's class loader; any exception, including no
                // resolved activity or a class that will not load, ends in false.
                Class<?> clz = Class.forName(ai.name);
                if (clz != null)
                {
                    if (InstrumentedActivity.class.isAssignableFrom(clz) || InstrumentedListActivity.class.isAssignableFrom(clz))
                    {

                        return true;
                    }
                }
            }

        }
        catch (Exception e)
        {

        }

        return false;
    }

    /**
     * Registers the shared receiver for five filters so the push flow works even when PushReceiver
     * is missing from the manifest.
     */
    private static void registerPushReceivers(Context context)
    {
        Logger.debug();

        if (pushReceiver == null)
        {
            pushReceiver = new PushReceiver();
        }

        context.registerReceiver(pushReceiver, new IntentFilter(strings[50]));
        context.registerReceiver(pushReceiver, new IntentFilter(strings[51]));

        try
        {
            // The first two filters only match intents that carry a data URI with the scheme in
            // strings[46], since a filter with a data scheme rejects intents without data.
            IntentFilter schemeFilter = new IntentFilter(strings[49]);
            schemeFilter.addDataScheme(strings[46]);

            IntentFilter secondSchemeFilter = new IntentFilter(strings[48]);
            secondSchemeFilter.addDataScheme(strings[46]);

            IntentFilter categoryFilter = new IntentFilter(strings[47]);
            // Priority 1000 places this receiver ahead of lower-priority receivers when the
            // broadcast is delivered in order.
            categoryFilter.setPriority(1000);
            categoryFilter.addCategory(context.getPackageName());

            context.registerReceiver(pushReceiver, schemeFilter);
            context.registerReceiver(pushReceiver, secondSchemeFilter);
            context.registerReceiver(pushReceiver, categoryFilter);

        }
        catch (Exception e)
        {

        }
    }

    /**
     * No package is set on the intent, so a service in any installed package answering the action
     * counts; the boolean parameter is not used.
     */
    private static boolean hasService(Context context, String serviceName, boolean ignored)
    {
        Intent intent = new Intent(serviceName);
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0);
        return !resolveInfoList.isEmpty();
    }

    /**
     * Looks only at the manifest of this package; a receiver registered at runtime is not seen
     * here.
     */
    public static boolean isReceiverDeclared(Context context, String name)
    {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context.getPackageName(), name);
        try
        {
            pm.getReceiverInfo(component, PackageManager.GET_META_DATA);
            return true;
        }
        catch (NameNotFoundException e)
        {

        }
        return false;
    }

    private static boolean isActivityDeclared(Context context, String name)
    {
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context.getPackageName(), name);
        try
        {
            pm.getActivityInfo(component, PackageManager.GET_META_DATA);
            return true;
        }
        catch (NameNotFoundException e)
        {

        }
        return false;
    }

    private static boolean isServiceDeclared(Context context, String name)
    {

        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context.getPackageName(), name);
        try
        {
            pm.getServiceInfo(component, PackageManager.GET_META_DATA);
            return true;
        }
        catch (NameNotFoundException e)
        {

        }
        return false;
    }

    /**
     * Checks that a permission is defined on the device, not that it is granted; null context or
     * empty name throws IllegalArgumentException.
     */
    private static boolean hasPermissionDefined(Context context, String permission)
    {
        if (context == null || TextUtils.isEmpty(permission))
            throw new IllegalArgumentException(strings[10]);
        PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            return true;
        }
        catch (NameNotFoundException e)
        {

        }
        return false;
    }

    /**
     * Builds a new partial wake lock, which keeps the CPU running with the screen allowed off, and
     * stores it in WakeLockManager so releaseWakeLock can find it.
     */
    public static void acquireWakeLock(Context context)
    {
        PowerManager pm = (PowerManager) context.getSystemService(strings[5]);

        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, strings[6]);

        WakeLockManager.getInstance().setWakeLock(wakeLock);
        if (!WakeLockManager.getInstance().getWakeLock().isHeld())
        {
            WakeLockManager.getInstance().getWakeLock().acquire();
        }
        Logger.verbose();
    }

    /**
     * Releases the stored lock only if it is held, so calling this twice, or before any acquire,
     * does not throw.
     */
    public static void releaseWakeLock()
    {
        PowerManager.WakeLock presult = WakeLockManager.getInstance().getWakeLock();
        if (presult != null)
        {
            if (presult.isHeld())
            {
                presult.release();
            }
            Logger.verbose();
        }
    }

    /**
     * Unregisters only when the receiver is not declared in the manifest, which is the case where
     * registerPushReceivers registered it at runtime; failures such as an already unregistered
     * receiver are logged.
     */
    public static void unregisterPushReceiver(Context context)
    {
        if (pushReceiver != null)
        {
            if (!isReceiverDeclared(context, PushReceiver.class.getCanonicalName()))
            {
                try
                {
                    context.unregisterReceiver(pushReceiver);
                }
                catch (Exception e)
                {
                    e.getMessage();
                    Logger.warn();
                }
            }
        }
    }

    /**
     * Returns false when the preference at strings[30] is empty, true when no schedule is stored,
     * and true on any parse failure, so a malformed schedule never blocks delivery.
     */
    public static boolean isWithinActiveSchedule(Context context)
    {
        try
        {
            String start = PushPreferences.getString(context, strings[30], "");
            if (start.equals(""))
            {
                Logger.debug();
                return false;
            }
            String schedule = PushPreferences.getString(context, strings[33], "");
            if (StringUtils2.isEmpty(schedule))
            {
                Logger.debug();
                return true;
            }

            new StringBuilder(strings[31]).append(schedule).toString();
            Logger.debug();

            // The schedule holds a day part and an hour part; each day character is a digit and
            // the hour part splits into a begin and an end hour.
            String[] days_times = schedule.split("");
            String days = days_times[0];
            String times = days_times[1];
            char[] daysChars = days.toCharArray();
            String[] time = times.split(strings[32]);
            Calendar cal = Calendar.getInstance();
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int curHour = cal.get(Calendar.HOUR_OF_DAY);

            for (char day : daysChars)
            {
                int expectDay = Integer.valueOf(String.valueOf(day));
                // Calendar numbers Sunday as 1, so a stored digit d matches when d + 1 equals
                // today: 0 is Sunday, 1 is Monday and 6 is Saturday.
                if (dayOfWeek == expectDay + 1)
                {
                    int beginHour = Integer.valueOf(time[0]);
                    int endHour = Integer.valueOf(time[1]);
                    // Both ends are inclusive by whole hour: with hours 9 and 18, both 09:00 and
                    // 18:59 count as inside.
                    if (curHour >= beginHour && curHour <= endHour)
                    {
                        return true;
                    }
                }
            }

        }
        catch (Exception e)
        {
            return true;
        }

        return false;
    }

    /**
     * Reads a JSON window with start and end hours and minutes; a missing or out-of-range field,
     * an empty setting or bad JSON all return false.
     */
    public static boolean isInTimeWindow(Context context)
    {
        int startMin;
        int startHour;
        int endMin;
        int endHour;

        String timeRange = PushPreferences.getString(context, strings[56], "");
        if (TextUtils.isEmpty(timeRange))
        {
            return false;
        }

        try
        {
            JSONObject json = new JSONObject(timeRange);

            startHour = json.optInt(strings[54], -1);
            startMin = json.optInt(strings[52], -1);
            endHour = json.optInt(strings[55], -1);
            endMin = json.optInt(strings[53], -1);

            if (startMin < 0 || startHour < 0 || endMin < 0 || endHour < 0)
            {
                return false;
            }

            if (startMin > 59 || endMin > 59 || endHour > 23 || startHour > 23)
            {
                return false;
            }

            Calendar cal = Calendar.getInstance();
            int curHour = cal.get(Calendar.HOUR_OF_DAY);
            int curMin = cal.get(Calendar.MINUTE);

            // Same-day window: with 08:30 to 17:15, 12:00 matches on the hour test, 08:45 on the
            // start-hour test, 17:10 on the end-hour test, and 17:20 matches none.
            if (startHour < endHour)
            {
                if (curHour > startHour && curHour < endHour)
                {
                    return true;
                }
                else if (curHour == startHour && curMin >= startMin)
                {
                    return true;
                }
                else if (curHour == endHour && curMin <= endMin)
                {
                    return true;
                }
            }
            else if (startHour == endHour)
            {
                // Window within one hour: only minutes between start and end match, so a start
                // minute larger than the end minute never matches.
                if (curHour == startHour && curMin >= startMin && curMin <= endMin)
                {
                    return true;
                }
            }
            else if (startHour > endHour)
            {
                // Overnight window: with 22:30 to 06:15, 23:10 and 03:00 match on hours, 22:40 and
                // 06:10 match on the boundary tests, while 22:10 and 06:20 do not.
                if ((curHour > startHour && curHour <= 23) || (curHour >= 0 && curHour < endHour))
                {
                    return true;
                }
                else if (curHour == startHour && curMin >= startMin)
                {
                    return true;
                }
                else if (curHour == endHour && curMin <= endMin)
                {
                    return true;
                }
            }

        }
        catch (JSONException e)
        {
            return false;
        }

        return false;
    }

    /**
     * Returns true only when the component checks pass and an app key is set; the
     * instrumented-activity check only logs and never changes the result.
     */
    public static boolean checkPushSetup(Context context)
    {
        boolean pushSetupOk = false;
        Logger.logVerbose(strings[67], strings[70]);

        // Stops at the first fatal problem; the app key and activity checks below always run.
        check:
        {
            // Each failed step logs a warning and breaks out of the labeled block, skipping the
            // assignment to pushSetupOk and leaving it false.
            if (!isServiceDeclared(context, PushService.class.getCanonicalName()))
            {
                Logger.logWarn(strings[67], strings[66] + PushService.class.getCanonicalName());
                break check;
            }
            if (!hasService(context, strings[61], false))
            {
                Logger.logWarn(strings[67], strings[74]);
                break check;
            }
            if (!hasService(context, strings[69], false))
            {
                Logger.logWarn(strings[67], strings[57]);
                break check;
            }

            // The result is discarded, so a missing DownloadService never fails the check.
            isServiceDeclared(context, DownloadService.class.getCanonicalName());

            if (isReceiverDeclared(context, PushReceiver.class.getCanonicalName()))
            {
                if (isReceiverRegistered(context, PushReceiver.class.getCanonicalName(), strings[62]))
                {
                    Logger.logInfo(strings[67], strings[64]);
                }

                if (!hasBroadcastReceiver(context, strings[47], true))
                {
                    Logger.logWarn(strings[67], strings[75]);
                    break check;
                }
                if (!isReceiverDeclared(context, AlarmReceiver.class.getCanonicalName()))
                {
                    Logger.logWarn(strings[67], strings[59] + AlarmReceiver.class.getCanonicalName());
                    break check;
                }

                isActivityDeclared(context, PushActivity.class.getCanonicalName());

                Intent intent = new Intent(strings[71]);
                intent.addCategory(context.getPackageName());
                context.getPackageManager().queryIntentActivities(intent, 0);

                // The package name plus the suffix in strings[65] forms a permission this app must
                // define; it is then appended to the shared list and checked as granted with the
                // others.
                String uniquePermission = context.getPackageName() + strings[65];
                if (!hasPermissionDefined(context, uniquePermission))
                {
                    Logger.logWarn(strings[67], strings[72] + uniquePermission);
                    break check;
                }
                customPermissions.add(uniquePermission);

                for (String permission : customPermissions)
                {
                    if (!hasPermission(context.getApplicationContext(), permission))
                    {
                        Logger.logWarn(strings[67], strings[58] + permission);
                        break check;
                    }
                }

                // Apps signed with the certificate whose subject matches releaseSignaturePrincipal
                // must also hold the settings permission in strings[15].
                if (isTrustedSignature(context) && !hasPermission(context.getApplicationContext(), strings[15]))
                {
                    Logger.logWarn(strings[67], strings[60]);
                    break check;
                }

                for (String permission : requiredPermissions)
                {
                    if (!hasPermission(context.getApplicationContext(), permission))
                    {
                        Logger.logInfo(strings[67], strings[76] + permission);
                    }
                }

                for (String permission : optionalPermissions)
                {
                    if (!hasPermission(context.getApplicationContext(), permission))
                    {
                        Logger.logInfo(strings[67], strings[76] + permission + strings[68]);
                    }
                }
            }
            else
            {
                // A receiver missing from the manifest is not fatal: it is registered at runtime
                // and the check still succeeds.
                Logger.logWarn(strings[67], strings[59] + PushReceiver.class.getCanonicalName());
                registerPushReceivers(context);
            }

            pushSetupOk = true;
        }

        boolean appKeyOk = true;

        if (StringUtils2.isEmpty(GlobalState.appKey))
        {
            Logger.logInfo(strings[67], strings[73]);
            appKeyOk = false;
        }
        if (!GlobalState.skipActivityCheck && !hasInstrumentedActivity(context))
        {
            Logger.logInfo(strings[67], strings[63]);
        }

        return appKeyOk && pushSetupOk;
    }

	/**
	 * Uses flag 0, so any installed package with application info counts, including ones without a
	 * launcher.
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            context.getPackageManager().getApplicationInfo(packageName, 0);
        }
        catch (NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Checks grant through PackageManager for this package's own name; null context or empty
     * permission throws IllegalArgumentException.
     */
    public static boolean hasPermission(Context context, String permission)
    {
        if (context == null || TextUtils.isEmpty(permission))
        {
            throw new IllegalArgumentException(strings[10]);
        }
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        return false;
    }

    /**
     * Counts receivers in any package that handle the action with this package as category; the
     * boolean parameter is not used.
     */
    public static boolean hasBroadcastReceiver(Context context, String action, boolean ignored)
    {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        List<ResolveInfo> apps = pm.queryBroadcastReceivers(intent, 0);
        return !apps.isEmpty();
    }

    /**
     * Returns the cached identifier if it still passes isValidId; otherwise, including after a new
     * invalid prefix is added, it recomputes and overwrites the cache.
     */
    public static String getDeviceIdentifier(Context context)
    {
        String deviceId = PushPreferences.getString(context, strings[106], "");

        if (StringUtils2.isEmpty(deviceId) || !isValidId(deviceId))
        {
            deviceId = resolveRawId(context);
            PushPreferences.setString(context, strings[106], deviceId);
        }
        return deviceId;
    }

    /**
     * Tries IMEI, Android ID, a MAC-based digest and finally getOrCreatePersistentId, moving on
     * whenever a candidate fails isValidId; the Android ID is also rejected when its lowercase
     * form equals strings[77].
     */
    private static String resolveRawId(Context context)
    {
        String id;
        try
        {
            // The empty default means a missing phone permission yields an empty string, which
            // isValidId rejects.
            id = getImei(context, "");

            if (!isValidId(id))
            {
                id = getAndroidId(context);
                if (StringUtils2.isEmpty(id) || !isValidId(id) || strings[77].equals(id.toLowerCase(Locale.getDefault())))
                {
                    id = getMacId(context);
                    if (StringUtils2.isEmpty(id) || !isValidId(id))
                    {
                        id = getOrCreatePersistentId(context);
                        if (id == null)
                        {
                            id = "";
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            Logger.severe();
            id = getOrCreatePersistentId(context);
        }
        return id;
    }

    /**
     * Shows an ongoing notification whose tap goes to PushReceiver as a broadcast carrying the
     * extras JSON and notice id.
     */
    public static void showNotification(Context context, String message, String extrasJson, int noticeId)
    {
        Intent bridgeIntent = new Intent(context, PushReceiver.class);
        bridgeIntent.setAction(strings[100]);
        bridgeIntent.putExtra(strings[104], true);
        bridgeIntent.putExtra(strings[99], extrasJson);
        bridgeIntent.putExtra(strings[22], noticeId);

        // The notice id doubles as the request code, and FLAG_UPDATE_CURRENT makes a later notice
        // with the same id replace the extras of the existing PendingIntent.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, noticeId, bridgeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(strings[102]);

        int icon = -1;
        try
        {
            // Uses the application's own icon; the system share icon is used when the lookup fails
            // and icon stays -1.
            icon = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS).applicationInfo.icon;
        }
        catch (NameNotFoundException e2)
        {

        }
        if (icon < 0)
        {
            icon = android.R.drawable.ic_menu_share;
        }

        CharSequence contentTitle = strings[103];
        CharSequence contentText = strings[101];

        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, message, when);
        // The two flags are separate bits, so adding them equals OR-ing; together they keep the
        // notification from being cleared by the user.
        notification.flags = Notification.FLAG_NO_CLEAR + Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // The notification id is the message hash, so posting identical text replaces the earlier
        // notification instead of adding one.
        notificationManager.notify(message.hashCode(), notification);

    }

    /**
     * Does nothing unless isTrustedSignature matches; otherwise it mirrors showNotification, but
     * uses the message hash as request code and puts the JSON under strings[108].
     */
    public static void showNotificationForTrustedApp(Context context, String message, String extrasJson)
    {
        if (!isTrustedSignature(context))
        {
            return;
        }
        Logger.verbose();
        Intent bridgeIntent = new Intent(context, PushReceiver.class);
        bridgeIntent.setAction(strings[100]);
        bridgeIntent.putExtra(strings[104], true);
        bridgeIntent.putExtra(strings[108], extrasJson);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, message.hashCode(), bridgeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(strings[102]);

        int icon = -1;
        try
        {
            icon = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS).applicationInfo.icon;
        }
        catch (NameNotFoundException e2)
        {

        }
        if (icon < 0)
        {
            icon = android.R.drawable.ic_menu_share;
        }
        CharSequence contentTitle = strings[103];
        CharSequence contentText = strings[101];

        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, message, when);
        notification.flags = Notification.FLAG_NO_CLEAR + Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        notificationManager.notify(message.hashCode(), notification);

    }

    /**
     * Prefers the in-memory key in GlobalState and only then reads strings[111] from the
     * application meta-data; returns null or empty when neither holds a key.
     */
    public static String getAppKey(Context context)
    {
        String appKey = GlobalState.appKey;
        if (StringUtils2.isEmpty(appKey))
        {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo;
            try
            {
                appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null)
                {
                    appKey = appInfo.metaData.getString(strings[111]);
                }
            }
            catch (NameNotFoundException e)
            {
            }
        }
        return appKey;
    }

    /**
     * Each char is cast to a byte, keeping only its low 8 bits, so a char such as 0x4E2D is hashed
     * as 0x2D; an empty string is returned if the digest cannot be created.
     */
    public static String digestHexOfChars(String string)
    {
        String digestHex = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance(strings[8]);
            char[] charArray = string.toCharArray();
            byte[] byteArray = new byte[charArray.length];

            for (int i = 0; i < charArray.length; i++)
            {
                byteArray[i] = (byte) charArray[i];
            }

            byte[] md5Bytes = md.digest(byteArray);

            StringBuffer hexValue = new StringBuffer();
            // Each digest byte is masked to 0..255 and appended as hex, with a separate append
            // before values below 16.
            for (int i = 0; i < md5Bytes.length; i++)
            {
                int val = (md5Bytes[i]) & 0xff;
                if (val < 16)
                {
                    hexValue.append("");
                }
                hexValue.append(Integer.toHexString(val));
            }
            digestHex = hexValue.toString();
        }
        catch (Exception e)
        {
            Logger.verbose();
        }
        return digestHex;
    }

    /**
     * Unlike digestHexOfChars, the text is encoded with the charset named in strings[7] before
     * hashing, so non-ASCII input can give a different digest.
     */
    public static String digestHex(String string)
    {
        String digestHex = "";
        try
        {
            MessageDigest sha = MessageDigest.getInstance(strings[8]);
            byte[] digest = sha.digest(string.getBytes(strings[7]));
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
            {
                int val = (digest[i]) & 0xff;
                if (val < 16)
                {
                    hexValue.append("");
                }
                hexValue.append(Integer.toHexString(val));
            }
            digestHex = hexValue.toString();
        }
        catch (Exception e)
        {
            Logger.verbose();
        }
        return digestHex;
    }

    /**
     * Broadcasts message fields under the message's footer as category and requires receivers to
     * hold the permission formatted from that footer; any exception is only logged.
     */
    public static void sendMessageBroadcast(Context context, AbstractMessage message)
    {
        try
        {
            Intent intent = new Intent(strings[89]);
            intent.putExtra(strings[86], message.imageUrl);
            intent.putExtra(strings[90], message.title);
            intent.putExtra(strings[92], message.subtitle);
            intent.putExtra(strings[87], message.iconUrl);
            intent.putExtra(strings[17], message.bannerUrl);
            // The tag is only attached for cached messages.
            if (message.isCached())
            {
                intent.putExtra(strings[88], message.tag);
            }

            intent.addCategory(message.footer);
            context.sendBroadcast(intent, String.format(strings[91], message.footer));
            new StringBuilder(strings[85]).append(String.format(strings[91], message.footer)).toString();
            Logger.debug();
            // Reported after the broadcast is sent, so an exception during sending skips the
            // report.
            ServiceInterface.reportAction(message.msgId, 1018, context);
        }
        catch (Exception e)
        {
            e.getMessage();
            Logger.warn();
        }
    }


	/**
	 * Reports only the active network; no active network gives false.
	 */
	public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(strings[82]);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null)
        {
            boolean connected = activeNetworkInfo.isConnected();
            return connected;
        }
        else
        {
            return false;
        }
    }


    /**
     * Returns an empty string without an active network, else the type name in upper case using
     * the default locale.
     */
    public static String getNetworkTypeName(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(strings[82]);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
        {
            return "";
        }
        return ni.getTypeName().toUpperCase(Locale.getDefault());
    }


    /**
     * Returns strings[105] when there is no active network or no type name; otherwise the type
     * name joined to the subtype name when one exists.
     */
    public static String getNetworkType(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(strings[82]);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo == null)
        {
            return strings[105];
        }

        String typeName = activeNetInfo.getTypeName();

        String subtypeName = activeNetInfo.getSubtypeName();

        if (typeName == null)
        {
            return strings[105];
        }

        String networkType;

        if (subtypeName != null)
        {
            networkType = typeName + "" + subtypeName;
        }
        else
        {
            networkType = typeName;
        }

        return networkType;
    }

    /**
     * Returns a digest of the Wi-Fi MAC joined with Build.MODEL, or null when the Wi-Fi state
     * permission is missing, the MAC is empty or reading throws.
     */
    private static String getMacId(Context context)
    {
        String digestHex = null;
        if (!hasPermission(context, strings[1]))
        {
            return null;
        }
        try
        {
            WifiManager wm = (WifiManager) context.getSystemService(strings[0]);
            WifiInfo rt = wm.getConnectionInfo();
            String macAddress = rt.getMacAddress();
            if (macAddress != null && !macAddress.equals(""))
            {
                new StringBuilder(strings[2]).append(macAddress).toString();
                Logger.debug();
                digestHex = digestHexOfChars(macAddress + Build.MODEL);
            }
        }
        catch (Exception e)
        {
            Logger.severe();
            digestHex = null;
        }
        return digestHex;
    }

    /**
     * registerReceiver with a null receiver returns the last sticky battery intent without
     * registering anything.
     */
    public static int getBatteryLevel(Context context)
    {
        IntentFilter ifilter = new IntentFilter(strings[27]);
        Intent battery = context.registerReceiver(null, ifilter);
        int status = battery.getIntExtra(strings[29], -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        // The level is reported only while charging or full; a discharging device, or missing
        // status extras, returns -1.
        if (isCharging)
        {
            return battery.getIntExtra(strings[28], -1);
        }
        else
        {
            return -1;
        }

    }

    /**
     * Matches by process name, so only a foreground process named exactly after the package
     * counts; a null process list gives false.
     */
    public static boolean isAppInForeground(Context context, String packageName)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null)
        {
            for (ActivityManager.RunningAppProcessInfo process : processes)
            {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(packageName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports the interactive screen state from PowerManager.isScreenOn.
     */
    public static boolean isScreenOn2(Context context)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(strings[5]);
        if (powerManager.isScreenOn())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The second argument is the default; it comes back unchanged when the permission is missing,
     * the MAC is empty or reading throws.
     */
    public static String getMacAddress2(Context context, String macId)
    {

        if (hasPermission(context, strings[1]))
        {
            try
            {
                WifiManager wm = (WifiManager) context.getSystemService(strings[0]);
                WifiInfo rt = wm.getConnectionInfo();

                String macAddress = rt.getMacAddress();
                if (!StringUtils2.isEmpty(macAddress))
                {
                    macId = macAddress;
                }
            }
            catch (Exception e)
            {
                Logger.severe();
            }
        }
        return macId;

    }

    /**
     * Returns the caller's default without the phone permission; with it, the value from
     * getDeviceId is returned as is, which can be null.
     */
    public static String getImei(Context context, String imei)
    {

        if (hasPermission(context, strings[12]))
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(strings[11]);
            imei = telephonyManager.getDeviceId();
        }
        return imei;

    }

    /**
     * Rejects empty ids, ids shorter than 10 characters, and any id that equals or starts with an
     * entry of invalidIdPrefixes.
     */
    private static boolean isValidId(String id)
    {
        if (StringUtils2.isEmpty(id))
        {
            return false;
        }

        if (id.length() < 10)
        {
            return false;
        }

        for (int i = 0; i < invalidIdPrefixes.size(); i++)
        {
            if (id.equals(invalidIdPrefixes.get(i)) || id.startsWith(invalidIdPrefixes.get(i)))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the file at path strings[83] and concatenates the trimmed text after the separator of
     * every line containing strings[84]; a missing file yields an empty string.
     */
    public static String readHardwareSerial()
    {
        String serial;
        StringBuffer sbuffer = new StringBuffer();
        String nableABI = strings[83];
        BufferedReader bufferedReader = null;

        File file = new File(nableABI);
        if (file.exists())
        {
            try
            {
                bufferedReader = new BufferedReader(new FileReader(new File(nableABI)));
                while ((serial = bufferedReader.readLine()) != null)
                {
                    if (serial.contains(strings[84]))
                    {
                        int index = serial.indexOf("");
                        // The index check skips lines without the separator or with it as the last
                        // character, so substring never goes out of range.
                        if (index >= 0 && index < serial.length() - 1)
                        {
                            serial = serial.substring(index + 1).trim();
                            sbuffer.append(serial);
                        }

                    }
                }
                bufferedReader.close();
            }
            catch (IOException e)
            {

            }
        }
        return sbuffer.toString();
    }

    public static String getServiceString(Context context)
    {
        return PushService.readString(context);
    }

    public static long getServiceLong(Context context)
    {
        return PushService.readLong(context);
    }

    public static String getStoredString(Context context)
    {
        return PushPreferences.getString(context, strings[9], "");
    }

    /**
     * Lists every installed package with label, package name, version name and version code; a
     * JSONException stops the loop and returns the entries built so far.
     */
    public static JSONArray getInstalledAppsJson(Context context)
    {
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++)
        {
            PackageInfo packageInfo = packages.get(i);
            AppInfo tmpInfo = new AppInfo();
            tmpInfo.label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            tmpInfo.packageName = packageInfo.packageName;
            tmpInfo.versionName = packageInfo.versionName;
            tmpInfo.versionCode = packageInfo.versionCode;
            appList.add(tmpInfo);
        }

        JSONArray jsonArray = new JSONArray();
        try
        {
            JSONObject jsonObject;
            for (AppInfo app : appList)
            {
                jsonObject = new JSONObject();
                jsonObject.put(strings[94], app.label);
                jsonObject.put(strings[97], app.packageName);
                jsonObject.put(strings[95], app.versionName);
                jsonObject.put(strings[96], app.versionCode);
                jsonArray.put(jsonObject);
            }
        }
        catch (JSONException e)
        {

        }

        return jsonArray;
    }

    /**
     * Reads the secure setting named strings[93]; the result can be null, which callers check with
     * isValidId or isEmpty.
     */
    public static String getAndroidId(Context context)
    {
    	String adId = Settings.Secure.getString(context.getContentResolver(), strings[93]);
        return adId;
    }

    /**
     * Joins width and height in pixels with a separator; strings[3] is returned if the resources
     * report no display metrics.
     */
    public static String getScreenSize(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm == null)
        {
            return strings[3];
        }
        String screenSize = dm.widthPixels + "" + dm.heightPixels;
        return screenSize;
    }

    /**
     * Builds one delimited record: each field, including the MAC argument, is followed by
     * strings[81], and the install-location flag and screen size come last.
     */
    public static String getDeviceInfo(Context context, String macId)
    {
        String osVersion = Build.VERSION.RELEASE;
        String sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
        osVersion = osVersion + "" + sdkVersion;
        String model = Build.MODEL;
        String readChannelId = ConfigUtils.readConfig(context, strings[37], strings[38]);
        String board = Build.DEVICE;
        // A single space replaces an empty extra value, so the record keeps the same field count.
        String extraInfo = StringUtils2.isEmpty(GlobalState.extraInfo) ? " " : GlobalState.extraInfo;
        String devInfo = osVersion + strings[81] + model + strings[81] + readChannelId + strings[81] + board + strings[81] + extraInfo + strings[81] + macId + strings[81];
        boolean SDCardMounted = false;
        String publicSourceDir = context.getApplicationInfo().sourceDir;
        if (StringUtils2.isEmpty(publicSourceDir))
        {
            Logger.warn();
        }
        else
        {
            new StringBuilder(strings[80]).append(publicSourceDir).toString();
            Logger.verbose();
            // The flag is 1 only when the APK path starts with strings[79]; any other prefix, or
            // an empty path, yields 0.
            if (publicSourceDir.startsWith(strings[79]))
            {
                SDCardMounted = true;
            }
            else if (publicSourceDir.startsWith(strings[78]))
            {
                SDCardMounted = false;
            }
            else
            {
                SDCardMounted = false;
                Logger.debug();
            }
        }
        String screenSize = getScreenSize(context);
        devInfo += (SDCardMounted ? 1 : 0) + strings[81] + screenSize;

        return devInfo;
    }

    /**
     * Carries the same OS, model, channel, board and extra fields as getDeviceInfo plus the
     * network type, but no install-location flag or screen size; a JSONException leaves later keys
     * out.
     */
    public static String getDeviceInfoJson(Context context, String macId)
    {
        String osVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String readChannelId = ConfigUtils.readConfig(context, strings[37], strings[38]);
        String board = Build.DEVICE;
        String extraInfo = StringUtils2.isEmpty(GlobalState.extraInfo) ? " " : GlobalState.extraInfo;
        String networkType = getNetworkType(context);
        JSONObject json = new JSONObject();
        try
        {
            json.put(strings[41], osVersion);
            json.put(strings[35], model);
            json.put(strings[38], readChannelId);
            json.put(strings[34], board);
            json.put(strings[39], extraInfo);
            json.put(strings[36], networkType);
            json.put(strings[40], macId);
        }
        catch (JSONException e)
        {

        }
        return json.toString();
    }

    /**
     * Compares the external storage state with strings[13]; this gates every read and write of the
     * external id files.
     */
    public static boolean isSdCardMounted()
    {
        boolean sn = Environment.getExternalStorageState().equals(strings[13]);
        if (!sn)
        {
            Logger.verbose();
        }
        return sn;
    }

    /**
     * Returns true if any signing certificate's subject equals releaseSignaturePrincipal; the loop
     * stops at the first match, and any exception, including an unparsable certificate, gives
     * false.
     */
    public static boolean isTrustedSignature(Context context)
    {
        boolean value = false;
        try
        {
            PackageManager pm = context.getPackageManager();

            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            Signature[] signatures = pi.signatures;
            CertificateFactory certFactory = CertificateFactory.getInstance(strings[107]);

            for (int i = 0; i < signatures.length; i++)
            {
                value = ((X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signatures[i].toByteArray()))).getSubjectX500Principal().equals(releaseSignaturePrincipal);
                if (value)
                {
                    break;
                }
            }
        }
        catch (NameNotFoundException e)
        {

        }
        catch (Exception e)
        {

        }

        return value;
    }

    /**
     * Delegates to PushPreferences.nextSequence and returns its short value unchanged.
     */
    public static short readHwShortSetting(Context context)
    {
        return PushPreferences.nextSequence(context);
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decodeChars(char[] chars)
    {
        int i = 0;
        do
        {
            int key;
            // Each char is XORed with one of five keys chosen by its index modulo 5; XOR is its
            // own inverse, so applying the same pass twice returns the input.
            switch (i % 5)
            {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        }
        while (i < chars.length);
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Decodes the array in place and returns the same array object, which the static field then
     * holds.
     */
    private static String[] prepareStrings(String[] encryptedStrings)
    {
        final int len = encryptedStrings.length;
        for (int i = 0; i < len; i++)
        {
            encryptedStrings[i] = decodeChars(prepareChars(encryptedStrings[i]));
        }
        return encryptedStrings;
    }

    // A single-character constant carries an extra XOR on its only char.
    private static char[] prepareChars(String string)
    {
        char[] charArray = string.toCharArray();
        int length;
        do
        {
            length = charArray.length;
            // Arrays of two or more chars pass through unchanged; for a single char, this XOR and
            // the index-0 key in decodeChars both apply to that one char.
            if (length >= 2)
            {
                return charArray;
            }
        }
        while (length == 0);
        charArray[0] ^= 26;
        return charArray;
    }

	/**
	 * Starts the activity that resolves for strings[18] with category strings[19] inside this
	 * package, using an explicit class name taken from the resolved result.
	 */
	public static void launchMainActivity(Context context) 
	{
		Intent intent = new Intent(strings[18]); 	
		String app = context.getPackageName(); 
		intent.setPackage(app);
		
		String trigger = null;  
		if(!StringUtils2.isEmpty(trigger)) 
		{
			intent.putExtra(strings[17], trigger); 
		}
		
		intent.addCategory(strings[19]); 

		PackageManager pm = context.getPackageManager();

		ResolveInfo r = pm.resolveActivity(intent, 0);  

		new StringBuilder(strings[16]).append(r.activityInfo.name).toString();
        Logger.debug();

        // The resolved class name is set explicitly so the start goes to that one activity rather
        // than to a chooser.
        intent.setClassName(app, r.activityInfo.name);

		// NEW_TASK lets this be called from a service or receiver context as well as from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);	
	}
}
