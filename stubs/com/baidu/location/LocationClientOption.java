// Stand-in for the Baidu location SDK (com.baidu.location), a device service. LocationClient
// reads its place from settings, so these options change nothing.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
