package cn.jpush.android.storage;

/** Stand-in for the push SDK's IdSource (no registry serves it): where DeviceHelper found the device id. */
public enum IdSource {
	PREFERENCES, SETTINGS, EXTERNAL_FILE, FALLBACK, GENERATED
}
