/*
 * Describes one advanced-search condition: six text attributes such as id, title, days and
 * position, plus two lists of SearchOperationResp entries for the condition's options and extra
 * linked conditions. All values stay Strings and the class holds no logic.
 */
package com.fennonor.app.entity;

import java.io.Serializable;
import java.util.List;

public class AdvancedSearchResp implements Serializable {

	private static final long serialVersionUID = 6909320459397314514L;
	
	
	private String days;//时间	string		是
	private String firstcondition;//需要选择标示（如：6个月的会员，会基于上一条件基础上做查询绑定标识是该属性是否为1）	     string		否
	private String tweconditionn;//未被选条件可不选择标示	string		否
	private String id;	//高级查询标示id	string	是
	private String title;	//标题说明	string	是
	private String position;	//标示位置，该位置是不断改变当选定一项后，后续条件项即随之排序用	string	是
	/**
	 * Setters store the given list reference and getters hand the same one back, so edits through
	 * either side show up in this object; Java serialization also writes the list and its entries,
	 * which must be serializable at runtime.
	 */
	private	List<SearchOperationResp> operation;//条件说明	array		是
	private List<SearchOperationResp> addition;//附加条件或复选框关联条件	

	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getFirstcondition() {
		return firstcondition;
	}
	public void setFirstcondition(String firstcondition) {
		this.firstcondition = firstcondition;
	}
	public String getTweconditionn() {
		return tweconditionn;
	}
	public void setTweconditionn(String tweconditionn) {
		this.tweconditionn = tweconditionn;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public List<SearchOperationResp> getOperation() {
		return operation;
	}
	public void setOperation(List<SearchOperationResp> operation) {
		this.operation = operation;
	}
	public List<SearchOperationResp> getAddition() {
		return addition;
	}
	public void setAddition(List<SearchOperationResp> addition) {
		this.addition = addition;
	}
	
}
