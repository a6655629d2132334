package cn.jpush.android.storage;

/**
 * Stand-in for the push SDK's StringUtils, which DeviceInfo and FileUtils call for the same check as
 * StringUtils2; it is that class under its other name.
 */
public final class StringUtils extends StringUtils2 {
}
