package cn.jpush.android.storage;

/** Stand-in for the push SDK's Callback (no registry serves it): the result of HttpHelper.requestAsync. */
public interface Callback {
	void onResult(boolean success, String body);
}
