/*
 * Builds a query string beginning with "?" from the stored device ID, the app version code, the
 * platform, the manufacturer, the OS release, the URL-encoded login token and a fixed client-type
 * value.
 */
package com.fennonor.app.helper;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TokenHelper {

    public static String FetchToken(Context context) throws UnsupportedEncodingException {
        String device = SharePreferenceHelper.getStringValue(context, SharePreferenceHelper.mDeviceID);//设备ID号
        String ver = String.valueOf(VersionHelper.getVersionCode(context));//应用版本号
        String platform = "Android";
        String model = android.os.Build.MANUFACTURER;
        String sdkver = "Android" + android.os.Build.VERSION.RELEASE;
        String token = SharePreferenceHelper.getToken(context);
        String ct = "b";
        String tokenUrl = token;
        // If encoding fails, the raw token is used as it stands.
        try {
            tokenUrl = URLEncoder.encode(token, "utf-8");
        } catch (Exception ex) {

        }

        String param = "?device=" + device + "&ver=" + ver + "&platform=" + platform + "&model=" + model
                + "&sdkver=" + sdkver + "&token=" + tokenUrl + "&ct=" + ct;
        // Only the token is fully URL-encoded; the other values get just spaces, double quotes and
        // braces escaped. For example, a space in the manufacturer name becomes %20.
        param = param.replace(" ", "%20").replace("\"", "%22").replace("{", "%7b").replace("}",
                "%7d");
        return param;
    }
}
