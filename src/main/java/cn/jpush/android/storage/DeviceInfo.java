/*
 * Collects device and app attributes into a string map, compares it with the last saved copy and,
 * only when they differ, stores the new map and passes a JSON form of it to
 * JsonFileCache.reportSingle. report drives the flow: collectInfo builds the fresh map, the static
 * cache is loaded from a private SharedPreferences file on the first call in a process, and
 * saveInfo writes changed values back to that same file. Keys and the preferences file name come
 * from the strings table, which the static initializer fills once through decode.
 */
package cn.jpush.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    
    private static final String tag;
    /**
     * The last map that was saved or loaded; null until the first report call fills it from
     * preferences, then replaced whole on each change.
     */
    private static Map<String,String> cache;
    /**
     * Constants looked up by position; index i is the value of the i-th decode call in the static
     * block.
     */
    private static final String[] strings;

    public static void report(Context context) {
        Logger.v();
        
        Map<String,String> newInfo = collectInfo(context);
        // An empty map means no attribute could be read; returning here keeps an empty map from
        // being saved or reported.
        if(null == newInfo || newInfo.size() == 0)
            return;
        
        // Loads the previous values with the same keys and the same empty-value filter as
        // collectInfo, so the two maps compare equal when nothing changed.
        if(null == cache) {
            Map<String,String> tmp = new HashMap<String,String>();
            SharedPreferences sp = context.getSharedPreferences(strings[4], Context.MODE_PRIVATE);
            {
                String serial = sp.getString(strings[3], null);
                String size = sp.getString(strings[1], null);
                String appKey = sp.getString(strings[6], null);
                String channel = sp.getString(strings[9], null);
                String versionCode = sp.getString(strings[7], null);
                String versionName = sp.getString(strings[5], null);
                String sdkVersion = sp.getString(strings[10], null);
                String language = sp.getString(strings[0], null);
                String timeZone = sp.getString(strings[14], null);
                String model = sp.getString(strings[2], null);
                String platform = sp.getString(strings[12], null);
                
                if(!StringUtils.isEmpty(serial))
                    tmp.put(strings[3], serial);
                if(!StringUtils.isEmpty(size))
                    tmp.put(strings[1], size);
                if(!StringUtils.isEmpty(appKey))
                    tmp.put(strings[6], appKey);
                if(!StringUtils.isEmpty(channel))
                    tmp.put(strings[9], channel);
                if(!StringUtils.isEmpty(versionCode))
                    tmp.put(strings[7], versionCode);
                if(!StringUtils.isEmpty(versionName))
                    tmp.put(strings[5], versionName);
                if(!StringUtils.isEmpty(sdkVersion))
                    tmp.put(strings[10], sdkVersion);
                if(!StringUtils.isEmpty(language))
                    tmp.put(strings[0], language);
                if(!StringUtils.isEmpty(timeZone))
                    tmp.put(strings[14], timeZone);
                if(!StringUtils.isEmpty(platform))
                    tmp.put(strings[12], platform);
                if(!StringUtils.isEmpty(model))
                    tmp.put(strings[2], model);
            }
            cache = tmp;
        }
        
        // With nothing stored yet, the cache is empty and the change flag stays true, so the first
        // run always reports.
        boolean isChanged = true;
        if(null != cache && !cache.isEmpty()) {
            // Map.equals compares key/value pairs regardless of insertion order; a value that
            // changes, appears or disappears counts as a change.
            if(newInfo.equals(cache))
                isChanged = false;
        }
            
        if(isChanged) {
            // Cache and preferences are updated before the JSON is built, so if building it
            // throws, later calls see no change and do not send this map again.
            cache = newInfo;
            saveInfo(context,newInfo);
            JSONObject jsonInfo = null;
            try {
                jsonInfo = new JSONObject(newInfo);
                // Adds whole seconds, e.g. 12_345_678 ms / 1000 gives 12_345, plus a fixed pair
                // from the table; these go only into the JSON, not the saved map, so they never
                // affect change detection.
                jsonInfo.put(strings[8], System.currentTimeMillis()/1000L);
                jsonInfo.put(strings[11], strings[13]);
                JsonFileCache.reportSingle(context, jsonInfo);
            } catch (JSONException e) {
                e.getMessage();
                Logger.e();
            }
        }
    
    }
    
    /**
     * Writes every entry as a string into the file report reads on a cold start; keys absent from
     * the map keep their old stored values, and commit writes synchronously.
     */
    private static void saveInfo(Context context, Map<String,String> info) {
        if(null != info) {
            Set<String> keys = info.keySet();
            if(null != keys && keys.size() > 0) {
                SharedPreferences.Editor editor = context.getSharedPreferences(strings[4], Context.MODE_PRIVATE).edit();
                for(String key : keys) {
                    editor.putString(key, info.get(key));
                }
                editor.commit();
            }
        }
    }

    /**
     * All reads share one try block, so the first failure stops the later reads while values
     * already read are kept; for example, if getPackageInfo throws, serial, size, appKey and
     * channel survive and the rest stay null and are dropped.
     */
    private static Map<String,String> collectInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();

        Map<String, String> infos = new HashMap<String, String>();
        
        String serial = null;
        String size = null;
        String appKey = null;
        String channel = null;
        String versionCode = null;
        String versionName = null;
        String sdkVersion = null;
        String language = null;
        String timeZone = null;
        String model = null;
        String platform = null;

        try {
            serial = DeviceHelper.readHardwareSerial();
            size = DeviceHelper.getScreenSize(context);
            ApplicationInfo appInfo = pm
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (null != appInfo && null != appInfo.metaData) {
                // getString yields null for a missing or non-string entry, and that field is then
                // left out.
                appKey = appInfo.metaData.getString(strings[17]);
                channel = appInfo.metaData.getString(strings[18]);
            }
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            versionCode = packageInfo.versionCode + "";
            versionName = packageInfo.versionName;
            // strings[16] is used as a regular expression and every match is removed; a null
            // versionName throws here, and the catch ends collection.
            versionName = versionName.replaceAll(strings[16], "");
            sdkVersion = Build.VERSION.SDK_INT + "";
            platform = strings[15];
            model = Build.MODEL;
            language = context.getResources().getConfiguration().locale.toString();
            // Integer division truncates toward zero and the raw offset excludes daylight saving:
            // +19_800_000 ms gives 5 and -12_600_000 ms gives -3; each branch stores that number
            // in decimal form.
            long raw = TimeZone.getDefault().getRawOffset() / 3600000L;
            if(raw > 0) {
                timeZone = raw + "";
            }else if(raw < 0) {
                timeZone = raw + "";
            }else {
                timeZone = raw + "";
            }
        } catch (Exception e) {
            e.getMessage();
            Logger.e();
        }

        // This key mapping and filter must stay in step with the preference load in report,
        // otherwise every comparison finds a change.
        if (!StringUtils.isEmpty(serial))
            infos.put(strings[3], serial);
        if (!StringUtils.isEmpty(size))
            infos.put(strings[1], size);
        if (!StringUtils.isEmpty(appKey))
            infos.put(strings[6], appKey);
        if (!StringUtils.isEmpty(channel))
            infos.put(strings[9], channel);
        if (!StringUtils.isEmpty(versionCode))
            infos.put(strings[7], versionCode);
        if (!StringUtils.isEmpty(versionName))
            infos.put(strings[5], versionName);
        if (!StringUtils.isEmpty(sdkVersion))
            infos.put(strings[10], sdkVersion);
        if (!StringUtils.isEmpty(language))
            infos.put(strings[0], language);
        if (!StringUtils.isEmpty(timeZone))
            infos.put(strings[14], timeZone);
        if (!StringUtils.isEmpty(platform))
            infos.put(strings[12], platform);
        if (!StringUtils.isEmpty(model))
            infos.put(strings[2], model);
        return infos;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key.
    private static String decode(String encoded) {
        // The key is chosen by index mod 5, so index 7 uses the case 2 value; the interned result
        // lets equal decoded strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }
    
    static {
    	
		{
			// Nineteen entries, filled in order; inserting or reordering a call shifts every index
			// used above.
			strings = new String[19];
			int j = 0;

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			strings[j++] = decode("");

			tag = DeviceInfo.class.getSimpleName();

			// Starting as null makes the first report call read the stored values from
			// preferences.
			cache = null;
		}

    }
}
