package com.fennonor.app.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A member as kept in the local "cardmember" table and sent by cardmember/syncmembercard4. Field
 * names are the column names of the SQL in MemberBLL. cardnum is the key: MemberBLL finds, saves
 * and updates a member by its card number.
 */
@Table(name = "cardmember")
public class SyncMember implements Serializable {
	private static final long serialVersionUID = -878651781861919490L;
	@Id
	private int cardnum;
	private int cid;
	private int tcid;
	private int cardid;
	private int bid;
	/**
	 * The member group: -1 is ungrouped.
	 */
	private int tag;
	/**
	 * 1 hides the member from every query in MemberBLL.
	 */
	private int isdeleted;
	private String clientname;
	private String realname;
	private String memoname;
	private String mobile;
	private String gender;
	private String birthday;
	private String oldcardno;
	private String barcodeurl;
	private String usericon;
	private String iconurl;
	/**
	 * discounts, amounts and points are text; parse them before any arithmetic.
	 */
	private String discounts;
	private String amounts;
	private String points;
	private String bizmemo;
	/**
	 * Upper-case initial of clientname, used to sort and group the member lists.
	 */
	private String pinyin;
	/**
	 * Keep this name exactly as spelled: it must match the column name in MemberBLL's SQL.
	 */
	private String expriationtime;
	private String creationtime;
	private String modifiedtime;

	public int getCardnum() {
		return cardnum;
	}
	public void setCardnum(int cardnum) {
		this.cardnum = cardnum;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getTcid() {
		return tcid;
	}
	public void setTcid(int tcid) {
		this.tcid = tcid;
	}
	public int getCardid() {
		return cardid;
	}
	public void setCardid(int cardid) {
		this.cardid = cardid;
	}
	public int getBid() {
		return bid;
	}
	public void setBid(int bid) {
		this.bid = bid;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getIsdeleted() {
		return isdeleted;
	}
	public void setIsdeleted(int isdeleted) {
		this.isdeleted = isdeleted;
	}
	public String getClientname() {
		return clientname;
	}
	public void setClientname(String clientname) {
		this.clientname = clientname;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getMemoname() {
		return memoname;
	}
	public void setMemoname(String memoname) {
		this.memoname = memoname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getOldcardno() {
		return oldcardno;
	}
	public void setOldcardno(String oldcardno) {
		this.oldcardno = oldcardno;
	}
	public String getBarcodeurl() {
		return barcodeurl;
	}
	public void setBarcodeurl(String barcodeurl) {
		this.barcodeurl = barcodeurl;
	}
	public String getUsericon() {
		return usericon;
	}
	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getDiscounts() {
		return discounts;
	}
	public void setDiscounts(String discounts) {
		this.discounts = discounts;
	}
	public String getAmounts() {
		return amounts;
	}
	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getBizmemo() {
		return bizmemo;
	}
	public void setBizmemo(String bizmemo) {
		this.bizmemo = bizmemo;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getExpriationtime() {
		return expriationtime;
	}
	public void setExpriationtime(String expriationtime) {
		this.expriationtime = expriationtime;
	}
	public String getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}
	public String getModifiedtime() {
		return modifiedtime;
	}
	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	/**
	 * Two objects are the same member when their card numbers match. The selection screens reload
	 * members from the database and look them up in the lists of members chosen earlier.
	 */
	@Override
	public boolean equals(Object o) {
		// Only cardnum counts, so an edited copy equals its stale original. Changing cardnum while
		// the object sits in a HashSet or map key loses it there.
		return o instanceof SyncMember && ((SyncMember) o).cardnum == cardnum;
	}
	@Override
	public int hashCode() {
		// The card number is the hash itself, so equal card numbers give equal hashes, as equals
		// requires.
		return cardnum;
	}
}
