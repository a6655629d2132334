package com.fennonor.app.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

public class StringUtils {

	/**
	 * Only null and "" count as empty; a string of spaces does not.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean checkEmail(String email) {
		// The local part allows word characters, dots, plus and dash. The domain needs at least
		// one dot, so "a@b" fails.
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * A mainland identity card number: 15 digits, or 17 digits and a check digit or X.
	 */
	public static boolean checkID(String id) {
		// Only the shape is checked; the last digit is not verified against the others.
		return id != null && id.matches("^(\\d{15}|\\d{17}[\\dXx])$");
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean checkPhoneNumberValid(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/**
	 * Drops spaces and dashes, and a leading +86, so "+86 138-0013-8000" gives "13800138000".
	 */
	public static String trimPhone(String phone) {
		if (phone == null) {
			return null;
		}
		// Every space and dash goes first, so "+86 138..." becomes "+86138..." before the prefix
		// test.
		phone = phone.replaceAll("[\\s-]", "");
		return phone.startsWith("+86") ? phone.substring(3) : phone;
	}

	/**
	 * The device IMEI, or defaultValue when the system gives none or refuses it.
	 */
	public static String getImei(Context context, String defaultValue) {
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephony.getDeviceId();
			return isEmpty(imei) ? defaultValue : imei;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * True for a local path or URL that names an image file by its extension.
	 */
	public static boolean isImageUrl(String url) {
		if (isEmpty(url)) {
			return false;
		}
		// Trimmed and lower-cased first, so " PHOTO.JPG " matches. Anything after the extension,
		// such as a query string, makes it fail.
		return url.trim().toLowerCase().matches(".+\\.(jpg|jpeg|png|gif|bmp)$");
	}
}
