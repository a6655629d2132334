package cn.jpush.android.storage;

/** Stand-in for the push SDK's AppInfo (no registry serves it): one installed app in DeviceHelper's list. */
public final class AppInfo {
	public String label;
	public String packageName;
	public String versionName;
	public int versionCode;
}
