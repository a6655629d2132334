// Stand-in for the Baidu map SDK's manager (com.baidu.mapapi), a device and map service.
// Locating is done by the LocationClient stand-in, so there is no engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public void init(String key, Object listener) {
	}

	public void start() {
	}

	public void destroy() {
	}
}
