package com.fennonor.app.entity;

import java.io.Serializable;

/**
 * One row of the bundled city table, read through FinalDb. Field names are the column names the
 * queries in AreaCityBLL use.
 */
public class City implements Serializable {
	private static final long serialVersionUID = -162017649184820553L;
	/**
	 * Renaming any field here changes the column FinalDb maps it to, and the AreaCityBLL queries
	 * stop matching. This includes the underscored index_keys.
	 */
	private int id;
	private int cityid;
	private int provinceid;
	private String cityname;
	private String index_keys;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCityid() {
		return cityid;
	}
	public void setCityid(int cityid) {
		this.cityid = cityid;
	}
	public int getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(int provinceid) {
		this.provinceid = provinceid;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getIndex_keys() {
		return index_keys;
	}
	public void setIndex_keys(String index_keys) {
		this.index_keys = index_keys;
	}
}
