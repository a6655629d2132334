// Stand-in for the Baidu location SDK (com.baidu.location), a device service: receives what
// LocationClient locates.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
