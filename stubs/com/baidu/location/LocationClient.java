// Stand-in for the Baidu location SDK (com.baidu.location), a device service. Once started,
// it hands the registered listeners, on the main thread, the place that the system properties
// baidu.location.city (and baidu.location.addr, baidu.location.citycode,
// baidu.location.street) give; with baidu.location.city unset nothing is located.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		final String city = System.getProperty("baidu.location.city");
		if (city == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = new BDLocation(city, System.getProperty("baidu.location.addr"),
						System.getProperty("baidu.location.citycode"), System.getProperty("baidu.location.street"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
