package cn.jpush.android.storage;

/** Stand-in for the push SDK's ReportCallback (no registry serves it); the cn.jpush files only pass it on. */
public interface ReportCallback {
}
