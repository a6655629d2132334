/*
 * Describes one card template from a template list: sort index, id, category, name, two image URLs
 * and a creation time, all as Strings with getters and setters.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

//游客自翻模板列表返回内容
public class CardTemplateResp implements Serializable {

	private static final long serialVersionUID = 6902250302321253886L;
	
	/**
	 * sortindex is text, so sorting templates by it compares strings, where "10" comes before "9";
	 * parse it to a number for numeric order.
	 */
	private String sortindex;
	private String templateid ;//卡模板ID
	/**
	 * The category is kept as a string, so comparisons against the listed categories use string
	 * codes.
	 */
	private String categoryid;//类别（1，2，3）
	private String name;//模板说明
	private String frontimageurl ;//前景图
	private String backimageurl ;//背景图
	private String creationtime ;//创建时间

	public String getSortindex() {
		return sortindex;
	}
	public void setSortindex(String sortindex) {
		this.sortindex = sortindex;
	}
	public String getTemplateid() {
		return templateid;
	}
	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}
	public String getCategoryid() {
		return categoryid;
	}
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFrontimageurl() {
		return frontimageurl;
	}
	public void setFrontimageurl(String frontimageurl) {
		this.frontimageurl = frontimageurl;
	}
	public String getBackimageurl() {
		return backimageurl;
	}
	public void setBackimageurl(String backimageurl) {
		this.backimageurl = backimageurl;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	

}
