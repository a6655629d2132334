// Stand-in for the Baidu location SDK (com.baidu.location), a device service: a located place
// as LocationClient reads it from the baidu.location.* settings.
package com.baidu.location;

public class BDLocation {

	private final String city;
	private final String addrStr;
	private final String cityCode;
	private final String street;

	BDLocation(String city, String addrStr, String cityCode, String street) {
		this.city = city;
		this.addrStr = addrStr;
		this.cityCode = cityCode;
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getStreet() {
		return street;
	}
}
